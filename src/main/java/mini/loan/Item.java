/*
 * Purchasable items, declared in ascending order of value; percentByHour is the factor Itemized
 * applies once per elapsed hour. getRationalPurchase walks this order to find an item near a
 * savings amount, and getSpritemap loads one sprite per item, keyed by constant name, in
 * declaration order.
 */
package mini.loan;

import fenlanix.deprecated.Sprite;

import java.util.LinkedHashMap;

import owg.util.Calc;

public enum Item {
	ICE_CREAM("Ice Cream", 10, 0.1f),
	ICE_CREAM_CONE("Ice Cream Cone", 12, 0.1f),
	FROZEN_YOGURT("Frozen Yogurt", 14, 0.1f),
	ICE_CREAM_SPOON1("Ice Cream Spoon\n(Bronze)", 15, 0.75f),
	ICE_CREAM_SPOON2("Ice Cream Spoon\n(Silver)", 16, 0.8f),
	ICE_CREAM_SCOOPER("Ice Cream Scooper", 17, 0.85f),
	ICE_CREAM_SPOON3("Ice Cream Spoon\n(Gold)", 18, 0.85f),
	ICE_CREAM_TSHIRT("Ice Cream T-Shirt", 19, 0.8f),
	ICE_CREAM_SPOON4("Ice Cream Spoon\n(Diamond)", 20, 0.95f),
	ICE_CREAM_CAKE("Ice Cream Cake", 22, 0.2f),
	ICE_CREAM_MAKER1("Ice Cream Maker", 50, 0.85f),
	ICE_CREAM_MAKER2("Ice Cream Maker+", 95, 0.925f),
	FREEZER1("Small Freezer", 200, 0.8f),
	FREEZER2("Medium Freezer", 500, 0.9f),
	FREEZER3("Large Freezer", 750, 0.95f),
	ICE_CREAM_TRUCK1("Ice Cream Truck '96", 1000, 0.8f),
	ICE_CREAM_TRUCK2("Ice Cream Truck '01", 1750, 0.9f),
	ICE_CREAM_TRUCK3("Ice Cream Truck '10", 2000, 0.95f)
	;
	
	public final float value;
	public final float percentByHour;
	public final String name;

	Item(String name, float value, float percentByHour) {
		this.name = name;
		this.value = value;
		this.percentByHour = percentByHour;
	}

	public static final Item[] values = values();

	/**
	 * Starts at an index from Calc.random, steps down while items cost more than savings and up
	 * while they are affordable. After stepping down onto an affordable item, it passes that item
	 * and the next dearer one to Calc.choose. At either end it returns the end item. Example:
	 * savings of 16 starting at index 0 climbs to the Scooper (17), steps back to the Silver Spoon
	 * (16), and then chooses between the two.
	 */
	public static Item getRationalPurchase(double savings) {
		int at = (int) Calc.random(values.length);
		boolean lastWasGreater = false;

		Item item = ICE_CREAM, previous = ICE_CREAM;

		while (true) {
			item = values[at];

			if (item.value > savings) {
				lastWasGreater = true;

				if (at > 0)
					at--;
				else
					return item;
			} else {
				if (lastWasGreater)
					return Calc.choose(new Item[] { previous, item });
				else {
					if (at < values.length - 1)
						at++;
					else
						return item;
				}
			}

			previous = item;
		}
	}

	public static LinkedHashMap<Item, Sprite> getSpritemap() {
		LinkedHashMap<Item, Sprite> h = new LinkedHashMap<>();
		for (Item item : values())
			h.put(item, new Sprite(item.name()));
		return h;
	}
}
