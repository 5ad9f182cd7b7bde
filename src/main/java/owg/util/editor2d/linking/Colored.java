package owg.util.editor2d.linking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a Link or Reference field: the color, as six hex digits RRGGBB, of the lines the editor draws
 * for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Colored {
	String value();
}
