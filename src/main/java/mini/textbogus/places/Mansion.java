/*
 * Models Borgus' locked mansion to the east of the courtyard. From outside it is represented by
 * externalSelf, whose aliases are Door and Lock. Opening or breaking the door succeeds once the
 * crowbar is held, and this records BREAK_OPEN_MANSION, which later opens the door freely and
 * makes getInaccessibleStatus return null. Inside, opening the fridge adds worm food and a paper
 * note to the room and records OPEN_FRIDGE. init reads these goals to rebuild the room contents.
 */
package mini.textbogus.places;

import mini.textbogus.Action;
import mini.textbogus.DefaultInteractable;
import mini.textbogus.Goal;
import mini.textbogus.Interactable;
import mini.textbogus.Item;
import mini.textbogus.Place;
import mini.textbogus.Sentence;
import mini.textbogus.State;
import mini.textbogus.TextBogus;

public class Mansion extends Place {
	
	/**
	 * Stands in for the mansion whenever the player is elsewhere, so words such as door or lock
	 * resolve to it.
	 */
	protected final Interactable externalSelf = new ExternalPlace(true, null, "Door", "Lock");
	
	/**
	 * An inner class, so things.add below adds to the enclosing Mansion's room.
	 */
	public class Fridge extends DefaultInteractable {
		public Fridge() {
			super("Fridge", "Refrigerator", "Borgus' Fridge",
				  "Borgus Fridge", "Borgus' Refrigerator",
				  "Borgus Refrigerator");
		}
		@Override
		public String getDescription(State state) {
			if(state.goals.contains(Goal.OPEN_FRIDGE)) {
				return "Borgus' refrigerator. It is open. The smell of worm food fills the room.";
			}else {
				return "Borgus' refrigerator. It is closed, but there doesn't appear to be any locking mechanism. "
					 + "The door of the fridge is covered in truck-shaped magnets.";
			}
		}
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			// OPEN and BREAK have the same effect; BREAK changes only the first printed line.
			if(sentence.is(Action.OPEN) || sentence.is(Action.BREAK)) {
				// This guard keeps a second worm food and note from being added to the room.
				if(textBogus.state.goals.contains(Goal.OPEN_FRIDGE)) {
					textBogus.out.println("The fridge is already open.");
					return false;
				}else {
					if(sentence.is(Action.BREAK)) {
						textBogus.out.println("You furiously open the fridge.");
					}else {
						textBogus.out.println("You open the fridge.");
					}
					textBogus.out.println("The inside reveals large amounts of worm food.");
					textBogus.out.println("A paper note falls out and lands on the floor.");
					things.add(new WormFoodInFridge());
					things.add(Item.PAPER_NOTE);
					textBogus.state.goals.add(Goal.OPEN_FRIDGE);
					return true;
				}
			}else {
				return super.execute(textBogus, sentence);
			}
		}
	}
	public class WormFoodInFridge extends DefaultInteractable {
		public WormFoodInFridge() {
			super("Worm food in the fridge", "Borgus' Worm food", "Borgus Worm food", "Worm food");
		}
		@Override
		public String getDescription(State state) {
			return "Smells like worm food.";
		}
		
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			// Taking leaves the worm food in the room; the inventory check limits the player to
			// one portion.
			if(sentence.is(Action.TAKE)) {
				if(textBogus.state.inventory.contains(Item.WORM_FOOD)) {
					textBogus.out.println("You already have worm food and you don't need any more.");
					return false;
				}else {
					textBogus.out.println("You take some worm food from the fridge.");
					textBogus.state.inventory.add(Item.WORM_FOOD);
					return true;
				}
			}else {
				return super.execute(textBogus, sentence);
			}
		}
	}
	
	public Mansion() {
		super("Borgus' Mansion", "Borgus Mansion", "Mansion", "Borgus' House", "Borgus House", "House");
		west = BorgusEstate.class;
	}
	
	@Override
	public Interactable getExternalRepresentation(State s) {
		if(s.currentLocation == this) {
			return this;
		}else {
			return externalSelf;
		}
	}
	
	/**
	 * The fridge is always added. For example, once OPEN_FRIDGE is recorded and TAKE_PAPER_NOTE is
	 * also present, the room gets the fridge and the worm food but no note.
	 */
	@Override
	public void init(TextBogus textBogus) {
		things.add(new Fridge());
		if(textBogus.state.goals.contains(Goal.OPEN_FRIDGE)) {
			things.add(new WormFoodInFridge());
			if(!textBogus.state.goals.contains(Goal.TAKE_PAPER_NOTE)) {
				things.add(Item.PAPER_NOTE);
			}
		}
	}

	@Override
	public String getDescription(State s) {
		return "This is Borgus' Mansion. He doesn't seem to be at home.";
	}
	
	@Override
	public String getExternalDescription(State s) {
		if(s.goals.contains(Goal.BREAK_OPEN_MANSION)) {
			return "It's Borgus' mansion. You have broken the lock.";
		}else {
			return "It's Borgus' mansion. The door is locked.";
		}
	}
	
	@Override
	public String getLocationText(State s) {
		return "You are inside Borgus' mansion. There doesn't appear to be anyone here.";
	}

	@Override
	public boolean hasArticle() {
		return false;
	}
	
	@Override
	public boolean execute(TextBogus textBogus, Sentence sentence) {
		// Knocking happens only from outside; HIT used inside the mansion goes to the default
		// handling.
		if(sentence.is(Action.HIT) && textBogus.state.currentLocation != this) {
			textBogus.out.println("You knock on Borgus' door. But nobody came.");
			return false;
		}else if(sentence.is(Action.OPEN) || sentence.is(Action.BREAK)) {
			// After the lock is broken, opening needs no crowbar and returns true.
			if(textBogus.state.goals.contains(Goal.BREAK_OPEN_MANSION)) {
				textBogus.out.println("The door readily opens.");
				return true;
			}else if(textBogus.state.inventory.contains(Item.CROWBAR)) {
				textBogus.out.println("You break open the door using the " + Item.CROWBAR.name.toUpperCase() + ". "
						+ "You revel in the sweet atmosphere of progress.");
				textBogus.state.goals.add(Goal.BREAK_OPEN_MANSION);
				return true;
			}else {
				// Without the crowbar, OPEN reports that the door is locked and BREAK leaves
				// scratches; both return false.
				if(sentence.is(Action.OPEN)) {
					textBogus.out.println("The door is locked. You can't open it.");
					return false;
				}
				textBogus.out.println("You leave some scratch marks on the locked door.");
				return false;
			}
		}else {
			return super.execute(textBogus, sentence);
		}
	}
	
	@Override
	public String getInaccessibleStatus(State s) {
		// Returns null once the lock is broken, and the lock reason otherwise.
		return s.goals.contains(Goal.BREAK_OPEN_MANSION) ? null : "the door is locked.";
	}
	
}
