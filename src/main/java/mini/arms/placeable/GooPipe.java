/*
 * Declares an empty class with no fields or methods.
 */
package mini.arms.placeable;

public class GooPipe {
	
}
