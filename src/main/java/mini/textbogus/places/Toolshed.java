/*
 * A place in a text adventure: a padlocked shed that holds a locker with a combination lock, and
 * inside the locker a screwdriver that can be taken. Progress lives only in the shared state: the
 * goals OPEN_LOCKER, BURN_TOOLSHED and BREAK_OPEN_TOOLSHED, and whether the inventory holds the
 * SCREWDRIVER. Outside actions move the shed from locked to broken open or burnt. Opening the
 * locker adds a ScrewdriverInLocker to the shed's things, and taking it moves the item into the
 * inventory. init rebuilds the things from those goals, so the contents match progress each time
 * it runs.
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

public class Toolshed extends Place {
    /**
     * Returned by getExternalRepresentation whenever the current location is not this shed, so
     * from outside the player deals with this object, built with the name "Padlock".
     */
    protected final Interactable externalSelf = new ExternalPlace(true, null, "Padlock");

    public Toolshed() {
	super("Toolshed", "Toolhouse", "Shed");

	south = BorgusEstate.class;
    }
    /**
     * Non-static inner class, so a correct code can add the screwdriver to the enclosing shed's
     * things through Toolshed.this.
     */
    public class Locker extends DefaultInteractable {
	/**
	 * Compared with the trimmed input, so " 8061 " with spaces also matches.
	 */
	public static final String CODE = "8061";

	public Locker() {
	    super("Locker", "Metal locker");
	}
	@Override public String getDescription(final State state) {
	    // Once open, the screwdriver line appears only until the SCREWDRIVER is in the inventory.
	    if (state.goals.contains(Goal.OPEN_LOCKER))
		return new StringBuilder("It's an open locker.")
		    .append(state.inventory.contains(Item.SCREWDRIVER) ? "" : " There's a screwdriver inside.")
		    .toString();
	    else
		return "[img LOCKER]\n"+
		       "A solid break-in proof metal locker. More like a safe, really. It's locked with a combination lock.";
	}
	@Override public boolean execute(final TextBogus textBogus, final Sentence sentence) {
	    if (sentence.is(Action.OPEN)) {
		// An open locker ends the action here with false and asks for no code.
		if (textBogus.state.goals.contains(Goal.OPEN_LOCKER)) {
		    textBogus.out.println("The locker is already open.");
		    return false;
		} else {
		    textBogus.out.println("The locker is locked with a 4-digit combination lock.");
		}
		textBogus.out.println("[img LOCKER]");
		textBogus.out.println("Enter the 4-digit code to open it:");
		final String code = textBogus.readLine();
		// A null line means input has ended, so the game stops running, asks for a page break and
		// counts the action as done.
		if (code == null) {
		    textBogus.running = false;
		    textBogus.pagebreak = true;
		    return true;
		} else if (code.trim().equals(CODE)) {
		    textBogus.out.println("The code was correct! The locker is now open. Borgus' SCREWDRIVER is inside.");
		    // The screwdriver exists only as a thing in the shed until taken; init adds it again
		    // from the OPEN_LOCKER goal plus the inventory check.
		    Toolshed.this.things.add(new ScrewdriverInLocker());
		    textBogus.state.goals.add(Goal.OPEN_LOCKER);
		    return true;
		} else {
		    textBogus.out.println("The code was incorrect. The locker remains locked.");
		    return false;
		}
	    } else if (sentence.is(Action.BREAK)) {
		if (textBogus.state.goals.contains(Goal.OPEN_LOCKER)) {
		    textBogus.out.println("The locker is already open.");
		} else if (textBogus.state.inventory.contains(Item.CROWBAR)) {
		    textBogus.out.println(new StringBuilder("You attempt to break open the locker using the ")
					  .append(Item.CROWBAR.name.toUpperCase())
					  .append(". Unfortunately, it is too strong. You'll have to open it normally.")
					  .toString());
		} else {
		    textBogus.out.println("You make an utterly futile attempt at breaking the locker using your teeth. "+
					  "Your mouth hurts. You'll have to open it normally.");
		}

		return false;
	    }
	    return super.execute(textBogus, sentence);
	}
    }
    public class ScrewdriverInLocker extends DefaultInteractable {
	public ScrewdriverInLocker() {
	    super("Screwdriver in the locker", "Borgus' screwdriver", "Borgus screwdriver", "Screwdriver");
	}
	@Override public String getDescription(final State state) { return "A screwdriver, ripe for the taking."; }
	@Override public boolean execute(final TextBogus textBogus, final Sentence sentence) {
	    // Taking moves the item into the inventory and removes this object, so the inventory check
	    // in init keeps it from coming back.
	    if (sentence.is(Action.TAKE)) {
		textBogus.out.println("[img SCREWDRIVER]");
		textBogus.out.println("You take the screwdriver from the locker.");
		textBogus.state.inventory.add(Item.SCREWDRIVER);
		Toolshed.this.things.remove(this);
		return true;
	    }
	    return super.execute(textBogus, sentence);
	}
    }
    @Override public Interactable getExternalRepresentation(final State s) {
	// Inside, the shed answers for itself; from anywhere else the padlock object stands in for it.
	if (s.currentLocation == this)
	    return this;
	else
	    return externalSelf;
    }
    @Override public void init(final TextBogus textBogus) {
	// The locker is always added; the screwdriver only when the locker is open but the tool has
	// not been taken.
	things.add(new Locker());
	if (textBogus.state.goals.contains(Goal.OPEN_LOCKER) && !textBogus.state.inventory.contains(Item.SCREWDRIVER))
	    things.add(new ScrewdriverInLocker());
    }
    @Override public String getDescription(final State s) {
	String stub;
	if (s.goals.contains(Goal.BURN_TOOLSHED))
	    stub = "Borgus' toolshed, or what remains of it.";
	else
	    stub = "Borgus' toolshed. It is well-organized.";

	// The screwdriver hint needs the REMEMBER_OBJECTIVE goal and is dropped once the tool is
	// carried.
	if (!s.goals.contains(Goal.REMEMBER_OBJECTIVE))
	    return stub;

	if (s.inventory.contains(Item.SCREWDRIVER))
	    return stub;

	return stub + " There should be a screwdriver here somewhere.";
    }
    @Override public String getExternalDescription(final State s) {
	// The burnt state is checked first, so a shed broken open and then burnt reads as ashes.
	if (s.goals.contains(Goal.BURN_TOOLSHED))
	    return "It's Borgus' toolshed, or what remains of it. There's a metal locker among the ashes.";
	else if (s.goals.contains(Goal.BREAK_OPEN_TOOLSHED))
	    return "It's Borgus' toolshed. It's open, and there's a metal locker inside.";
	else
	    return "It's Borgus' toolshed. It's locked with a padlock.";
    }
    @Override public String getLocationText(final State s) {
	String stub;
	if (s.goals.contains(Goal.BURN_TOOLSHED))
	    stub = "You are standing in the smoldering pile of ashes that used to be Borgus' toolshed.";
	else
	    stub = "You are inside Borgus' toolshed.";
	// Holding the screwdriver outranks the objective hint, so "Your job here is done." replaces
	// it.
	if (s.inventory.contains(Item.SCREWDRIVER))
	    return stub + " Your job here is done.";
	if (s.goals.contains(Goal.REMEMBER_OBJECTIVE))
	    return stub + " This seems like the correct place to look for a screwdriver.";
	return stub;
    }
    @Override public boolean execute(final TextBogus textBogus, final Sentence sentence) {
	if (sentence.is(Action.IGNITE)) {
	    if (textBogus.state.goals.contains(Goal.BURN_TOOLSHED)) {
		textBogus.out.println("The toolshed has been reduced to ashes. You can't set fire to it.");
		return false;
	    }
	    // The goal is recorded before the location check, so the shed counts as burnt even when
	    // the player dies inside it.
	    textBogus.state.goals.add(Goal.BURN_TOOLSHED);

	    if (textBogus.state.currentLocation == this) {
		textBogus.out.println("You set fire to the toolshed. You are impressed by how well it burns. "+
				      "Unfortunately, you forget to exit before it collapses, leaving you buried in a "+
				      "flaming wreckage.");
		textBogus.die();
	    } else {
		textBogus.out.println("You set fire to the toolshed, and it burns to the ground. "+
				      "Another great victory for Bogus! However, the metal locker inside seems "+
				      "completely intact.");
	    }
	    return true;
	} else if (sentence.is(Action.HIT)) {
	    if (textBogus.state.goals.contains(Goal.BURN_TOOLSHED)) {
		textBogus.out.println("You land a solid blow on the pile of ashes. It scatters about and gets in your "+
				      "fur.");
	    } else {
		textBogus.out.println("You deliver three loud knocks on the toolshed door. Nobody answers.");
	    }
	    return false;
	} else if (sentence.is(Action.OPEN) || sentence.is(Action.BREAK)) {
	    // From inside, opening or breaking gets the default handling rather than the padlock logic
	    // below.
	    if (textBogus.state.currentLocation == this)
		return super.execute(textBogus, sentence);

	    // From outside the cases are tried in order: burnt, already broken open, carrying the
	    // CROWBAR, then bare paws. Only the crowbar case changes state, adding
	    // BREAK_OPEN_TOOLSHED.
	    if (textBogus.state.goals.contains(Goal.BURN_TOOLSHED)) {
		textBogus.out.println("There is no need to open the toolshed because it has been burnt to the ground.");
		return false;
	    } else if (textBogus.state.goals.contains(Goal.BREAK_OPEN_TOOLSHED)) {
		textBogus.out.println("You cannot open the toolshed. It is already open.");
		return false;
	    } else if (textBogus.state.inventory.contains(Item.CROWBAR)) {
		textBogus.out.println(new StringBuilder("You break open the toolshed using the ")
				      .append(Item.CROWBAR.name.toUpperCase())
				      .append(". You feel really good about your achievement.")
				      .toString());
		textBogus.state.goals.add(Goal.BREAK_OPEN_TOOLSHED);
		return true;
	    } else {
		if (sentence.is(Action.OPEN))
		    textBogus.out.println("The toolshed is locked with a padlock. You can't open it.");
		else
		    textBogus.out.println("You attempt to break open the toolshed with your bare paws. It is not effective.");
		return false;
	    }
	}
	return super.execute(textBogus, sentence);
    }
    @Override public String getInaccessibleStatus(final State s) {
	// Returns null once the shed is burnt or broken open, otherwise a padlock message that starts
	// in lower case.
	if (s.goals.contains(Goal.BURN_TOOLSHED) || s.goals.contains(Goal.BREAK_OPEN_TOOLSHED))
	    return null;
	else
	    return "it is locked with a padlock.";
    }
}
