/*
 * Runtime-retained annotation that names the SaveDataManager class tied to the annotated type.
 */
package bogus.minigame.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HasSaveDataManager {
	
	Class<? extends SaveDataManager> savaDataManagerClass();
	
}
