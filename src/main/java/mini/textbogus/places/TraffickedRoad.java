/*
 * A road between Traffic to the west and GrassyField to the east. init puts the SIGN among its
 * things unless the inventory already holds it. The location text says "You are at" when the last
 * location was this road and "You arrive at" otherwise.
 */
package mini.textbogus.places;

import mini.textbogus.Item;
import mini.textbogus.Place;
import mini.textbogus.State;
import mini.textbogus.TextBogus;

public class TraffickedRoad extends Place {
    public TraffickedRoad() {
	super("Highly Trafficked Road", "Road");

	west = Traffic.class;
	east = GrassyField.class;
    }
    @Override public void init(final TextBogus textBogus) {
	if (!textBogus.state.inventory.contains(Item.SIGN))
	    things.add(Item.SIGN);
    }
    @Override public String getDescription(final State s) {
	return "A highly trafficked road. There is a steady stream of cars driving by.";
    }
    @Override public String getLocationText(final State s) {
	String stub;
	if (s.lastLocation == this)
	    stub = "You are at ";
	else
	    stub = "You arrive at ";
	return stub +
	       "the highly trafficked road. You suspect this place and everything in it "+
	       "is completely inconsequential.";
    }
}
