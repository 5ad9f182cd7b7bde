/*
 * Contract for end-step callbacks, implemented by ActionMapRunner and Animator.
 */
package fenlanix.entity;

public interface EndStepListener {
	public boolean isListening();
	
	public void onEndStep();
	
	public void stopListening(boolean forced);
}
