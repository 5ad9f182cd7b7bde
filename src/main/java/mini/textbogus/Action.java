/*
 * Defines each command the player can type as an enum constant that pairs a verb pattern with
 * further patterns for arguments and connector words, plus a bitmask saying which are required.
 * consume runs the verb and then each pattern in rest over the lower-cased input, each taking
 * words off the front and passing the remainder on, and records the action on the Sentence.
 * assemble rebuilds a readable command from the collected arguments for both toString forms, and
 * execute performs the action on the running TextBogus, with a generic reply unless a constant
 * overrides it.
 */
package mini.textbogus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import owg.util.Calc;

public enum Action implements Pattern.NamedPattern {
		/**
		 * With no patterns in rest, mandatoryness 1 is bit 1 << 0, the verb's bit, so the verb
		 * must match.
		 */
		INVENTORY(1,"Show your items", new SimplePattern("Inventory")) {
			@Override
			public void execute(TextBogus textBogus) {
				textBogus.printInventory();
			}
		},
		HELP(1,"Show help", new SimplePattern("Help", "\"Help\"", "?","-H","Manual","Man")) {
			@Override
			public void execute(TextBogus textBogus) {
				textBogus.out.println("BOGUS TEXT ADVENTURE Help");
				// Each line comes from helpText(), so the names line up in one column; only the
				// actions listed here are shown.
				textBogus.out.println(HELP.helpText());
				textBogus.out.println(QUIT.helpText());
				textBogus.out.println(CREDITS.helpText());
				textBogus.out.println(INVENTORY.helpText());
				textBogus.out.println(EXAMINE.helpText());
				textBogus.out.println(GO.helpText());
				textBogus.out.println(TAKE.helpText());
				textBogus.out.println(OPEN.helpText());
				textBogus.out.println(SAY.helpText());
				textBogus.out.println(USE.helpText());
				textBogus.out.println();
				textBogus.pagebreak = true;
			}
		},
		QUIT(1,"Quit BOGUS TEXT ADVENTURE", new SimplePattern("Quit", "Exit")) {
			@Override
			public void execute(TextBogus textBogus) {
				textBogus.out.println("Really quit? y/n");
				String str = textBogus.readLine();
				// A null reply, as at end of input, counts as yes; otherwise any reply starting
				// with y or Y confirms, and anything else returns to the game.
				if (str == null || str.toLowerCase(Locale.ENGLISH).startsWith("y")) {
					textBogus.out.println("You quit playing this game.");
					textBogus.quit();
				}
			}
		},
		SLEEP(1,"Go to sleep", new SimplePattern("Go To Sleep", "Fall Asleep", "Sleep")) {
			@Override
			public void execute(TextBogus textBogus) {
				// The ending is whichever string Calc.choose returns from the list; death follows
				// in every case.
				textBogus.out.println("You lie down and fall asleep. While you are asleep, " + 
						Calc.choose(
								"a swarm of killer bees arrive. They sting you to death.",
								"a meteor crashes in out of nowhere and lands on your body. You are instantly crushed.",
								"a strange-looking man arrives and cleaves your skull with a big axe.",
								"you suffer a heart attack and also a stroke.",
								"a volcano erupts in the neighbourhood and spews molten lava in your general direction."
										+ " Still sleeping, you become submerged in lava and burn to death.",
								"wild dogs come running and tear your head and limbs off.",
								"you suffer a case of spontaneous combustion."
										));
				textBogus.die();
			}
		},
		REMEMBER(1,"Remember what you did today", new SimplePattern("Remember", "Recall", "Achievements", "Reminisce")) {
			@Override
			public void execute(TextBogus textBogus) {
				textBogus.out.println("You remember having done these things today:");
				textBogus.out.println("Woke up in the morning.");
				textBogus.state.printAchievements(textBogus.out);
				textBogus.out.println("And ended up going to "+(textBogus.state.currentLocation.hasArticle() ?"the " :"")+textBogus.state.currentLocation.name.toUpperCase()+".");
			}
		},
		CREDITS(1,"Look at the game credits", new SimplePattern("Credits")) {
			@Override
			public void execute(TextBogus textBogus) {
				textBogus.printCredits();
			}
		},
		/**
		 * 3 is binary 11: with one pattern in rest, bit 2 marks the verb and bit 1 the
		 * destination, so both are mandatory.
		 */
		GO(3,"Go somewhere, e.g. \"Go north\"", new CombinationPattern(2, new String[] {"Go", "Walk", "Run", "Enter", "Approach"}, new String[] {"To", "Into", "Inside", "At", "Torwards", "Toward"}), new SubstitutingPattern()),
		TAKE(3,"Take something, e.g. \"Take stone\"", new SimplePattern("Take", "Get","Steal","Seize","Collect","Grab","Pick Up"), new SubstitutingPattern()),
		OPEN(3,"Open something, e.g. \"Open chest\"", new SimplePattern("Open"), new SubstitutingPattern()),
		EAT(3,"Eat an item, e.g. \"Eat bread\"", new SimplePattern("Eat", "Consume"), new InventoryPattern()),
		HIT(3,"Hit something, e.g. \"Hit wall\"", new SimplePattern("Hit", "Strike down", "Strike", "Beat down", "Beat", "Punch", "Knock down", "Knock on", "Knock"), new SubstitutingPattern()),
		KILL(3,"Kill something, e.g. \"Kill self\"", new SimplePattern("Kill", "Destroy"), new SubstitutingPattern()),
		SAY(3,"Say something, e.g. \"Say hello world\"", new SimplePattern("Say","Talk","Shout","Scream"), new StringPattern()),
		SMOKE(3,"Smoke something, e.g. \"Smoke cigar\"", new SimplePattern("Smoke"), new InventoryPattern()),
		IGNITE(3,"Ignite something, e.g. \"Ignite grass\"", new SimplePattern("Ignite", "Set Fire To", "Set Fire", "Burn", "Inflame", "Enflame"), new SubstitutingPattern()),
		BREAK(3,"Break something open, e.g. \"Break open door\"", new CombinationPattern(2,
				new String[] {"Break", "Force", "Pry", "Burst", "Wrench","Jimmy","Thrust","Twist","Wring","Bust","Crack"},
				new String[] {"Open", "In", "Into", "Up"}
				), new SubstitutingPattern()),
		FASTEN(3,"Fasten something, e.g. \"Fasten bolts\"", new SimplePattern("Fasten", "Screw"), new SubstitutingPattern()),
		REMOVE(3,"Remove something, e.g. \"Remove bolts\"", new SimplePattern("Remove", "Unscrew", "Loosen", "Unfasten", "Detach", "Unfix", "Dismount", "Tear down", "Pull down", "Unrig", "Take down"), new SubstitutingPattern()),
		/**
		 * 13 is binary 1101 with three patterns in rest: bit 8 verb, bit 4 item and bit 1 target
		 * are mandatory, while bit 2, the connector word, is optional.
		 */
		USE(13,"Use an item on something, e.g. \"Use lighter on grass\"", new SimplePattern("Use","Apply","Utilize","Operate"), new InventoryPattern(), new SimplePattern("on", "to", "with"), new SubstitutingPattern()),
		EXAMINE(3,"Examine something, e.g. \"Examine house\"", new SimplePattern("Examine", "Look at", "Look into","Look", "Scrutinize", "Scan", "Inspect", "Check", "Check out", "Investigate", "Read", "Study"), new SubstitutingPattern()),
		;
		
