/*
 * Kinds of edit a property can request. Each has the label shown on its control and a tooltip. An
 * empty tooltip, given by the one-argument constructor, makes ButtonProperty show none.
 */
package mini.ads;

public enum ChangeType {
	POSITION("Position"),
	ROTATION("Angle"),
	SCALE("This shouldnt be seen"),
	X_SCALE("X-Scale"),
	Y_SCALE("Y-Scale"),
	BIG_SCALE("Scale"),
	COLOR("Color"),
	ALPHA("Opacity"),
	DELETE("Delete",
			"Shortcut: X or Del"),
	COPY("Copy",
			"Shortcut: Ctrl + C\nPaste: Ctrl + V"),
	FORWARD("Bring Forward"),
	BACKWARD("Send Backward"),
	FRONT("Bring to Front"),
	BACK("Send to Back"),
	FONT_SIZE("Font Size"),
	STRING("Contents");
	
	public final String name;
	public final String tooltip;
	
	private ChangeType(String name) {
		this(name, "");
	}
	
	private ChangeType(String name, String tooltip) {
		this.name = name;
		this.tooltip = tooltip;
	}
	
}
