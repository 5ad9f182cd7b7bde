/*
 * Base for locations: each place holds the things in it and the place classes lying in each
 * direction, and runs the input loop while it is the current location. integrate initializes the
 * place once, prints its text and exits, then hands over to processInput. processInput parses each
 * line into a Sentence of action and arguments and executes it until the location changes, a page
 * break is requested or input ends. ExternalPlace lets a place be referred to under another name
 * while still resolving to, and acting on, the enclosing place.
 */
package mini.textbogus;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Locale;

public abstract class Place extends DefaultInteractable {

	public class ExternalPlace implements Interactable {

		public String nameOverride;
		Pattern.NamedPattern externalPattern;

		/**
		 * nameOverride or at least one alias must be given, because SimplePattern reads its first
		 * word. With includeInternalPattern, the place's own pattern is tried before these names.
		 */
		public ExternalPlace(boolean includeInternalPattern, String nameOverride, String... aliases) {
			this.nameOverride = nameOverride;
			ArrayList<Pattern.NamedPattern> alternatives = new ArrayList<>();
			if (includeInternalPattern) {
				alternatives.add(Place.this.getPattern());
			}
			int nameCount = nameOverride == null ? 0 : 1;
			String[] names = new String[aliases.length + nameCount];
			if (nameOverride != null) {
				names[0] = nameOverride;
			}
			System.arraycopy(aliases, 0, names, nameCount, aliases.length);
			alternatives.add(new Pattern.SimplePattern(names));
			externalPattern = new Pattern.AlternativesPattern(alternatives.toArray(new Pattern.NamedPattern[alternatives.size()]));
		}

		public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
			String mod = externalPattern.consume(currentState, sentence, lowerCaseTrimStr);
			if (mod != null) {
				// Records the enclosing Place, not this wrapper, so the sentence acts on the real
				// place.
				sentence.args.add(Place.this);
			}
			return mod;
		}

		public final String getDescription(State state) {
			return Place.this.getExternalDescription(state);
		}

		@Override
		public String getName() {
			if (nameOverride == null) {
				return Place.this.getName();
			}
			return nameOverride;
		}

