package owg.util.editor2d.linking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a Link field: the link makes connections to Input links. A link with neither annotation, or
 * with both, is duplex. The value is a bit mask: when duplicating with extrusion, the editor links
 * the copy through the first Output with a nonzero mask to an Input sharing a bit with it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Output {
	long value() default 0;
}