		/**
		 * Taken from the verb pattern's getName, and shown by help, both toString forms and the
		 * default execute.
		 */
		public String name;
		public String helpText;
		/**
		 * Count of mandatory SentencePattern entries in rest; isComplete compares the argument
		 * list against it.
		 */
		public int numExpectedArgs;
		
		public Pattern verb;
		public Pattern[] rest; 
		/**
		 * Index in rest of each SentencePattern, in order, so entry k is the slot the k-th
		 * argument fills.
		 */
		public int[] sentencePatternInds;
		
		/**
		 * Bitmask of mandatory tokens. Bit 1 << rest.length stands for the verb, and each following lower bit
		 * stands for the next pattern in rest. A set bit means the token is mandatory.
		 */
		public int mandatoryness;
		
		private Action(int mandatoryness, String helpText, NamedPattern verb, Pattern... rest) {
			this.name =  verb.getName();
			this.helpText = helpText;
			this.mandatoryness = mandatoryness;
			this.verb = verb;
			this.rest = rest;
			this.numExpectedArgs = 0;
			// Starts at the bit of rest[0], one below the verb's bit, and moves down one bit per
			// pattern.
			int mask = 1 << (rest.length-1);
			for (int i=0;i<rest.length;i++) {
				boolean mandatory = (mandatoryness & mask) != 0;
				if (mandatory && rest[i] instanceof SentencePattern) numExpectedArgs++;
				mask = mask >>> 1;
			}
			this.sentencePatternInds = new int[numExpectedArgs];
			int j = 0;
			for (int i=0;i<rest.length;i++) {
				if (rest[i] instanceof SentencePattern) {
					sentencePatternInds[j] = i;
					j++;
				}
			}
				
		}

		protected String helpText() {
			// Pads name with spaces to ten characters so the bars line up, e.g. a four-letter name
			// gets six spaces; names of ten or more characters get none.
			String prefix = name+(new String(new char[Math.max(0,10-name.length())]).replaceAll("\0", " "));
			return prefix+"|  "+helpText;
		}

		@Override
		public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
			int mask = 1 << rest.length;
			//The highest bit denotes the verb
			String mod = verb.consume(currentState, sentence, lowerCaseTrimStr);
			// A missing optional verb is skipped and the same text goes on to rest; a missing
			// mandatory verb returns null, meaning the input is not this action.
			if (mod != null) lowerCaseTrimStr = mod;
			else if ((mandatoryness & mask) != 0) return null; 
			
