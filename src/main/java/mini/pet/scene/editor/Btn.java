package mini.pet.scene.editor;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

/**
 * A clickable area of the editor showing a texture and/or a text. A press calls {@link #begin()},
 * and the release calls {@link #end(boolean)} with whether the mouse is still over the mask. A
 * keyboard shortcut does both at once.
 */
abstract class Btn
{
	protected final Rectangle mask;
	private String text;
	private Bindable<?> tex;
	/**
	 * Null when the button has no shortcut.
	 */
	private int[] shortcut;

	public Btn(Rectangle mask, String text, Bindable<?> tex)
	{
		this.mask = mask;
		this.text = text;
		this.tex = tex;
	}

	/** Replaces what the button shows; null shows nothing. */
	public void updateDisplay(String text, Bindable<?> tex)
	{
		this.text = text;
		this.tex = tex;
	}

	/** Called when the button is pressed. */
	public void begin()
	{
	}

	/** Called when the button is released, or after begin when its shortcut is typed. */
	public abstract void end(boolean isMoused);

	boolean enabled()
	{
		return true;
	}

	/** Called every step by the panel holding the button. */
	void step()
	{
	}

	/** The description of the button, or null for none. */
	protected String tooltip2()
	{
		return null;
	}

	/** The description followed by the shortcut, e.g. "Undo (Ctrl+Z)". */
	public String tooltip()
	{
		String t = tooltip2();
		if (t == null || shortcut == null)
			return t;
		StringBuilder sb = new StringBuilder(t).append(" (");
		for (int i = 0; i < shortcut.length; i++)
		{
			if (i > 0)
				sb.append('+');
			// KeyEvent.getKeyText gives the key names of the platform's locale.
			sb.append(KeyEvent.getKeyText(shortcut[i]));
		}
		return sb.append(')').toString();
	}

	/** The keys must be held together, the last one pressed last, e.g. VK_CONTROL, VK_Z. */
	public void setShortcut(int... keys)
	{
		// At least one key is needed, because shortcutTyped reads the last one.
		this.shortcut = keys;
	}

	/**
	 * Whether the shortcut was typed in this step. Control must be held exactly when the shortcut
	 * names it, so control Z does not also fire a shortcut on Z alone.
	 */
	boolean shortcutTyped()
	{
		if (shortcut == null)
			return false;
		boolean control = false;
		// Every key but the last must be held. The last must have been pressed in this very step.
		for (int i = 0; i < shortcut.length - 1; i++)
		{
			if (!Input.checkKey(shortcut[i]))
				return false;
			control |= shortcut[i] == KeyEvent.VK_CONTROL;
		}
		// Only Control is checked this way; Shift or Alt held as well does not stop the shortcut.
		return Input.checkFrameKey(shortcut[shortcut.length - 1]) && control == Input.checkKey(KeyEvent.VK_CONTROL);
	}

	/** Draws over the screen before the button itself, in screen coordinates. */
	public void preRender()
	{
	}

	/** Draws over the button, with the unit square mapped onto the mask. */
	public void render3()
	{
	}

	/** The font of the editor's texts. */
	static TTFFontRenderer font()
	{
		return Editor.instance(Editor.class).font;
	}

	void render(boolean enabled, boolean moused, boolean pressed)
	{
		// Previews may read state that only exists while the button is usable.
		if (enabled)
			preRender();
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
			mv.translatef(mask.x, mask.y, 0);
			mv.scalef(mask.width, mask.height, 1);
			if (tex != null)
			{
				// Gray when disabled and light gray while pressed.
				BogusCore.egl.setColor(!enabled ? ColorF.GRAY : pressed ? ColorF.LTGRAY : ColorF.WHITE);
				tex.bind();
				MatrixStack t = BogusCore.egl.textureMatrix();
				t.push();
					t.scalef(tex.xMult(), tex.yMult(), 1);
					BogusCore.egl.nwSquare.render();
				t.pop();
				// Disabled before render3, so the overlay draws without the button's texture.
				BogusCore.egl.disableTexture();
			}
			BogusCore.egl.setColor(ColorF.WHITE);
			render3();
		mv.pop();
		// Disabled again after the pop, so the text and outline start without a texture.
		BogusCore.egl.disableTexture();
		if (text != null)
		{
			BogusCore.egl.setColor(enabled ? ColorF.WHITE : ColorF.LTGRAY);
			// The text sits 2 pixels from the left edge, centred vertically.
			font().render(BogusCore.egl, text, mask.x + 2, (float) mask.getCenterY(), Compass.WEST);
		}
		if (enabled && (moused || pressed))
		{
			BogusCore.egl.setColor(pressed ? ColorF.YELLOW : ColorF.WHITE);
			Shape.drawRectangle(false, mask.x, mask.y, mask.width, mask.height);
		}
		// Leaves the color white for whatever draws next.
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
