package owg.util.editor2d;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method annotated with this annotation may be shown as a GUI button to the user.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface AsButton {
	
	public String value() default "";
	
	
	public static class ProcedureContext {
		public Editor2D editor;
		public Integer[] selected;
		public int selectedIndex;
		
		public Integer currentObjectIndex() {
			// Precondition is that selectedIndex lies in [0, selected.length), otherwise the array
			// access throws.
			return selected[selectedIndex];
		}
		
		public boolean isLast() {
			// With one selected object, index 0 is both the first and the last.
			if (selectedIndex == selected.length - 1) return true;
			return false;
		}
	}
	
}
