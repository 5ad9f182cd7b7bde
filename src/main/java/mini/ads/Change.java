/*
 * Carries one edit request: what kind of edit it is and an optional value, such as a picked
 * colour.
 */
package mini.ads;

public class Change {
	
	public ChangeType type;
	public Object value;
	
	public Change(ChangeType type, Object value) {
		this.type = type;
		this.value = value;
	}
	
}
