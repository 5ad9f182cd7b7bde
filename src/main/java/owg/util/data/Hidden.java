package owg.util.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field or constructor that editors should not show.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Hidden {
}
