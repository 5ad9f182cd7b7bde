/*
 * Creates 48 foreground hearts at once and passes commands to all of them: shatter gives each
 * heart's alarm 0 a random delay so they burst staggered, and leave lets them exit upward.
 */
package mini.worms;

import owg.util.Calc;

public class HeartGen {
	
	private static final int HEART_AMOUNT = 48;
	
	private final FgHeart[] hearts = new FgHeart[HEART_AMOUNT];
	
	public HeartGen() {
		
		for (int i = 0; i < HEART_AMOUNT; i++) {
			
			hearts[i] = new FgHeart();
			
		}
		
	}
	
	public void shatter() {
		
		for (FgHeart h : hearts) h.alarm[0] = 1 + (int) Calc.random(30);
		
	}
	
	public void leave() {
		
		for (FgHeart h : hearts) h.okayToLeave();
		
	}

}
