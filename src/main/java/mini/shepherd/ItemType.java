/*
 * Catalogs item kinds, each with a display name, an icon built from a subimage and color, and a
 * model looked up from Shepherd.me. getAllModels resolves the models and clearModels drops them,
 * so rendering needs getAllModels first or model is null. The poop kinds share one model and are
 * tinted by their color before drawing. getPoop and getItem map a color back to a kind.
 */
package mini.shepherd;

import bogus.core.BogusCore;

import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

public enum ItemType {
	MANGO(() -> Shepherd.me.MANGO, "Orange Fruit", 0, Shepherd.ORANGE),
	BLUEFRUIT(() -> Shepherd.me.BLUEFRUIT, "Blue Fruit", 1, Shepherd.BLUE),
	PINKFRUIT(() -> Shepherd.me.PINKFRUIT, "Pink Fruit", 2, Shepherd.PINK),
	ORANGEPOOP(() -> Shepherd.me.POOP, "Orange Poop", 3, Shepherd.ORANGE, true),
	BLUEPOOP(() -> Shepherd.me.POOP, "Blue Poop", 3, Shepherd.BLUE, true),
	PINKPOOP(() -> Shepherd.me.POOP, "Pink Poop", 3, Shepherd.PINK, true),
	GREENPOOP(() -> Shepherd.me.POOP, "Green Poop", 3, Shepherd.GREEN, true),
	WEAPON(() -> Shepherd.me.SWORD, "Weapon", 6, Shepherd.BLOOD);

	/**
	 * The lookup is deferred until getAllModels runs.
	 */
	private final ModelGetter modelGetter;
	private ObjModel model;
	private final Icon icon;
	private final String name;
	/**
	 * True only for the poop kinds, whose shared model is tinted per kind.
	 */
	private final boolean colorize;

	public static void getAllModels() {
		for (ItemType type : values()) {
			type.model = type.modelGetter.getModel();
		}
	}

	public static void clearModels() {
		for (ItemType type : values()) {
			type.model = null;
		}
	}

	ItemType(ModelGetter model, String name, int subimage, ColorF color) {
		this(model, name, subimage, color, false);
	}

	ItemType(ModelGetter model, String name, int subimage, ColorF color, boolean colorize) {
		this.modelGetter = model;
		this.name = name;
		this.icon = new Icon(subimage, color);
		this.colorize = colorize;
	}

	public Icon getIcon() {
		return icon;
	}

	public ColorF getColor() {
		return icon.getColor();
	}

	public String getName() {
		return name;
	}

	public Item instantiate(double x, double y) {
		return new Item(this, x, y);
	}

	public Item instantiate(double x, double y, double z) {
		return new Item(this, x, y, z);
	}

	public Item instantiateNoMovement(double x, double y) {
		return noMovement(instantiate(x, y));
	}
	public Item instantiateNoMovement(double x, double y, double z) {
		return noMovement(instantiate(x, y, z));
	}

	private Item noMovement(Item i) {
		// Stops the item from moving from the first step.
		i.iWillNotMove = true;
		return i;
	}

	/**
	 * With this matrix stack the last rotation applies to the model first: spin about z, then tilt
	 * about y, then scale, then move to the position.
	 */
	public void render(double x, double y, double z, float zRot, float scale, float xRot) {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, z);
		BogusCore.egl.modelviewMatrix().scalef(scale, scale, scale);
		BogusCore.egl.modelviewMatrix().rotatef(xRot, 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(zRot, 0, 0, 1);
		renderModel();
		BogusCore.egl.modelviewMatrix().pop();
	}

	public void render(double x, double y, double z, float zRot, float scale) {
		render(x, y, z, zRot, scale, 0f);
	}

	public void renderModel() {
		// Tinting happens right before each draw because the poop kinds share one model.
		if (this.colorize) Shepherd.colorize(model, getColor());
		model.render();
	}

	public static ItemType getPoop(ColorF color) {
		// Colors compare by reference, so any ColorF other than the shared constants maps to green
		// poop here and to WEAPON in getItem.
		if (color == Shepherd.ORANGE) return ORANGEPOOP;
		else if (color == Shepherd.BLUE) return BLUEPOOP;
		else if (color == Shepherd.PINK) return PINKPOOP;
		return GREENPOOP;
	}

	public static ItemType getItem(ColorF color) {
		if (color == Shepherd.ORANGE) return MANGO;
		else if (color == Shepherd.BLUE) return BLUEFRUIT;
		else if (color == Shepherd.PINK) return PINKFRUIT;
		return WEAPON;
	}

	interface ModelGetter {
		ObjModel getModel();
	}
}
