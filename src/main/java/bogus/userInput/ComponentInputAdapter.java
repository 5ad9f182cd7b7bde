/*
 * Bridges AWT listener callbacks to the flag arrays of AbstractInput and forwards each event to
 * listeners added through this adapter. Press and release handlers set DOWN, PRESSING and
 * RELEASING, and these one-frame flags stay set until the next step() call. Mouse moves are mapped
 * into the preferred dimension and handed to updateMouse, and each mouse event first reconciles
 * Ctrl, Alt and Shift from its modifier bits through updateModifiers. Where state is stored is
 * left abstract, so a subclass can use instance or static fields.
 */
package bogus.userInput;

import bogus.core.BogusCore;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import owg.util.Calc;
import owg.util.data.IOrderHashSet;

public abstract class ComponentInputAdapter
		extends AbstractInput
		implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * Components this adapter listens to, kept so destroy can detach from each one.
	 */
	private final List<Component> eventSources;
	
	private final Set<KeyListener> keyListeners = new IOrderHashSet<>();
	private final Set<MouseListener> mouseListeners = new IOrderHashSet<>();
	private final Set<MouseMotionListener> mouseMotionListeners = new IOrderHashSet<>();
	private final Set<MouseWheelListener> mouseWheelListeners = new IOrderHashSet<>();
	
	public ComponentInputAdapter() {
		this.eventSources = new ArrayList<>();
	}
	
	/**
	 * Subscribes to all four event kinds of the component; registering the same component twice
	 * adds it to the list twice.
	 */
	public void register(Component eventSource) {
		eventSource.addKeyListener(this);
		eventSource.addMouseListener(this);
		eventSource.addMouseMotionListener(this);
		eventSource.addMouseWheelListener(this);
		eventSources.add(eventSource);
	}
	
	public void destroy() {
		for(Component eventSource : eventSources) {
			eventSource.removeKeyListener(this);
			eventSource.removeMouseListener(this);
			eventSource.removeMouseMotionListener(this);
			eventSource.removeMouseWheelListener(this);
		}
	}
	
	/**
	 * Keeps only DOWN in every entry, so a byte of 3 (DOWN|PRESSING) becomes 1 and a byte of 4
	 * (RELEASING) becomes 0.
	 */
	public void step() {
		for(int i=0 ; i<maxKey ; ++i) {
			keys()[i] &= DOWN_MASK;
		}
		for(int i=0 ; i<maxButton ; ++i) {
			buttons()[i] &= DOWN_MASK;
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Loops over an array copy, so a listener that adds or removes listeners during the
		// callback does not disturb this loop.
		for(MouseListener l : mouseListeners.toArray(new MouseListener[mouseListeners.size()])) {
			l.mouseClicked(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setMouseInWindow(true);
		for(MouseListener l : mouseListeners.toArray(new MouseListener[mouseListeners.size()])) {
			l.mouseEntered(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setMouseInWindow(false);
		for(MouseListener l : mouseListeners.toArray(new MouseListener[mouseListeners.size()])) {
			l.mouseExited(e);
		}
	}

	protected abstract void setMouseInWindow(boolean mouseInWindow);

	@Override
	public void mousePressed(MouseEvent e) {
		updateModifiers(e.getModifiersEx());
		// AWT reports 0 for no button and 1 to 3 for the standard buttons, which fit the 4-entry
		// array; higher buttons are left out of the state but still forwarded.
		int b = e.getButton();
		if(isGoodButton(b, false)){
			// Unlike key presses, PRESSING is set here even if the button is already down.
			buttons()[b] |= PRESSING_MASK;
			buttons()[b] |= DOWN_MASK;
		}
		for(MouseListener l : mouseListeners.toArray(new MouseListener[mouseListeners.size()])) {
			l.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		updateModifiers(e.getModifiersEx());
		int b = e.getButton();
		if(isGoodButton(b, false)) {
			// RELEASING is added next to any same-frame PRESSING, so a quick click shows both
			// until step().
			buttons()[b] |= RELEASING_MASK;
			buttons()[b] &= ~DOWN_MASK;
		}
		for(MouseListener l : mouseListeners.toArray(new MouseListener[mouseListeners.size()])) {
			l.mouseReleased(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		updateModifiers(e.getModifiersEx());
		updateMousePosition(e);
		for(MouseMotionListener l : mouseMotionListeners.toArray(new MouseMotionListener[mouseMotionListeners.size()])) {
			l.mouseDragged(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		updateModifiers(e.getModifiersEx());
		updateMousePosition(e);
		for(MouseMotionListener l : mouseMotionListeners.toArray(new MouseMotionListener[mouseMotionListeners.size()])) {
			l.mouseMoved(e);
		}
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		updateModifiers(e.getModifiersEx());
		for(MouseWheelListener l : mouseWheelListeners.toArray(new MouseWheelListener[mouseWheelListeners.size()])) {
			l.mouseWheelMoved(e);
		}
	}

	private void updateMousePosition(MouseEvent e){
		// Using at least 1 keeps a zero-sized component from causing a division by zero.
		int w = Math.max(1, e.getComponent().getWidth());
		int h = Math.max(1, e.getComponent().getHeight());

		Dimension preferredMouseDimension = getPreferredMouseDimension();
		
		float normalizedMouseX;
		float normalizedMouseY;
		
		if(getPreserveAspect()) {
			// With aspect kept, positions are measured inside the rectangle from
			// Calc.computeLetterbox for the preferred width/height ratio, so a point left of or
			// above it gives a negative value.
			Rectangle r = Calc.computeLetterbox(w, h, ((double)preferredMouseDimension.width)/preferredMouseDimension.height);
			normalizedMouseX = (float) (e.getX() - r.x) / r.width;
			normalizedMouseY = (float) (e.getY() - r.y) / r.height;
		}else {
			// Example: a 1000-pixel-wide component and x of 250 give 0.25, and with the default
			// width of 864 mouseX becomes 216.
			normalizedMouseX = (float) e.getX() / w;
			normalizedMouseY = (float) e.getY() / h;
		}
		
		// The int cast truncates, so 0.9999 of 864, about 863.9, becomes 863.
		int mouseX = (int) (normalizedMouseX * preferredMouseDimension.width);
		int mouseY = (int) (normalizedMouseY * preferredMouseDimension.height);
		
		updateMouse(mouseX, mouseY, normalizedMouseX, normalizedMouseY);
	}
	
	public abstract Dimension getPreferredMouseDimension();
	public abstract boolean getPreserveAspect();
	protected abstract void updateMouse(int mouseX, int mouseY, float normalizedMouseX, float normalizedMouseY);

	@Override
	public void keyPressed(KeyEvent e){
		int k = e.getKeyCode();
		if(isGoodKey(k, false)) {
			// Only a fresh press sets PRESSING, so repeated keyPressed events for a key that is
			// still down leave it alone and checkFrameKey fires once per hold.
			if((keys()[k]&DOWN_MASK) == 0){
				keys()[k] |= PRESSING_MASK;
			}
			keys()[k] |= DOWN_MASK;
		}
		for(KeyListener l : keyListeners) l.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e){
		int k = e.getKeyCode();
		if(isGoodKey(k, false)) {
			keys()[k] |= RELEASING_MASK;
			keys()[k] &= ~DOWN_MASK;
		}
		for(KeyListener l : keyListeners) l.keyReleased(e);
	}

	@Override
	public void keyTyped(KeyEvent e){
		for(KeyListener l : keyListeners) l.keyTyped(e);
	}
	
	// Synthesizes key events for modifier keys whose state changed outside of key events
	protected void updateModifiers(int modifiers){

		// Each modifier is handled the same way: bit set but key not down calls keyPressed, bit
		// clear but key down calls keyReleased, so the flags update and key listeners get an event
		// whose source is BogusCore.panel.
		int vk = KeyEvent.VK_CONTROL;
		int mk = KeyEvent.CTRL_DOWN_MASK;
		
		if((modifiers&mk) == 0){
			if(checkKey(vk)) {
				keyReleased(new KeyEvent(BogusCore.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, vk, 
						'\0'));
			}
		}else{
			if(!checkKey(vk)) {
				keyPressed(new KeyEvent(BogusCore.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, vk, 
						'\0'));
			}
		}
		
		vk = KeyEvent.VK_ALT;
		mk = KeyEvent.ALT_DOWN_MASK;
		
		if((modifiers&mk) == 0){
			if(checkKey(vk)) {
				keyReleased(new KeyEvent(BogusCore.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, vk, 
						'\0'));
			}
		}else{
			if(!checkKey(vk)) {
				keyPressed(new KeyEvent(BogusCore.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, vk, 
						'\0'));
			}
		}
		
		vk = KeyEvent.VK_SHIFT;
		mk = KeyEvent.SHIFT_DOWN_MASK;
		
		if((modifiers&mk) == 0){
			if(checkKey(vk)) {
				keyReleased(new KeyEvent(BogusCore.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, vk, 
						'\0'));
			}
		}else{
			if(!checkKey(vk)) {
				keyPressed(new KeyEvent(BogusCore.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, vk, 
						'\0'));
			}
		}
	}
	
	/**
	 * Returns the set's add result, which is false when the listener is already present.
	 */
	public boolean addKeyListener(KeyListener lis) {
		return keyListeners.add(lis);
	}
	
	public boolean removeKeyListener(KeyListener lis) {
		return keyListeners.remove(lis);
	}
	
	public boolean addMouseListener(MouseListener lis) {
		return mouseListeners.add(lis);
	}
	
	public boolean removeMouseListener(MouseListener lis) {
		return mouseListeners.remove(lis);
	}
	
	public boolean addMouseMotionListener(MouseMotionListener lis) {
		return mouseMotionListeners.add(lis);
	}
	
	public boolean removeMouseMotionListener(MouseMotionListener lis) {
		return mouseMotionListeners.remove(lis);
	}
	
	public boolean addMouseWheelListener(MouseWheelListener lis) {
		return mouseWheelListeners.add(lis);
	}
	
	public boolean removeMouseWheelListener(MouseWheelListener lis) {
		return mouseWheelListeners.remove(lis);
	}
	
	/**
	 * Used by the event handlers; unlike the inherited checks these test only the upper bound, and
	 * verbose prints rejected codes to standard error.
	 */
	static boolean isGoodKey(int key, boolean verbose){
		if(key<maxKey){
			return true;
		}else{
			if(verbose){
				System.err.println("Unsupported key: "+key+"!");
			}
			return false;
		}
	}
	
	static boolean isGoodButton(int btn, boolean verbose){
		if(btn<maxButton){
			return true;
		}else{
			if(verbose){
				System.err.println("Unsupported button: "+btn+"!");
			}
			return false;
		}
	}

}
