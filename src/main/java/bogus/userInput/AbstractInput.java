/*
 * Tracks keyboard and mouse-button state as bit flags in byte arrays that subclasses supply
 * through keys() and buttons(), one byte per key code below 128 and one per button index below 4.
 * Each query method range-checks the code, then tests one flag: DOWN while held, PRESSING for a
 * press not yet cleared, RELEASING for a release not yet cleared. Mouse position is left wholly to
 * subclasses.
 */
package bogus.userInput;

import java.awt.event.KeyEvent;

public abstract class AbstractInput {

	public static final int maxKey = 128;
	public static final int maxButton = 4;
	
	/**
	 * Flags combine in one byte: a key pressed then released before the flags are cleared goes 0,
	 * then 3 (DOWN|PRESSING), then 7, and drops DOWN to end at 6 (PRESSING|RELEASING).
	 */
	public static final byte DOWN_MASK = 1; 
	public static final byte PRESSING_MASK = 2; 
	public static final byte RELEASING_MASK = 4; 
	
	public abstract byte[] keys();
	public abstract byte[] buttons();
	
	public abstract int getMouseX();
	public abstract int getMouseY();
	// mouseX rapporté aux dimensions de preferredMouseDimension
	public abstract float getNormalizedMouseX();
	public abstract float getNormalizedMouseY();
	
	/**
	 * Guards every array lookup below, so a negative code or one of 128 or more yields false
	 * instead of indexing out of range.
	 */
	protected boolean isGoodKey(int keyCode) {
		if(keyCode >= 0 && keyCode < maxKey) return true;
		return false;
	}
	
	protected boolean isGoodButton(int btnCode) {
		if(btnCode >= 0 && btnCode < maxButton) return true;
		return false;
	}
	
	public boolean checkKey(int keyCode) {
		if(!isGoodKey(keyCode)) return false;
		if((keys()[keyCode]&AbstractInput.DOWN_MASK) != 0) return true;
		return false;
	}
	
	public boolean checkFrameKey(int keyCode) {
		if(!isGoodKey(keyCode)) return false;
		if((keys()[keyCode]&AbstractInput.PRESSING_MASK) != 0) return true;
		return false;
	}
	
	public boolean checkKeyReleased(int keyCode) {
		if(!isGoodKey(keyCode)) return false;
		if((keys()[keyCode]&AbstractInput.RELEASING_MASK) != 0) return true;
		return false;
	}
	
	/**
	 * Key code 18 is skipped, so it never makes this return true; the scan stops at the first held
	 * key.
	 */
	public boolean checkAnyKey(){
		for(int i = 0; i<maxKey; ++i){ 
			if(i==18)continue;
			if(checkKey(i)){
				return true;
			}
		}
		return false;
	}
	
	public boolean checkAnyKeyPressed(){
		for(int i = 0; i<maxKey; ++i){ 
			if(i==18)continue;
			if(checkFrameKey(i))return true;
		}
		return false;
	}
	
	public boolean checkButton(int button) {
		if(!isGoodButton(button)) return false;
		if((buttons()[button]&AbstractInput.DOWN_MASK) != 0) return true;
		return false;
	}
	
	public boolean checkFrameButton(int btnCode) {
		if(!isGoodButton(btnCode)) return false;
		if((buttons()[btnCode]&AbstractInput.PRESSING_MASK) != 0) return true;
		return false;
	}
	
	public boolean checkButtonReleased(int btnCode) {
		if(!isGoodButton(btnCode)) return false;
		if((buttons()[btnCode]&AbstractInput.RELEASING_MASK) != 0) return true;
		return false;
	}
	
	/**
	 * Builds AWT extended modifier bits from the tracked DOWN flags; the three virtual key codes
	 * used all fall inside the 128-entry array.
	 */
	public int getModifierMask(){
		int mask = 0;
		if ((keys()[KeyEvent.VK_CONTROL]&AbstractInput.DOWN_MASK) != 0) mask |= KeyEvent.CTRL_DOWN_MASK;
		if ((keys()[KeyEvent.VK_ALT]&AbstractInput.DOWN_MASK) != 0) mask |= KeyEvent.ALT_DOWN_MASK;
		if ((keys()[KeyEvent.VK_SHIFT]&AbstractInput.DOWN_MASK) != 0) mask |= KeyEvent.SHIFT_DOWN_MASK;
		return mask;
	}
}
