/*
 * Two-state DragBtn: input 1 means true, anything else false. Changes apply live, and a release
 * still over the button sets state 0 if contextChangeValue() is true, else 1.
 */
package mini.pet.scene.editor;

import java.awt.Rectangle;

abstract class BooleanBtn extends DragBtn<Boolean>
{
	public BooleanBtn(Rectangle mask, String prefix, Bindable<?> tex)
	{
		super(mask, 2, prefix, tex);
	}

	@Override
	protected final Boolean valueOf(int input)
	{
		if(input == 1)
			return true;
		return false;
	}

	@Override
	public void begin()
	{
		;
	}

	@Override
	protected boolean liveUpdate()
	{
		return true;
	}

	@Override
	public final void end(boolean stillMoused)
	{
		if(stillMoused)
			setAtAndDisplay(contextChangeValue() ? 0 : 1);
	}
}
