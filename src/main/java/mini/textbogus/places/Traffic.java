/*
 * A deadly road. The first look records LOOK_AT_TRAFFIC and shows Borgus, and later looks give the
 * warning instead. Walking in prints a message and kills the player. getLocationText reuses the
 * external description, so it also counts as a look.
 */
package mini.textbogus.places;

import mini.textbogus.Goal;
import mini.textbogus.Place;
import mini.textbogus.State;
import mini.textbogus.TextBogus;

public class Traffic extends Place {
    public Traffic() {
	super("Traffic", "Cars");
    }
    @Override public String getExternalDescription(final State s) {
	if (s.goals.contains(Goal.LOOK_AT_TRAFFIC))
	    return "A dense stream of road vehicles. Walking into it would mean nothing but death.";

	// Setting the goal here makes the Borgus scene a one-time text.
	s.goals.add(Goal.LOOK_AT_TRAFFIC);
	return "A highly trafficked road. You see Borgus driving one of the trucks. He spots you and flips you off.";
    }
    @Override public void integrate(TextBogus textBogus) {
	textBogus.out.println("You wander into the traffic and get hit by a truck. Nobody is happy with this.");
	textBogus.die();
    }
    @Override public String getLocationText(final State s) { return getExternalDescription(s); }
}
