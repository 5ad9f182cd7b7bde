/*
 * Lists the advertising briefs the game can assign. Each constant bundles a client name, a
 * description, buzzwords, tags to use, tags to avoid and an optional restriction.
 * FontDrawing.getWorth scores text against the buzzwords, tags and client name, and JobInfo draws
 * the same fields as the briefing panel.
 */
package mini.ads;

public enum Job {
	/**
	 * The arguments are, in order: client name, description, buzzwords, good tags, bad tags and
	 * restriction. A null restriction means JobInfo shows no restriction line.
	 */
	MEAT_BARN("Meat Barn & Co.", "Meat Barn & Co. is launching an advertising campaign for its new line of plant-based meats: BigMeats, meats ranging from 13 to 15 inches in length. It is of utmost importance that consumers understand the remarkable size of these meats.",
		new String[] {"Big", "Huge", "These meats are big", "BigMeats", "Welcome to the MeatZone", "13 to 15 inches guaranteed"},	new Tag[] {Tag.FANCY, Tag.TRASHY}, new Tag[] {Tag.CUTE, Tag.WORMS}, null),
	WORM_DISCO("Worm Disco Bar and Grill", "Worm Disco Bar and Grill is advertising its nightly Worm Diskaraoke events. In an effort to encourage attendance, one free Worm Cup is given to every karaoke singer.",
		new String[] {"Worm Diskaraoke", "Come on down", "Free Worm Cup", "Singing in the Worms"}, new Tag[] {Tag.FANCY, Tag.TRASHY, Tag.WORMS}, new Tag[] {Tag.CUTE}, null),
	PIZZA_CORP("Pizza Corp", "Pizza Corp is advertising its new Dirt Flakes topping. These Dirt Flakes are guaranteed absolutely worm-free! In addition, Pizza Corp would like it to be known that the topping costs only 99 cents.",
		new String[] {"New Topping", "It's real dirt!", "Dirt Flakes", "Worm-Free Dirt Flakes", "$.99", "1-800-EAT-DIRT", "All Natural"}, new Tag[] {Tag.TRASHY, Tag.FANCY}, new Tag[] {Tag.CUTE, Tag.WORMS}, Restriction.MINIMALISM),
	EGGWORLD_LTD("EggWorld Ltd.", "EggWorld Ltd. is looking to get the word out about its new food product: Eggs. They are small white ellipsoids with a thin, hard outer shell. Inside of the Egg there is slime and an edible yellow blob. EggWorld is currently running a promotion where certain Eggs may contain a bird embryo instead of the usual filling.",
		new String[] {"Egg", "Eggtastic", "Egglicious", "How about an Egg?", "Eggs: They're back", "Befriend the Egg"}, new Tag[] {Tag.SIMPLE, Tag.CUTE, Tag.FANCY}, new Tag[] {Tag.WORMS, Tag.TRASHY}, Restriction.MINIMALISM),
	BORGUS("BorgusCom", "BorgusCom is making the bold statement that its CEO, Borgus, is not only disgusting and terrible scum but a worm fanatic.",
		new String[] {"Moron", "Shit-butt", "Asshole", "Butt-ass", "Scum", "Scummy scum", "Borgus McScummer", "Scandal", "Worm Lover"}, new Tag[] {Tag.TRASHY, Tag.FANCY, Tag.WORMS}, new Tag[] {Tag.CUTE}, Restriction.MAXIMALISM),
	/**
	 * WORMS is listed here as both a good and a bad tag, so in getWorth a WORMS drawing gains 1.95
	 * and loses 1, a net of 0.95.
	 */
	FIGHT("AHHHH!!!", "Borgus has entered the Computer Zone! He must be slain! Delete! Delete! Delete!", new String[] {"ja", "ren", "fa"}, new Tag[] {Tag.WORMS}, new Tag[] {Tag.WORMS}, null);
	
	public final String company, description;
	/**
	 * Buzzwords are matched case-insensitively as substrings of a drawing's text, so a short
	 * buzzword can match inside a longer word.
	 */
	public final String[] buzzword;
	/**
	 * The buzzword, good and bad arrays must each hold at least one entry, because JobInfo.compile
	 * reads the last element unconditionally.
	 */
	public final Tag[] good, bad;
	public final Restriction restriction;
	
	private Job(String company, String description, String[] buzzword, Tag[] good, Tag[] bad, Restriction restriction) {
		this.company = company;
		this.description = description;
		this.buzzword = buzzword;
		this.good = good;
		this.bad = bad;
		this.restriction = restriction;
	}
}
