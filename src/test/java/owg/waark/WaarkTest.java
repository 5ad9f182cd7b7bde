package owg.waark;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Test;

import owg.util.euclidian.Compass;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.waark.geom.WRectangle;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WButton;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;

public class WaarkTest
{
	/** Every character 5 wide, lines 8 high. */
	static class FixedFont implements GLFont
	{
		ColorProducer color;
		public float getLineWidth(CharSequence s) { return 5 * s.length(); }
		public float getUnseparatedLineHeight() { return 7; }
		public float getLineSeparation() { return 1; }
		public float getCharWidth(char c) { return 5; }
		public int getSize() { return 8; }
		public void setColorProducer(ColorProducer c) { color = c; }
		public ColorProducer getColorProducer() { return color; }
		public void setOffsetProducer(OffsetProducer o) { }
		public void render(EGL<?> egl, String s, float x, float y, Compass o) { }
		public void render(EGL<?> egl, CharSequence[] t, float x, float y, Compass o) { }
	}
	
	final JPanel awt = new JPanel();
	
	void mouse(WFrameManager m, int id, int x, int y)
	{
		int mods = id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		m.processAWTMouseEvent(new MouseEvent(awt, id, 0, mods, x, y, 1, false, button));
	}
	
	@Test
	public void buttonClickReachesListenerThroughLayout()
	{
		// As the tutorial dialog of mini.excavate is built: a stretched label over a centered button.
		WFrameManager m = new WFrameManager(288, 162);
		// The AWT component is twice the canvas size.
		m.setAWTMouseDimensionConversion(() -> new Rectangle(0, 0, 576, 324), () -> new Rectangle(0, 0, 288, 162));
		FixedFont font = new FixedFont();
		WFrame f = new WFrame(m, "Tutorial", font, 13, 3);
		WPanel p = new WPanel(m);
		WVerticalLayout l = new WVerticalLayout(p);
		l.alignment = Compass.CENTER;
		l.border = 3;
		l.axisPadding = 3;
		l.cStretch[0] = 1;
		l.cStretch[1] = 1;
		p.add(new WLabel(m, font, "Your house is in ruins!"));
		int[] clicks = {0};
		WButton btn = new WButton(m, font, null, "  OK  ");
		btn.actionListeners.add(a -> clicks[0]++);
		l.cStretch[0] = 0;
		l.cStretch[1] = 0;
		p.add(btn);
		f.add(p);
		f.setContentSize(f.getContentPanel().getLayout().getPreferredSize());
		f.center();
		f.show();
		
		// Label 115 + 2 wide; the panel adds a border of 3 on each side: 123. The button, 30 + 2 + 4
		// wide, is centered in it.
		assertEquals(123, p.getWidth());
		WRectangle b = btn.getBoundsInCanvas();
		assertEquals(36, b.width);
		// Frame border 3, layout border 3, then about half the room left beside the button.
		assertEquals(f.getX() + 3 + 3 + (117 - 36) / 2f, b.x, 1);
		
		int cx = (b.x + b.width / 2) * 2, cy = (b.y + b.height / 2) * 2;
		mouse(m, MouseEvent.MOUSE_PRESSED, cx, cy);
		mouse(m, MouseEvent.MOUSE_RELEASED, cx, cy);
		assertEquals(1, clicks[0]);
		
		// Pressed on the button but released off it: no click.
		mouse(m, MouseEvent.MOUSE_PRESSED, cx, cy);
		mouse(m, MouseEvent.MOUSE_DRAGGED, cx, cy - 40);
		mouse(m, MouseEvent.MOUSE_RELEASED, cx, cy - 40);
		assertEquals(1, clicks[0]);
		
		// A click on the label beside the button does nothing; Enter on the focused button clicks it.
		WRectangle label = p.getComponents().get(0).getBoundsInCanvas();
		mouse(m, MouseEvent.MOUSE_PRESSED, (label.x + 2) * 2, (label.y + 2) * 2);
		mouse(m, MouseEvent.MOUSE_RELEASED, (label.x + 2) * 2, (label.y + 2) * 2);
		assertEquals(1, clicks[0]);
		btn.focus();
		m.processAWTKeyEvent(new KeyEvent(awt, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(2, clicks[0]);
		
		// Once the frame is closed, nothing reaches the button.
		f.close();
		mouse(m, MouseEvent.MOUSE_PRESSED, cx, cy);
		mouse(m, MouseEvent.MOUSE_RELEASED, cx, cy);
		assertEquals(2, clicks[0]);
	}
}
