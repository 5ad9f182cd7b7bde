package owg.util.editor2d.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a constructor: a map saves objects made with it as calls to the constructor with the given
 * parameter types instead. parameterOrder gives, for each parameter of the substitute, the index
 * of the original parameter to take its value from; when empty, the order is inferred by type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface SerializeAsConstructor {
	Class<?>[] value();
	
	int[] parameterOrder() default {};
}