		@Override
		public String toString() {
			if (nameOverride == null) {
				return Place.this.toString();
			}
			return nameOverride;
		}

		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			return Place.this.execute(textBogus, sentence);
		}

	}

	public final static String[] OUTSIDE_ALIASES =
			new String[] { "Outside", "Out", "Door", "The door", "Out the door", "Through the door" };

	public final Pattern.NamedPattern herePattern;
	
	/**
	 * Neighbors are stored as classes and resolved to instances through state.instance when
	 * printed; null means no exit that way.
	 */
	public Class<? extends Place> east, west, north, south;
	public ArrayList<Interactable> things = new ArrayList<>();

	/**
	 * Set by integrate after init, so init runs only on the first visit to this instance.
	 */
	public boolean initialized = false;

	public Place(String name, String... aliases) {
		super(name, aliases);
		herePattern = new Pattern.SimplePattern("this place", "place", "current location", "location", "here", "around");
	}

	public abstract String getLocationText(State state);

	@Override
	public String toString() {
		return name;
	}

	public void printInformation(TextBogus textBogus) {
		PrintStream out = textBogus.out;
		if (!things.isEmpty()) {
			out.print("You see ");
			// Example: three things print "You see LIGHTER, CROWBAR and SIGN."; a single thing
			// prints just its name.
			for (int i = 0; i < things.size(); i++) {
				if (i > 0) {
					if (i == things.size() - 1) {
						out.print(" and ");
					} else {
						out.print(", ");
					}
				}
				out.print(things.get(i).toString().toUpperCase());
			}
			out.println(".");
		}
		if (west != null || north != null || south != null || east != null) {
			printDirection(textBogus, Direction.NORTH, north);
			printDirection(textBogus, Direction.SOUTH, south);
			printDirection(textBogus, Direction.WEST, west);
			printDirection(textBogus, Direction.EAST, east);
		}
	}

	private void printDirection(TextBogus textBogus, Direction dir, Class<? extends Place> placeType) {
		if (placeType != null) {
			Place destination = textBogus.state.instance(placeType);
			String inaccessibility = destination.getInaccessibleStatus(textBogus.state);
			// Prints the direction, the uppercased external name, and then either a period or ",
			// but " followed by the inaccessibility text.
			textBogus.out.println(dir.name() + " is "
					+ destination.getExternalRepresentation(textBogus.state).toString().toUpperCase() + ((inaccessibility == null) ? "." : (", but " + inaccessibility)));
		}
	}

	public String getInaccessibleStatus(State state) {
		return null;
	}

	public void integrate(TextBogus textBogus) {
		if (!initialized) {
			init(textBogus);
			initialized = true;
		}
		textBogus.out.println(getLocationText(textBogus.state));
		printInformation(textBogus);
		textBogus.out.println();
		textBogus.out.println("What to do?");
		// Cleared just before the loop, since a page break left over from an earlier command would
		// end processInput at once.
		textBogus.pagebreak = false;
		processInput(textBogus);
	}

	public void init(TextBogus textBogus) {
	}

	public void processInput(TextBogus textBogus) {
		// A command that moves the player changes currentLocation and so ends this loop, returning
		// to integrate's caller.
		while (textBogus.running && textBogus.state.currentLocation == this && !textBogus.pagebreak) {
			String str = textBogus.readLine();
			// End of input stops the game and breaks the page instead of processing a command.
			if (str == null) {
				textBogus.running = false;
				textBogus.pagebreak = true;
				continue;
			}
			str = str.toLowerCase(Locale.ENGLISH).trim();
			if (str.isEmpty()) {
				continue;
			}
			Sentence sentence = new Sentence();
			// Actions are tried in declaration order; the first that matches consumes the leading
			// verb, and its remainder becomes the text still to parse.
			for (Action action : Action.values()) {
				String mod = action.consume(textBogus.state, sentence, str);
				if (mod != null) {
					str = mod;
					break;
				}
			}
			String error = null;
			if (!sentence.hasAction()) {
				String mod = new SubstitutingPattern().consume(textBogus.state, sentence, str);
				// With no verb, the input must be a target and nothing else. A bare place means
				// examine it if the player is there and go there otherwise; anything else asks
				// what to do with it.
				if (mod != null && mod.isEmpty()) {
					if (!sentence.args.isEmpty() && sentence.args.get(0) instanceof Place) {
						Place place = (Place) sentence.args.get(0);
						if (place.equals(textBogus.state.currentLocation)) {
							sentence.setAction(Action.EXAMINE);
						} else {
							sentence.setAction(Action.GO);
						}
					} else {
						error = "Do what with " + sentence.args.get(0).getName().toLowerCase(Locale.ENGLISH) + "?";
					}
				} else {
					// Leftover or unmatched text is reported through the sentence's own message.
					error = sentence.toString(str);
				}
			} else if (!sentence.isComplete()) {
				error = sentence.toString(str);
			}
			if (error != null) {
				textBogus.out.println(error);
				textBogus.state.errorCount++;
				// Each time the count reaches five, the help hint prints and the count restarts
				// from zero.
				if (textBogus.state.errorCount >= 5) {
					textBogus.out.println("(Type \"help\" for help)");
					textBogus.state.errorCount = 0;
				}
			} else {
				sentence.execute(textBogus);
			}
		}
	}

	public Interactable getExternalRepresentation(State state) {
		return this;
	}

	public String getExternalDescription(State state) {
		return null;
	}

	@Override
	public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
		// "here" and its synonyms refer to a place only while the player is in it; otherwise the
		// name patterns inherited from the parent apply.
		if (currentState.currentLocation == this) {
			String mod = herePattern.consume(currentState, sentence, lowerCaseTrimStr);
			if (mod != null) {
				sentence.args.add(this);
				return mod;
			}
		}
		return super.consume(currentState, sentence, lowerCaseTrimStr);
	}

	@Override
	public boolean execute(TextBogus textBogus, Sentence sentence) {
		if (sentence.is(Action.EXAMINE)) {
			if (textBogus.state.currentLocation == this) {
				textBogus.out.println(
						"You examine " + (hasArticle() ? "the " : "") + (getName().toUpperCase()) + ".");
				textBogus.out.println(getDescription(textBogus.state));
				printInformation(textBogus);
				textBogus.out.println();
				textBogus.out.println("What to do?");
				return true;
			} else {
				// From elsewhere, a place can be examined only if it provides an external
				// description; otherwise it is too far away and the action returns false.
				String description = getExternalDescription(textBogus.state);
				if (description == null) {
					textBogus.out.println("You fail to examine " + (hasArticle() ? "the " : "")
							+ (getExternalRepresentation(textBogus.state).getName().toUpperCase())
							+ " because it is too far away.");
					return false;
				} else {
					textBogus.out.println("You gaze towards " + (hasArticle() ? "the " : "")
							+ (getExternalRepresentation(textBogus.state).getName().toUpperCase()) + ".");
					textBogus.out.println(description);
					return true;
				}
			}
		}
		return super.execute(textBogus, sentence);
	}
}
