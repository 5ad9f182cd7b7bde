/*
 * Models Borgus' courtyard, a hub with the toolshed to the north, the mansion to the east and the
 * grassy field to the south. When the player stands in the Mansion or the Toolshed, it is
 * represented by a separate ExternalPlace built from OUTSIDE_ALIASES; otherwise it represents
 * itself. Its arrival text follows quest progress in the shared state.
 */
package mini.textbogus.places;

import mini.textbogus.Action;
import mini.textbogus.Goal;
import mini.textbogus.Interactable;
import mini.textbogus.Item;
import mini.textbogus.Place;
import mini.textbogus.Sentence;
import mini.textbogus.State;
import mini.textbogus.TextBogus;

public class BorgusEstate extends Place {

	/**
	 * Built once in the constructor and returned whenever the courtyard is referred to from a
	 * neighbouring interior.
	 */
	protected final Interactable asOutside;
	
	public BorgusEstate() {
		super("Borgus' Courtyard", "Borgus Courtyard", "Courtyard",
			  "Borgus' Estate", "Borgus Estate",
			  "Borgus' Place", "Borgus Place",
			  "Borgus' Property", "Borgus Property");
		north = Toolshed.class;
		east  = Mansion.class;
		south = GrassyField.class;
		asOutside = new ExternalPlace(true, null, OUTSIDE_ALIASES);
	}
	
	@Override
	public Interactable getExternalRepresentation(State s) {
		// Matches on the type of the current location, so any Mansion or Toolshed instance
		// triggers the outside form.
		if(s.currentLocation instanceof Mansion ||
		   s.currentLocation instanceof Toolshed) {
			return asOutside;
		}else {
			return this;
		}
	}
	
	@Override
	public String getDescription(State s) {
		return "Borgus' courtyard. It is very tidy.";
	}
	
	@Override
	public String getLocationText(State s) {
		String prefix = s.lastLocation == this ? "You are in " : "You arrive at ";
		String stub = "Borgus' courtyard. ";
		// The screwdriver is checked before REMEMBER_OBJECTIVE, so once the screwdriver is held
		// the "completed" text is always shown.
		if(s.inventory.contains(Item.SCREWDRIVER)) {
			return prefix + stub + " You've completed your business here.";
		}else if(s.goals.contains(Goal.REMEMBER_OBJECTIVE)) {
			return prefix + stub + " You clearly remember that you came here to borrow Borgus' screwdriver.";
		}else {
			return prefix + stub + " You don't remember why you came here.";
		}
	}
	
	@Override
	public boolean execute(TextBogus textBogus, Sentence sentence) {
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
