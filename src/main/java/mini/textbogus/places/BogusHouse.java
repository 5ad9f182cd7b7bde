/*
 * Models the player's house, whose ugly painting decides the win. The painting reacts to
 * examining, destructive verbs, removal and fire, and most of these record REMEMBER_OBJECTIVE in
 * the shared state goals. Removal succeeds only when SCREWDRIVER is in the inventory: it records
 * REMOVE_PAINTING, takes the painting out of the room, runs a timed collapse sequence and calls
 * win. init rebuilds the room from state, so the painting and crowbar reappear only while their
 * goal or inventory entry is absent, and the descriptions switch on the same checks.
 */
package mini.textbogus.places;

import audio.Audio;

import mini.textbogus.Action;
import mini.textbogus.DefaultInteractable;
import mini.textbogus.Goal;
import mini.textbogus.Item;
import mini.textbogus.Place;
import mini.textbogus.Sentence;
import mini.textbogus.State;
import mini.textbogus.TextBogus;

import owg.util.Calc;

public class BogusHouse extends Place {
	
	/**
	 * A non-static inner class, so the things.remove(this) call below acts on the enclosing
	 * BogusHouse's collection.
	 */
	class UglyPainting extends DefaultInteractable {
		public UglyPainting() {
			super("ugly painting", "painting");
		}

		/**
		 * Handles examine, the destructive verbs, remove/take and ignite here, and passes any
		 * other action to the default handling.
		 */
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			if(sentence.is(Action.EXAMINE)) {
				textBogus.out.println("You examine the " + getName().toUpperCase() + ".");
				textBogus.out.println("[img UGLY_PAINTING]");
				textBogus.out.println(getDescription(textBogus.state));;
				// Examining counts as remembering the objective, so later attempts skip the
				// one-time reminder line.
				textBogus.state.goals.add(Goal.REMEMBER_OBJECTIVE);
				return true;
			}else if (sentence.is(Action.KILL) ||
					  sentence.is(Action.HIT) ||
					  sentence.is(Action.BREAK)) {
				// The reminder is printed only the first time; once the goal is recorded, the same
				// action prints just the failure text.
				if(!textBogus.state.goals.contains(Goal.REMEMBER_OBJECTIVE)) {
					textBogus.out.println("You remember how much you hate this painting.");
					textBogus.state.goals.add(Goal.REMEMBER_OBJECTIVE);
				}
				textBogus.out.println("You attempt to destroy the painting. You leave a few scratches, but it remains largely intact. "
						+ "You will need a tool to remove the fastening screws.");
				return false;
			}else if(sentence.is(Action.REMOVE) || sentence.is(Action.TAKE)) {
				// The screwdriver is the only path to winning; without it, removal falls to the
				// failure branch below.
				if(textBogus.state.inventory.contains(Item.SCREWDRIVER)) {
					textBogus.out.println("[img UGLY_PAINTING]");
					textBogus.out.println("You use the SCREWDRIVER to take the painting down from the wall.");
					textBogus.state.goals.add(Goal.REMOVE_PAINTING);
					// Together with REMOVE_PAINTING this keeps the painting gone, because init
					// adds it back only while that goal is missing.
					things.remove(this);
					// The forceSleep calls, with 5000 and then 1000, space out the steps of the
					// collapse sequence.
					Calc.forceSleep(5000);
					textBogus.out.println("");
					textBogus.out.println("But wait! Something is happening!");
					Calc.forceSleep(1000);
					textBogus.event(() -> Audio.play("pcBeep3", null, 1.0, null, 0.5));
					Calc.forceSleep(1000);
					textBogus.out.println("[img DEBRIS]");
					textBogus.out.println("Your house collapsed into a pile of debris. After you crawl out from the rubble, you remember that it was a load-bearing painting. You used it because you ran out of planks. ");
					textBogus.out.println("");
					textBogus.out.println("However, the bright side is you don't have to look at the painting anymore. Next time you will make sure to use better paintings in your architecture.");
					Calc.forceSleep(1000);
					// win is called only after every line of the collapse text has been printed.
					textBogus.win();
					return true;
				}else {
					// Same one-time reminder as in the destructive branch.
					if(!textBogus.state.goals.contains(Goal.REMEMBER_OBJECTIVE)) {
						textBogus.out.println("You remember how much you hate this painting.");
						textBogus.state.goals.add(Goal.REMEMBER_OBJECTIVE);
					}
					textBogus.out.println("You try to remove the painting from the wall, but it is securely fastened with numerous screws. "
							+ "You will definitely need a proper tool for this job.");
					return false;
				}
			}else if (sentence.is(Action.IGNITE)) {
				if(!textBogus.state.goals.contains(Goal.REMEMBER_OBJECTIVE)) {
					textBogus.out.println("You remember how much you hate this painting.");
					textBogus.state.goals.add(Goal.REMEMBER_OBJECTIVE);
				}
				textBogus.out.println("You attempt to set fire to the painting, but alas the frame is constructed of "
						+ "fire-retardant materials. It seems you will need a different tool.");
				return false;
			}
			return super.execute(textBogus, sentence);
		}
		
