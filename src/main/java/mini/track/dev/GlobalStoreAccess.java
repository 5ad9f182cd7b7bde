/*
 * Reads and replaces the static store field of World through reflection. getGlobalStore returns a
 * copy made with Kryo, so later changes to the live store do not alter the snapshot.
 * setGlobalStore installs the given object as it is. Reflection failures are rethrown unchecked.
 */
package mini.track.dev;

import java.lang.reflect.Field;

import owg.util.data.KryoInstance;

import world.World;

public final class GlobalStoreAccess
{
    public static Object getGlobalStore() {
        try {
            Object globalStore = getGlobalStoreField().get(null);
            return KryoInstance.kryo(null).copy(globalStore);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setGlobalStore(Object object) {
        try {
            getGlobalStoreField().set(null, object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The field is looked up and made accessible on every call.
     */
    private static Field getGlobalStoreField() {
        try {
            final Field storeField =
                    World.class.getDeclaredField("store");
            storeField.setAccessible(true);
            return storeField;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    private GlobalStoreAccess() { }
}
