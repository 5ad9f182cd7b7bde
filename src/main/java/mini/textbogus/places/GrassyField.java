/*
 * Models the field between the player's house to the south, Borgus' estate to the north and a road
 * to the west. Seen from inside BogusHouse it appears as an ExternalPlace with the outside
 * aliases. Its location text follows quest progress, and execute treats fire as death, lets the
 * player pick one grass straw, and rejects hitting.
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

public class GrassyField extends Place {

	protected final Interactable asOutside;
	
	public GrassyField() {
		super("Grassy Field", "Grass", "Field");
		south = BogusHouse.class;
		north = BorgusEstate.class;
		west = TraffickedRoad.class;
		asOutside = new ExternalPlace(true, null, OUTSIDE_ALIASES);
	}

	@Override
	public Interactable getExternalRepresentation(State s) {
		// Only BogusHouse switches to the outside form; every other location sees the field
		// itself.
		if(s.currentLocation instanceof BogusHouse) {
			return asOutside;
		}else {
			return this;
		}
	}
	
	@Override
	public String getDescription(State s) {
		return "A grassy field. It is full of grass. The grass is green.";
	}
	
	@Override
	public String getLocationText(State s) {
		String stub = "You find yourself in a grassy field. ";
		if(s.inventory.contains(Item.SCREWDRIVER)) {
			return stub;
		}else if(s.goals.contains(Goal.REMEMBER_OBJECTIVE)) {
			return stub + "You recall you were heading to Borgus' place to borrow his screwdriver.";
		}else {
			return stub + "You recall you were heading to Borgus' place to borrow something, but you forgot what it was.";
		}
	}

	@Override
	public boolean execute(TextBogus textBogus, Sentence sentence) {
		// Unlike TAKE, IGNITE has no location check; it calls die and is the only branch here that
		// returns true.
		if(sentence.is(Action.IGNITE)) {
			textBogus.out.println("You set fire to the grass.");
			textBogus.out.println("As you are enveloped in flames, you realize that this was a bad idea. "
					+ "You are now burning to death.");
			textBogus.die();
			return true;
		}else if(sentence.is(Action.TAKE) && textBogus.state.currentLocation == this) {
			// At most one straw is ever added, and both outcomes return false.
			if(textBogus.state.inventory.contains(Item.GRASS_STRAW)) {
				textBogus.out.println("You already have a grass straw. You decide that carrying more would be an even "
						+ "bigger waste of effort.");
			}else {
				textBogus.out.println("You pick GRASS STRAW from the ground, just because you can.");
				textBogus.state.inventory.add(Item.GRASS_STRAW);
			}
			return false;
		}else if (sentence.is(Action.HIT) ||
				  sentence.is(Action.KILL) ||
				  sentence.is(Action.BREAK)) {
			textBogus.out.println("You strike the grassy field with great vengeance and furious anger, but it does not yield.");
			return false;
		}
		return super.execute(textBogus, sentence);
	}
	
}
