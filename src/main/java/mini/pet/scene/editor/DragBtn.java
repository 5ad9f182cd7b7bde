package mini.pet.scene.editor;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import java.awt.Rectangle;

import owg.util.opengl.ColorF;

/**
 * A slider over a range of positions 0 .. increments - 1, each standing for the value
 * valueOf(position). Dragging moves the position by the mouse's horizontal travel since the press,
 * the width of the mask covering the whole range once, e.g. 32 pixels on a 128 wide mask with 8
 * positions move 2 positions. The value is piped to its target while dragging when liveUpdate()
 * is true, otherwise once on release. The label reads prefix + value.
 *
 * The shown value comes from contextChangeValue(), read again by forceValue() whenever the target
 * may have changed from outside.
 */
abstract class DragBtn<T> extends Btn
{
	protected int increments;
	private final String prefix;
	private final Bindable<?> tex;

	/** valueOf of each position, made on demand. */
	private Object[] mapping = new Object[0];
	/**
	 * False forces the mapping to be rebuilt on the next mapped() call.
	 */
	private boolean mappingValid = false;

	private int at = 0;
	private T value;
	private boolean known = false;

	private boolean dragging = false;
	private int startMouse, startAt;

	public DragBtn(Rectangle mask, int increments, String prefix, Bindable<?> tex)
	{
		// The prefix alone is shown until a value is known.
		super(mask, prefix, tex);
		this.increments = increments;
		this.prefix = prefix;
		this.tex = tex;
	}

	/** The value shown at a position. */
	protected abstract T valueOf(int input);

	/** Stores a value chosen by the user in its target. */
	protected abstract void pipeValue(T value);

	/** The target's current value. */
	protected abstract T contextChangeValue();

	/** Whether every position passed while dragging is piped, rather than only the last one. */
	protected boolean liveUpdate()
	{
		return false;
	}

	/**
	 * Whether valueOf may give other values for the same positions over time, so all of them are
	 * made again on each forceValue instead of only those of new positions.
	 */
	protected boolean forceFullMappingRegen()
	{
		return false;
	}

	public void setIncrements(int increments)
	{
		this.increments = increments;
		mappingValid = false;
		// Keeps the position in range; with 0 increments it becomes 0.
		at = Math.max(0, Math.min(at, increments - 1));
	}

	@SuppressWarnings("unchecked")
	private T mapped(int position)
	{
		if (!mappingValid || mapping.length != increments)
		{
			Object[] m = new Object[increments];
			// Existing entries are kept. Growing from 8 to 10 positions calls valueOf only for 8
			// and 9, and shrinking keeps the first entries.
			int keep = forceFullMappingRegen() ? 0 : Math.min(mapping.length, increments);
			System.arraycopy(mapping, 0, m, 0, keep);
			for (int i = keep; i < increments; i++)
				m[i] = valueOf(i);
			mapping = m;
			mappingValid = true;
		}
		// The position must lie in 0 .. increments - 1.
		return (T) mapping[position];
	}

	/**
	 * Reads the target's value and moves the slider to its position. A value at no position is
	 * still shown, with the slider at 0.
	 */
	public void forceValue()
	{
		// contextChangeValue may change the range itself, so it is read first.
		T v = contextChangeValue();
		if (forceFullMappingRegen())
			mappingValid = false;
		int found = 0;
		for (int i = 0; i < increments; i++)
		{
			// A null value never matches, so it leaves the slider at 0.
			if (v != null && v.equals(mapped(i)))
			{
				found = i;
				break;
			}
		}
		at = found;
		show(v);
	}

	private void show(T v)
	{
		value = v;
		known = true;
		updateDisplay(prefix + v, tex);
	}

	/** Moves the slider to a position and pipes its value. */
	protected void setAtAndDisplay(int position)
	{
		at = position;
		T v = mapped(position);
		show(v);
		pipeValue(v);
	}

	@Override
	public void begin()
	{
		// The target is read lazily the first time the button is touched, stepped or drawn.
		if (!known)
			forceValue();
		dragging = true;
		startMouse = Input.mouseX;
		// The drag is measured from here, so only the travel since the press counts.
		startAt = at;
	}

	@Override
	void step()
	{
		if (!known)
			forceValue();
		if (dragging && increments > 0)
		{
			// The floor makes a 1 pixel move to the left already give -1 (floor of -0.0625 on 128
			// pixels with 8 positions). A move to the right needs 16 pixels.
			int moved = (int) Math.floor((Input.mouseX - startMouse) * (double) increments / mask.width);
			int position = Math.max(0, Math.min(startAt + moved, increments - 1));
			if (position != at)
			{
				if (liveUpdate())
					setAtAndDisplay(position);
				else
				{
					at = position;
					// Without live updates the value is only shown here and piped once in end().
					show(mapped(position));
				}
			}
		}
	}

	/** Ends a drag wherever the mouse is released; a drag that moved nothing pipes nothing. */
	@Override
	public void end(boolean stillMoused)
	{
		if (dragging)
		{
			dragging = false;
			// Pipes the value last stored by show().
			if (!liveUpdate() && at != startAt)
				pipeValue(value);
		}
	}

	@Override
	void render(boolean enabled, boolean moused, boolean pressed)
	{
		if (!known)
			forceValue();
		BogusCore.egl.setColor(ColorF.DKGRAY);
		Shape.drawRectangle(mask);
		// The filled part ends at the current position, full at the last one.
		if (increments > 0)
		{
			BogusCore.egl.setColor(enabled ? ColorF.BOGUSBLUE : ColorF.GRAY);
			// The fill is (at + 1) / increments of the width, so position 0 of 8 fills 1/8.
			Shape.drawRectangle(true, mask.x, mask.y, mask.width * (at + 1f) / increments, mask.height);
		}
		super.render(enabled, moused, pressed);
	}
}
