/*
 * Pairs a message string with an animation, which the shorter constructor leaves null.
 */
package mini.ads;

public class Message {
	public final String message;
	public final Anim animation;
	
	public Message(String message, Anim animation) {
		this.message = message;
		this.animation = animation;
	}
	
	public Message(String message) {
		this(message, null);
	}
}
