/*
 * Static facade over one shared adapter whose storage is the public static fields of Input, so
 * code can read keys, buttons and mouse position directly or through static check methods that
 * delegate to INSTANCE. register attaches it to a component, step clears the per-frame flags, and
 * setConstants changes the mouse mapping and recomputes the position at once.
 */
package bogus.userInput;

import bogus.core.BogusCore;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public class Input {
	
	/**
	 * The anonymous subclass reads the static fields on every call instead of holding copies, so
	 * reassigning keys, buttons or the preferred dimension takes effect immediately. It is built
	 * before those fields are initialized in textual order, which is harmless because its
	 * construction calls none of its methods.
	 */
	public static final ComponentInputAdapter INSTANCE = new ComponentInputAdapter() {
		
		public byte[] keys(){return keys;};
		public byte[] buttons(){return buttons;};

		protected void setMouseInWindow(boolean mouseInWindow){
			Input.mouseInWindow = mouseInWindow;
		}
		
		public Dimension getPreferredMouseDimension() {
			return preferredMouseDimension;
		}
		
		public boolean getPreserveAspect() {
			return preserveAspect;
		}
		
		protected void updateMouse(int mouseX, int mouseY, float normalizedMouseX, float normalizedMouseY) {
			Input.mouseX = mouseX;
			Input.mouseY = mouseY;
			Input.normalizedMouseX = normalizedMouseX;
			Input.normalizedMouseY = normalizedMouseY;
		}
		
		public int getMouseX(){
			return mouseX;
		}
		
		public int getMouseY(){
			return mouseY;
		}
		
		public float getNormalizedMouseX() {
			return normalizedMouseX;
		}
		
		public float getNormalizedMouseY() {
			return normalizedMouseY;
		}
		
	};
	
	/**
	 * Updated by INSTANCE from mouse events through updateMouse.
	 */
	public static int mouseX, mouseY;
	public static boolean mouseInWindow = false;
	public static float normalizedMouseX, normalizedMouseY;
	
	public static byte[] keys = new byte[AbstractInput.maxKey];
	public static byte[] buttons = new byte[AbstractInput.maxButton];
	public static Dimension preferredMouseDimension = new Dimension(864, 486);
	public static boolean preserveAspect = true;

	public static void step() {
		INSTANCE.step();
	}
	
	public static boolean checkKeyReleased(int keyCode) {
		return INSTANCE.checkKeyReleased(keyCode);
	}
	
	public static boolean checkFrameKey(int keyCode) {
		return INSTANCE.checkFrameKey(keyCode);
	}

	public static boolean checkKey(int keyCode) {
		return INSTANCE.checkKey(keyCode);
	}
	
	public static boolean checkAnyKey(){
		return INSTANCE.checkAnyKey();
	}
	
	public static boolean checkAnyKeyPressed() {
		return INSTANCE.checkAnyKeyPressed();
	}
	
	public static boolean checkButton(int button) {
		return INSTANCE.checkButton(button);
	}
	
	public static boolean checkFrameButton(int btnCode) {
		return INSTANCE.checkFrameButton(btnCode);
	}
	
	public static boolean checkButtonReleased(int btnCode) {
		return INSTANCE.checkButtonReleased(btnCode);
	}
	
	public static boolean addKeyListener(KeyListener lis) {
		return INSTANCE.addKeyListener(lis);
	}

	public static boolean removeKeyListener(KeyListener lis) {
		return INSTANCE.removeKeyListener(lis);
	}

	public static boolean addMouseListener(MouseListener lis) {
		return INSTANCE.addMouseListener(lis);
	}

	public static boolean removeMouseListener(MouseListener lis) {
		return INSTANCE.removeMouseListener(lis);
	}

	public static boolean addMouseMotionListener(MouseMotionListener lis) {
		return INSTANCE.addMouseMotionListener(lis);
	}

	public static boolean removeMouseMotionListener(MouseMotionListener lis) {
		return INSTANCE.removeMouseMotionListener(lis);
	}

	public static boolean addMouseWheelListener(MouseWheelListener lis) {
		return INSTANCE.addMouseWheelListener(lis);
	}

	public static boolean removeMouseWheelListener(MouseWheelListener lis) {
		return INSTANCE.removeMouseWheelListener(lis);
	}
	
	/**
	 * The new dimension would otherwise apply only at the next real mouse move, so a synthetic
	 * MOUSE_MOVED at the current pointer is run through INSTANCE to recompute the coordinates now.
	 */
	public static void setConstants(Dimension mouseDimension, boolean preserveAspect){
		Input.preferredMouseDimension = mouseDimension;
		Input.preserveAspect = preserveAspect;
	
		// Screen coordinates become panel coordinates by subtracting the panel's screen origin: a
		// pointer at 500 with the panel at 100 gives x 400. getLocationOnScreen throws if the
		// panel is not showing.
		Point mousePosition = MouseInfo.getPointerInfo().getLocation();
		// Modifiers come from the tracked keys, so updateModifiers finds nothing to synthesize.
		MouseEvent e = new MouseEvent(BogusCore.panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 
				INSTANCE.getModifierMask(), 
				mousePosition.x - BogusCore.panel.getLocationOnScreen().x, 
				mousePosition.y - BogusCore.panel.getLocationOnScreen().y, 
				mousePosition.x, 
				mousePosition.y,
				0, 
				false, 
				MouseEvent.NOBUTTON
		);
		INSTANCE.mouseMoved(e);
	}
	
	public static void register(Component eventSource) {
		INSTANCE.register(eventSource);
	}
	
	public static boolean isMouseInWindow() {
		return mouseInWindow;
	}
}
