/*
 * Concrete input that keeps its key, button and mouse state in per-instance fields, so separate
 * instances can listen to different components without sharing state. The adapter superclass turns
 * events into calls to updateMouse and setMouseInWindow; this class only stores what it is handed
 * and returns it from the getters.
 */
package bogus.userInput;

import java.awt.Component;
import java.awt.Dimension;

public class ComponentInput extends ComponentInputAdapter {

	private final byte[] keys;
	private final byte[] buttons;
	
	protected boolean mouseInWindow = false;
	protected int mouseX, mouseY;
	protected float normalizedMouseX, normalizedMouseY;
	/**
	 * The constructor always overwrites this default with its own argument.
	 */
	protected Dimension preferredMouseDimension = new Dimension(864, 486);
	protected boolean preserveAspect = true;
	
	public ComponentInput(Component eventSource, Dimension preferredMouseDimension, boolean preserveAspect){
		this.keys = new byte[AbstractInput.maxKey];
		this.buttons = new byte[AbstractInput.maxButton];
		// A null source is allowed, and register can attach a component later.
		if(eventSource != null){
			this.register(eventSource);
		}
		this.preferredMouseDimension = preferredMouseDimension; 
		this.preserveAspect = preserveAspect; 
	}
	
	@Override
	public byte[] keys() {
		return keys;
	}

	@Override
	public byte[] buttons() {
		return buttons;
	}

	@Override
	protected void setMouseInWindow(boolean mouseInWindow){
		this.mouseInWindow = mouseInWindow;
	}
	
	@Override
	public int getMouseX() {
		return mouseX;
	}

	@Override
	public int getMouseY() {
		return mouseY;
	}
	
	@Override
	public float getNormalizedMouseX(){
		return normalizedMouseX;
	}
	
	@Override
	public float getNormalizedMouseY(){
		return normalizedMouseY;
	}

	@Override
	public Dimension getPreferredMouseDimension() {
		return preferredMouseDimension;
	}
	
	@Override
	public boolean getPreserveAspect() {
		return preserveAspect;
	}
	
	@Override
	protected void updateMouse(int mouseX, int mouseY, float normalizedMouseX, float normalizedMouseY) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.normalizedMouseX = normalizedMouseX;
		this.normalizedMouseY = normalizedMouseY;
	}

}
