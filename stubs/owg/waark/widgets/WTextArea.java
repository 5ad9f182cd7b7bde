// Replaces the waark widget library's text field (owg.waark.widgets.WTextArea): editable text, one line or several, typed into while it has the focus; its edit listeners hear of every change.
package owg.waark.widgets;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.waark.WFrameManager;
import owg.waark.WSkin;
import owg.waark.dataevent.WActionEvent;
import owg.waark.dataevent.WActionListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;

public class WTextArea extends WComponent
{
	static final int PAD = 2;
	
	public final List<WActionListener> editListeners = new ArrayList<>();
	
	private final GLFont font;
	private final StringBuilder text;
	/** Text whose size the field asks for, or null to fit the text it was made with. */
	private final String sizeTemplate;
	private boolean multiline = true;
	
	public WTextArea(WFrameManager manager, GLFont font, String text, String sizeTemplate)
	{
		super(manager);
		this.font = font != null ? font : manager.getSkin().defaultFont;
		this.text = new StringBuilder(text);
		this.sizeTemplate = sizeTemplate != null ? sizeTemplate : text;
	}
	
	public String getText()
	{
		return text.toString();
	}
	
	public void setMultiline(boolean multiline)
	{
		this.multiline = multiline;
	}
	
	@Override
	public boolean canFocus()
	{
		return isEnabled();
	}
	
	@Override
	public void mouse(WMouseEvent e)
	{
		if (e.type == WMouseEvent.Type.PRESS)
			focus();
	}
	
	@Override
	public void key(KeyEvent e)
	{
		if (e.getID() != KeyEvent.KEY_TYPED || !isEnabled())
			return;
		char c = e.getKeyChar();
		if (c == '\b')
		{
			if (text.length() == 0)
				return;
			text.setLength(text.length() - 1);
		}
		else if (c == '\n' || c == '\r')
		{
			if (!multiline)
				return;
			text.append('\n');
		}
		else if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c))
			text.append(c);
		else
			return;
		WActionEvent ev = new WActionEvent(this);
		for (WActionListener l : editListeners.toArray(new WActionListener[0]))
			l.actionPerformed(ev);
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		String s = multiline ? sizeTemplate : sizeTemplate.replace('\n', ' ');
		int w = (int) Math.ceil(Math.max(font.getStringWidth(s), font.getCharWidth('M') * 4));
		int h = (int) Math.ceil(font.getStringHeight(multiline ? Math.max(1, s.split("\n", -1).length) : 1));
		return new WCoordinate(w + 2 * PAD, h + 2 * PAD);
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
		WSkin skin = manager.getSkin();
		fill(egl, skin.buttonShadow, bds.x, bds.y, bds.width, bds.height);
		fill(egl, isEnabled() ? skin.enabledWindow : skin.disabledWindow, bds.x + 1, bds.y + 1, bds.width - 2, bds.height - 2);
		String[] lines = text.toString().split("\n", -1);
		font.setColor(isEnabled() ? skin.controlText : skin.disabledText);
		font.render(egl, lines, bds.x + PAD, bds.y + PAD, Compass.NORTHWEST);
		if (hasFocus())
		{
			float cx = bds.x + PAD + font.getLineWidth(lines[lines.length - 1]);
			float cy = bds.y + PAD + (lines.length - 1) * font.getLineHeight();
			fill(egl, skin.controlText, cx, cy, 1, font.getUnseparatedLineHeight());
		}
	}
}
