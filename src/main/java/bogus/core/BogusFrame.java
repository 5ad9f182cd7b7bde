/*
 * An undecorated Swing window that draws its own title bar (icon label plus minimize, fullscreen
 * and close buttons) above a caller-supplied content panel, all inside a GridBag root panel.
 * Dragging the title bar moves the window, and dragging within a few pixels of the root panel's
 * edge resizes it. After each move or resize step the resulting bounds are written to
 * Settings.settings.windowedBounds, and setFullscreen reads them back when leaving fullscreen.
 * Fullscreen can be toggled by the button or by a key release that the running minigame reports as
 * its fullscreen key.
 */
package bogus.core;

import bogus.minigame.MinigameBase;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.JFrameFullscreener;
import fenlanix.SystemInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import owg.util.Calc;
import owg.util.awt.cursor.Cursors;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class BogusFrame
extends JFrame
implements MouseMotionListener, MouseListener, ActionListener, WindowListener, KeyListener
{
	/**
	 * Icons are loaded from paths relative to Global.fileRelative once, when the class is first
	 * used.
	 */
	private static final Icon MINIMIZE = new ImageIcon(Global.fileRelative("res/icons/minimize.png").getAbsolutePath());
	private static final Icon FULLSCREEN = new ImageIcon(Global.fileRelative("res/icons/fullscreen.png").getAbsolutePath());
	private static final Icon CLOSE = new ImageIcon(Global.fileRelative("res/icons/close.png").getAbsolutePath());
	private static final Icon BOGUS = new ImageIcon(Global.fileRelative("res/icons/bogus.png").getAbsolutePath());

	// Width of the resize border, in pixels.
	private static final int BORDER = 4;
	/**
	 * Unit steps for the eight resize directions, indexed by resizeDirection; a positive dx or dy
	 * means the right or bottom edge follows the mouse, and a negative one means the left or top
	 * edge does.
	 */
	private static final int[] dx = {1, 1, 0, -1, -1, -1, 0, 1};
	private static final int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};

	/**
	 * The caller's content panel, placed in the root panel's second row under the title bar.
	 */
	public JPanel panel;
	public JPanel rootPanel;
	public JLabel titleBar;
	private Timer mouseExitedDetectorTimer;
	private BogusButton minimizeButton;
	private BogusButton fullscreenButton;
	private BogusButton closeButton;

	/**
	 * Screen-space anchor of the current drag; both drag paths advance it by the distance the
	 * window actually moved.
	 */
	private int lastX, lastY;
	/**
	 * -1 while the pointer is not on a resize border.
	 */
	private int resizeDirection = -1;
	/**
	 * True only during a resize drag, which freezes resizeDirection and the cursor until release.
	 */
	private boolean dragging = false;
	private boolean mouseInRootPanel = false;

	public BogusFrame(JPanel contents, String title)
	{
		super(title);
		
		// Key events come through Input's listener list, not through this frame's own key
		// listeners.
		Input.addKeyListener(this);

		panel = contents;
		setResizable(true);
		setUndecorated(true);

		mouseExitedDetectorTimer = new Timer(100, this);

		addWindowListener(this);
		addMouseListener(this);

		addWindowFocusListener(new WindowAdapter()
		{
			public void windowGainedFocus(WindowEvent e)
			{
				focus(true);
			}
			public void windowLostFocus(WindowEvent e)
			{
				focus(false);
			}
		});

		titleBar = new JLabel(title);
		titleBar.setIcon(BOGUS);
		titleBar.setFont(TTFFontRenderer.getFont("courier new").deriveFont(Font.PLAIN, 12));
		titleBar.addMouseMotionListener(this);
		titleBar.addMouseListener(this);
		titleBar.setOpaque(true);
		// Starts with inactive caption colours until the window focus listener reports focus.
		focus(false);

		minimizeButton = new BogusButton(MINIMIZE);
		minimizeButton.setFocusable(false);
		minimizeButton.setToolTipText("Minimize");
		minimizeButton.addMouseListener(this);
		minimizeButton.addActionListener(this);

		fullscreenButton = new BogusButton(FULLSCREEN);
		fullscreenButton.setFocusable(false);
		fullscreenButton.setToolTipText("Fullscreen (F4)");
		fullscreenButton.addMouseListener(this);
		fullscreenButton.addActionListener(this);

		closeButton = new BogusButton(CLOSE);
		closeButton.setFocusable(false);
		closeButton.setToolTipText("Close");
		closeButton.addMouseListener(this);
		closeButton.addActionListener(this);

		rootPanel = new JPanel();
		rootPanel.addMouseMotionListener(this);
		rootPanel.addMouseListener(this);
		GridBagConstraints c = new GridBagConstraints();
		rootPanel.setLayout(new GridBagLayout());

		c.fill = GridBagConstraints.BOTH;

		c.weightx = 1;
		c.gridy = 0;
		c.weighty = 0;
		// Row 0, column 0: the title bar takes all spare width because weightx is 1, while the
		// buttons in columns 1 to 3 use weightx 0.
		rootPanel.add(titleBar, c);

		c.weightx = 0;
		c.gridx = 1;
		rootPanel.add(minimizeButton, c);
		c.gridx++;
		rootPanel.add(fullscreenButton, c);
		c.gridx++;
		rootPanel.add(closeButton, c);

		// gridx is 3 after the last button, so the content row spans all 4 columns; weighty 1
		// gives it all spare height.
		c.gridwidth = c.gridx+1;
		c.gridx = 0;
		c.weightx = 1;
		c.gridy = 1;
		c.weighty = 1;
		rootPanel.add(panel, c);

		add(rootPanel);

		// isFullscreen is already false here because field initializers run before the constructor
		// body, so the borders and title bar are shown.
		adjustBorders();
	}

	/**
	 * Fullscreen drops both bevel borders and hides the title bar and its buttons; windowed mode
	 * restores them.
	 */
	public void adjustBorders()
	{
		boolean fullscreen = isFullscreen;
		panel.setBorder(fullscreen ? null : new BevelBorder(BevelBorder.LOWERED));
		rootPanel.setBorder(fullscreen ? null : new BevelBorder(BevelBorder.RAISED));
		
		titleBar.setVisible(!fullscreen);
		minimizeButton.setVisible(!fullscreen);
		fullscreenButton.setVisible(!fullscreen);
		closeButton.setVisible(!fullscreen);
	}

	/**
	 * Only the title-bar label changes; the JFrame's own title keeps the value given to the
	 * constructor.
	 */
	public void setTitle(String title)
	{
		titleBar.setText(title);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		Rectangle correctFullBounds = getBounds();
		if(resizeDirection != -1 && dragging)
		{
			Dimension d = BogusCore.me.getMinimumWindowDimension();
			int x = e.getXOnScreen();
			int y = e.getYOnScreen();
			Rectangle oldBounds = (Rectangle) correctFullBounds.clone();
			// A right or bottom edge only changes size; a left or top edge moves the origin and
			// shrinks the size by the same amount.
			if(dx[resizeDirection] > 0) correctFullBounds.width += x-lastX;
			if(dy[resizeDirection] > 0) correctFullBounds.height += y-lastY;
			if(dx[resizeDirection] < 0)
			{
				correctFullBounds.x += x-lastX;
				correctFullBounds.width -= x-lastX;
				// Caps the left edge at the right edge minus the larger of the Swing minimum and
				// the core minimum, so the right edge stays in place when the window hits minimum
				// width.
				if(correctFullBounds.x > getX()+getWidth()-Math.max(getMinimumSize().width, d.width))
					correctFullBounds.x = getX()+getWidth()-Math.max(getMinimumSize().width, d.width);
			}
			if(dy[resizeDirection] < 0)
			{
				correctFullBounds.y += y-lastY;
				correctFullBounds.height -= y-lastY;
				if(correctFullBounds.y > getY()+getHeight()-Math.max(getMinimumSize().height, d.height))
					correctFullBounds.y = getY()+getHeight()-Math.max(getMinimumSize().height, d.height);
			}
			// Floors the size at the core minimum for the right and bottom edges, which have no
			// origin clamp.
			if(correctFullBounds.width < d.width) correctFullBounds.width = d.width;
			if(correctFullBounds.height < d.height) correctFullBounds.height = d.height;
			setBounds(correctFullBounds);
			Settings.settings.windowedBounds = getWindowedBounds();
			
			int diffX = 0;
			int diffY = 0;
			if(dx[resizeDirection] > 0) diffX = correctFullBounds.width - oldBounds.width;
			if(dy[resizeDirection] > 0) diffY = correctFullBounds.height - oldBounds.height;
			if(dx[resizeDirection] < 0) diffX = correctFullBounds.x - oldBounds.x;
			if(dy[resizeDirection] < 0) diffY = correctFullBounds.y - oldBounds.y;
			
			// Advances the anchor by the real change rather than by the mouse delta, so after a
			// clamp the edge stays under the cursor. Example: width 300, minimum 200, right edge
			// dragged 150 px left gives 150, clamped to 200, diffX -100, so lastX moves only 100
			// px.
			lastX += diffX;
			lastY += diffY;
		}
		else if(e.getSource() == titleBar)
		{
			// These locals hide the direction tables and hold the mouse delta since the last
			// event.
			int dx = e.getXOnScreen()-lastX;
			int dy = e.getYOnScreen()-lastY;
			correctFullBounds.setLocation(new Point(getX()+dx, getY()+dy));
			setLocation(correctFullBounds.getLocation());
			Settings.settings.windowedBounds = getWindowedBounds();
			
			lastX += dx;
			lastY += dy;
		}
	}
	
	/**
	 * Created with the negation of SystemInfo.isProbablyWindows(); setFullscreen delegates both
	 * directions to it.
	 */
	private final JFrameFullscreener fullscreener = new JFrameFullscreener(!SystemInfo.isProbablyWindows());
	private boolean isFullscreen = false;
	public void toggleFullscreen()
	{
		setFullscreen(!isFullscreen);
	}
	public void setFullscreen(boolean fullscreen)
	{
		// Leaving fullscreen restores the bounds saved by the last move or resize.
		if(fullscreen)
			fullscreener.setFullscreen(this);
		else
			fullscreener.setWindowed(this, Settings.settings.windowedBounds);
		
		this.isFullscreen = fullscreen;
		// Stores the mode in settings and then swaps the window chrome to match.
		Settings.settings.isFullscreen = isFullscreen;
		adjustBorders();
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if(e.getSource() == rootPanel)
			setResizeCursor(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{
		if(e.getSource() == rootPanel)
		{
			mouseInRootPanel = true;
			setResizeCursor(e);
		}
	}
	
	private void setResizeCursor(MouseEvent e)
	{
		// The direction is not recomputed while dragging, so a resize keeps its edge even if the
		// pointer leaves the border strip.
		if(!dragging)
		{
			resizeDirection = getResizeCursorIndex(e);
			if(resizeDirection != -1)
				rootPanel.setCursor(Cursors.CURSOR_SCALE[resizeDirection]);
			else
				rootPanel.setCursor(null);
		}
	}

	@Override public boolean isResizable()
	{
		return super.isResizable();
	}
	
	private int getResizeCursorIndex(MouseEvent e)
	{
		// Entry needs the pointer within BORDER (4 px) of an edge, but the axis test below uses 8
		// px, so corners are easier to hit. Example: 800x600 panel, pointer at (2, 595): x = -1
		// and y = +1, the bottom-left corner.
		if(isResizable() && mouseInRootPanel &&
				(e.getX() <= BORDER || e.getX() >= rootPanel.getWidth()-BORDER ||
				e.getY() <= BORDER || e.getY() >= rootPanel.getHeight()-BORDER))
		{
			int x = 0, y = 0;
			if(e.getX() < BORDER*2) x = -1;
			if(e.getX() >= rootPanel.getWidth()-BORDER*2) x = +1;
			if(e.getY() < BORDER*2) y = -1;
			if(e.getY() >= rootPanel.getHeight()-BORDER*2) y = +1;
			// The edge offsets become an angle from Calc.dir, scaled so a full turn spans eight
			// sectors, giving the index used for dx, dy and the scale cursors.
			return Calc.limit((int)(8*Calc.dir(0, 0, x, y)/(Math.PI*2)), 0, 8);
		}
		return -1;
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		if(e.getSource() == rootPanel)
		{
			mouseInRootPanel = false;
			// During a drag the direction is kept so the resize continues outside the panel.
			if(!dragging)
			{
				rootPanel.setCursor(null);
				resizeDirection = -1;
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// A press on the title bar starts a move and a press on a border starts a resize; both
		// record the screen anchor.
		if(e.getSource() == titleBar ||	resizeDirection != -1)
		{
			if(resizeDirection != -1) dragging = true;
			lastX = e.getXOnScreen();
			lastY = e.getYOnScreen();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Ends any drag and recomputes the cursor for the release position.
		dragging = false;
		setResizeCursor(e);
	}
	
	private void focus(boolean focus)
	{
		if(focus)
		{
			titleBar.setBackground(SystemColor.activeCaption);
			titleBar.setForeground(SystemColor.activeCaptionText);
		}
		else
		{
			titleBar.setBackground(SystemColor.inactiveCaption);
			titleBar.setForeground(SystemColor.inactiveCaptionText);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == mouseExitedDetectorTimer)
		{
			Point p = MouseInfo.getPointerInfo().getLocation();
			Rectangle r = getBounds();
			// The timer stops once the pointer is outside the window and the window has lost
			// focus.
			if(!r.contains(p) && !isFocused())
			{
				mouseExitedDetectorTimer.stop();
			}
		}
		else if(e.getSource() == closeButton)
		{
			// Hides the window and then releases its native resources.
			setVisible(false);
			dispose();
		}
		else if(e.getSource() == fullscreenButton)
		{
			toggleFullscreen();
		}
		else if(e.getSource() == minimizeButton)
		{
			setExtendedState(Frame.ICONIFIED);
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {}

	@Override
	public void windowClosed(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e) {}

	@Override
	public void windowDeactivated(WindowEvent e) {}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowOpened(WindowEvent e) {}
	
	public Rectangle getWindowedBounds()
	{
		return getBounds();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		MinigameBase mb = null;
		// Fullscreen keys take effect only after boot and while a minigame is loaded, since the
		// minigame decides which key events count.
		if(BogusCore.booted && (mb = BogusCore.getMinigame()) != null)
		{
			if(mb.isFullscreenKeyEvent(e))
			{
				toggleFullscreen();
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}
}
