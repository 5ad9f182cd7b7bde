// Replaces the waark widget library's button (owg.waark.widgets.WButton): a raised label that tells its action listeners when it is clicked (pressed and released over it) or when Enter or Space is pressed while it has the focus.
package owg.waark.widgets;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.Tex;
import owg.waark.WSkin;
import owg.waark.WFrameManager;
import owg.waark.dataevent.WActionEvent;
import owg.waark.dataevent.WActionListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;

public class WButton extends WLabel
{
	static final int BEVEL = 2;
	
	public final List<WActionListener> actionListeners = new ArrayList<>();
	
	private boolean pressed, armed;
	
	public WButton(WFrameManager manager, GLFont font, Tex icon, String title)
	{
		super(manager, icon, 1, 1, 2, font, title);
		alignment.set(Compass.CENTER);
	}
	
	@Override
	public boolean canFocus()
	{
		return isEnabled();
	}
	
	public void fireAction()
	{
		WActionEvent e = new WActionEvent(this);
		for (WActionListener l : actionListeners.toArray(new WActionListener[0]))
			l.actionPerformed(e);
	}
	
	@Override
	public void mouse(WMouseEvent e)
	{
		boolean inside = e.x >= 0 && e.y >= 0 && e.x < getWidth() && e.y < getHeight();
		switch (e.type)
		{
			case PRESS:
				pressed = armed = e.button == WMouseEvent.Button.LEFT && isEnabled();
				break;
			case DRAG:
				armed = pressed && inside;
				break;
			case RELEASE:
				boolean click = pressed && inside && isEnabled() && e.button == WMouseEvent.Button.LEFT;
				pressed = armed = false;
				if (click)
					fireAction();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void key(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED && isEnabled() && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE))
			fireAction();
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		WCoordinate c = super.computePreferredSize();
		return new WCoordinate(c.x + 2 * BEVEL, c.y + 2 * BEVEL);
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
		WSkin skin = manager.getSkin();
		boolean down = pressed && armed;
		fill(egl, down ? skin.buttonShadow : skin.buttonHighlight, bds.x, bds.y, bds.width, bds.height);
		fill(egl, down ? skin.buttonHighlight : skin.windowFrame, bds.x + 1, bds.y + 1, bds.width - 1, bds.height - 1);
		fill(egl, skin.buttonFace, bds.x + 1, bds.y + 1, bds.width - 2, bds.height - 2);
		if (hasFocus())
			fill(egl, skin.buttonShadow, bds.x + BEVEL, bds.y + bds.height - BEVEL - 1, bds.width - 2 * BEVEL, 1);
		int shift = down ? 1 : 0;
		super.renderContent(egl, new WRectangle(bds.x + BEVEL + shift, bds.y + BEVEL + shift, bds.width - 2 * BEVEL, bds.height - 2 * BEVEL));
	}
}
