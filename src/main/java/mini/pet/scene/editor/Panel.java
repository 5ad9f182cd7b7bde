package mini.pet.scene.editor;

import bogus.core.BogusCore;

import graphics.Shape;

import java.awt.Point;
import java.awt.Rectangle;

import mini.owg.MinEntity;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

/**
 * A titled group of buttons on a dark box around them. While the panel is disabled, none of its
 * buttons can be used and they are drawn greyed out.
 */
class Panel extends MinEntity
{
	/** Where the title goes: above the box, or along its right edge, reading downwards. */
	enum HeaderStyle
	{
		TOP, RIGHT
	}

	private static final int PADDING = 4;
	private static final ColorF BOX = new ColorF(0, 0, 0, 0.5f);

	private final String header;
	private final HeaderStyle style;
	private final Btn[] btns;
	private final Rectangle bounds;

	/** @param header the title, or null for none */
	public Panel(String header, HeaderStyle style, Btn... btns)
	{
		super(new V2D());
		this.header = header;
		this.style = style;
		this.btns = btns;
		// The first button seeds the bounds, so a panel needs at least one button; an empty list
		// throws.
		Rectangle r = new Rectangle(btns[0].mask);
		for (Btn b : btns)
			r.add(b.mask);
		// The union of all button masks plus PADDING on every side; a 100 by 20 union gives a 108
		// by 28 box.
		r.grow(PADDING, PADDING);
		this.bounds = r;
	}

	/** The buttons of first, then the others. */
	public Panel(String header, HeaderStyle style, Btn[] first, Btn... rest)
	{
		// The result holds the buttons of first, then rest, in that order.
		this(header, style, concat(first, rest));
	}

	private static Btn[] concat(Btn[] a, Btn[] b)
	{
		Btn[] r = new Btn[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Subclasses override this to disable the whole panel; the base panel is always usable.
	 */
	protected boolean enabled()
	{
		return true;
	}

	/**
	 * Fires the shortcuts typed in this step and finds the usable button under the mouse; a null
	 * mouse finds none. A button found while the left button is down is pressed.
	 */
	Btn updateState(Point mouse, boolean leftPressed)
	{
		if (!enabled())
			return null;
		Btn found = null;
		for (Btn b : btns)
		{
			if (!b.enabled())
				continue;
			// A typed shortcut fires begin and end in the same step, like a whole click, wherever
			// the mouse is.
			if (b.shortcutTyped())
			{
				b.begin();
				b.end(true);
			}
			// Where masks overlap, the first usable button in array order wins.
			if (found == null && mouse != null && b.mask.contains(mouse))
				found = b;
		}
		if (found != null && leftPressed)
			found.begin();
		return found;
	}

	@Override
	public void step()
	{
		super.step();
		for (Btn b : btns)
			b.step();
	}

	@Override
	public void render()
	{
		boolean enabled = enabled();
		BogusCore.egl.setColor(BOX);
		Shape.drawRectangle(bounds);
		if (header != null)
		{
			BogusCore.egl.setColor(enabled ? ColorF.WHITE : ColorF.LTGRAY);
			if (style == HeaderStyle.RIGHT)
			{
				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
					mv.translatef(bounds.x + bounds.width + 1, bounds.y, 0);
					// A quarter turn makes the title run down the right edge, one pixel outside
					// the box, starting at the top.
					mv.rotatef((float) Math.PI / 2f, 0, 0, 1);
					Btn.font().render(BogusCore.egl, header, 0, 0, Compass.SOUTHWEST);
				mv.pop();
			}
			else
				Btn.font().render(BogusCore.egl, header, bounds.x, bounds.y, Compass.SOUTHWEST);
		}
		// With no workspace, no button is drawn as hovered or pressed.
		Workspace w = Editor.instance(Editor.class).workspace;
		for (Btn b : btns)
			b.render(enabled && b.enabled(), w != null && w.moused == b, w != null && w.pressed == b);
	}
}