			// Set once the verb step passes and before any argument is read, so a sentence can
			// name this action while still lacking arguments.
			sentence.setAction(this);
			mask = mask >>> 1;
			for (int i=0;i<rest.length;i++) {
				boolean mandatory = (mandatoryness & mask) != 0;
				mod = rest[i].consume(currentState, sentence, lowerCaseTrimStr);
				if (mod != null) lowerCaseTrimStr = mod;
				else if (mandatory) return lowerCaseTrimStr;
				mask = mask >>> 1;
			}
			return lowerCaseTrimStr;
		}
		
		@Override
		public String getName() {
			return name;
		}
		
		/**
		 * Whether enough arguments have been supplied to this action to begin the action. 
		 */
		public boolean isComplete(List<Interactable> args) {
			// True once at least as many arguments as mandatory sentence slots are present; extra
			// arguments still count as complete.
			if (args.size() >= numExpectedArgs) return true;
			else return false;
		}
		
		/**
		 * @return A readable form of this action with the given arguments.
		 */
		public String toString(boolean startWithLowerCase, List<Interactable> args) {
			// For USE with no arguments this yields "Use what?": the first slot, the item, is
			// mandatory and empty, so the terminator ends the text.
			return assemble(args,startWithLowerCase ?name.toLowerCase(Locale.ENGLISH) :name, "what?");
		}
		
		public String toString(List<Interactable> args, String ignored) {
			// Only an incomplete action with leftover words gets an explanation; otherwise it
			// falls back to the "what?" form.
			if (!isComplete(args) && !ignored.isEmpty()) {
				Direction dir = Direction.getDirection(ignored);
				// A bare direction such as north becomes "the north", which both the message and
				// the GO reason use.
				if (dir != null) ignored = "the "+dir.name().toLowerCase(Locale.ENGLISH);
				String str = assemble(args, "You cannot "+name.toLowerCase(Locale.ENGLISH), ignored);
				String reason = null;
				// ignored is non-empty on this path, so charAt(0) exists.
				String article = Calc.isEnglishVowel(ignored.charAt(0)) ?"an" :"a";
				if (this == Action.GO) {
					//Cannot enter
					if (dir != null) {
						reason = "There is nothing to "+ignored;
					} else {
						reason = "You cannot get to a place called \""+ignored+"\" from here";
					}
				} else { 
					// The action is incomplete, so args.size() is below numExpectedArgs and picks
					// the first unfilled slot. For EAT with leftover text bread and no arguments
					// this gives "You cannot eat bread (You do not have a "bread". If you see it,
					// try picking it up first.)".
					if (rest[sentencePatternInds[args.size()]] instanceof InventoryPattern) {
						//Don't have object
						reason = "You do not have "+article+" \""+ignored+"\". If you see it, try picking it up first.";
					} else {
						//Cannot find object
						reason = "You cannot find "+article+" \""+ignored+"\"";
					}
				}
				return str+" ("+reason+")";
			} else return assemble(args, name, "what?");
		}
		
		/**
		 * Words are held in currentPart and kept only once a filled slot follows, so connector
		 * words after the last argument are dropped. An empty optional slot discards the pending
		 * words; an empty mandatory slot appends invalidityTerminator and stops.
		 */
		private String assemble(List<Interactable> args, String prefix, String invalidityTerminator) {
			ArrayList<CharSequence> parts = new ArrayList<>();
			parts.add(prefix);
			int i = 0; //i denotes how many items are supplied to this action. It is an index into `args`
			StringBuilder currentPart = new StringBuilder();
			int mask = 1 << (rest.length - 1);
			for (Pattern r : rest) {
				boolean mandatory = (mandatoryness & mask) != 0;
				currentPart.append(" ");
				if (r instanceof SentencePattern) {
					if (i < args.size()) {
						Interactable arg = args.get(i);
						if (arg.hasArticle()) currentPart.append("the ");
						currentPart.append(arg.getName().toUpperCase());
						parts.add(currentPart);
						currentPart = new StringBuilder();
					} else {
						if (mandatory) {
							currentPart.append(invalidityTerminator);
							parts.add(currentPart);
							break;
						} else {
							//discard current part: sentence pattern is not mandatory, no argument supplied
							currentPart = new StringBuilder();
						}
					}
					// Advances for every sentence slot, filled or not, so args are matched to
					// slots by position.
					i++;
				} else if (r instanceof NamedPattern){
					currentPart.append(((NamedPattern) r).getName().toLowerCase(Locale.ENGLISH));
				} else throw new IllegalStateException();
				mask = mask >>> 1;
			}
			StringBuilder assemble = new StringBuilder();
			for (CharSequence p : parts) assemble.append(p);
			return assemble.toString();
		}
		
		public void execute(TextBogus textBogus) {
			// Default reply for constants without their own body, using the lower-cased name.
			textBogus.out.println("You "+name.toLowerCase(Locale.ENGLISH) + ". It doesn't appear to do anything.");
		}
		
	}
