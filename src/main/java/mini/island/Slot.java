package mini.island;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D.Double;

import mini.owg.MinEntity;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Slot extends MinEntity implements Holder, Clickable {

	/**
	 * Side length of the square slot, used for the hit box, the centring and the item scale.
	 */
	public static final int SIZE = 55;
	private final Double mask;
	private final V2D heldPos;
	private Item held;
	private final Inventory mom;

	public Slot(Inventory mom, InstanceList list, V2D pos) {
		super(list, pos);

		this.mom = mom;
		this.mask = new Double(pos.x(), pos.y(), SIZE, SIZE);
		// Centre of the slot, where the held item is drawn; a slot at (10,10) draws its item at
		// (37.5,37.5).
		this.heldPos = new V2D(pos.x() + (double) SIZE / 2, pos.y() + (double) SIZE / 2);
	}

	@Override
	public Double getMask() {
		return this.mask;
	}

	private boolean moused = false;
	private boolean preMoused = false;

	@Override
	public void step() {
		// Keeps the last frame's hover state and clears the current one, so that mousedEvent must
		// set it again on each hovered frame.
		this.preMoused = this.moused;
		this.moused = false;
	}

	private float heldScale = 0;

	@Override
	public void render() {
		MatrixStack mv = null;

		// When hovered, the slot draws a blue backing and then lifts its face and item by 8 units;
		// the pop below is guarded by the same flag, so the push and pop stay paired.
		if (this.moused) {
			new Rect(ColorF.BOGUSBLUE, mask).render();
			mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.translated(0, -8, 0);
		}

		new Rect(Island.YELLOW, this.mask).render();

		BogusCore.egl.setColor(ColorF.WHITE);
		if (this.held != null) held.render(this.heldPos.x(), this.heldPos.y(), this.heldScale, this.heldScale, 0);

		if (this.moused) mv.pop();
	}

	@Override
	public void mousedEvent() {
		// Plays the click only on the first hovered frame, not on every frame while hovered.
		if (!this.preMoused) Sound.playPitched("click");
		this.moused = true;
		if (this.held != null) this.mom.setHeaderText(this.held.name);
	}

	@Override
	public void addItemImpl(Item i) {
		this.held = i;
		// The scale fits the item to the slot size.
		this.heldScale = this.held.getScale(SIZE);
	}

	@Override
	public void removeItem() {
		this.held = null;
	}

	@Override
	public Item getItem() {
		return this.held;
	}

	@Override
	public boolean willReceiveItem(Holder source, Item i) {
		// A slot takes an item only when it is empty.
		if (this.held == null) return true;
		return false;
	}

	@Override
	public Item receiveItem(Holder source, Item i) {
		// Returns the item that was in the slot before, so a caller can swap contents.
		Item previous = this.getItem();
		this.addItem(i);
		return previous;
	}

	@Override
	public void clickedEvent(Mouse m) {
	}
}