		/**
		 * Checks in order: holding the screwdriver wins over the goal, so a player with the
		 * screwdriver but without REMEMBER_OBJECTIVE still gets the first text.
		 */
		@Override
		public String getDescription(State state) {
			if(state.inventory.contains(Item.SCREWDRIVER)) {
				return "This painting is extremely ugly. Now that you have Borgus' screwdriver you should finally be able to unscrew it.";
			}else if(state.goals.contains(Goal.REMEMBER_OBJECTIVE)) {
				return "This painting is extremely ugly. You lament its existence and you wish to tear it down as soon as possible, but you need Borgus' screwdriver to do so.";
			}else {
				return "This painting is extremely ugly. You'd like to remove it, but it has been securely fastened with screws. You now remember that you were heading to Borgus' place to borrow his screwdriver so you could dismount this painting. You should do this as soon as possible.";
			}
		}
	}
	
	@Override
	public String getExternalDescription(State s) {
		return "It's your house.";
	}
	
	public BogusHouse() {
		super("Bogus' House", "Bogus House", "Bogus House", "Bogus' Place", "Bogus Place", "House", "Home");
		// The exit is stored as a Class rather than an instance.
		north = GrassyField.class;
	}

	/**
	 * With the painting removed and the crowbar already held, init adds nothing, leaving an empty
	 * room.
	 */
	@Override
	public void init(TextBogus textBogus) {
		if(!textBogus.state.goals.contains(Goal.REMOVE_PAINTING)) {
			things.add(new UglyPainting());
		}
		if(!textBogus.state.inventory.contains(Item.CROWBAR)) {
			things.add(Item.CROWBAR);
		}
	}
	
	@Override
	public String getDescription(State s) {
		// The uncomfortable remark disappears once REMOVE_PAINTING is recorded.
		if(s.goals.contains(Goal.REMOVE_PAINTING)) {
			return "Your house. It's a beautiful bricky construction.";
		}else {
			return "Your house. You'd like to say it's a beautiful bricky construction, "
					+ "but there is something in this room that makes you feel uncomfortable.";
		}
	}

	@Override
	public String getLocationText(State s) {
		// The prefix depends on whether the previous location is this same instance.
		String prefix = s.lastLocation == this ? "You are in " : "You arrive at ";
		String stub = "your house. Home sweet home.";
		return prefix + stub;
	}

	@Override
	public boolean execute(TextBogus textBogus, Sentence sentence) {
		// IGNITE and SMOKE are caught before the default handling and both return false.
		if(sentence.is(Action.IGNITE)) {
			textBogus.out.println("You attempt to set fire to your house, but you realize it is made out of non-flammable bricks.");
			return false;
		}else if(sentence.is(Action.SMOKE)) {
			textBogus.out.println("Your house is too big to smoke.");
			return false;
		}else {
			return super.execute(textBogus, sentence);
		}
	}
	
	@Override
	public boolean hasArticle() {
		return false;
	}
	
}
