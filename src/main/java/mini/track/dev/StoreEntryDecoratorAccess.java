/*
 * Reads a StoreEntryDecorator's store and key by looking up its getStore and getKey methods with
 * reflection, making them accessible and invoking them.
 */
package mini.track.dev;

import java.lang.reflect.Method;

import world.Store;
import world.StoreEntryDecorator;

public final class StoreEntryDecoratorAccess
{
    public static Store getStore( StoreEntryDecorator storeEntryDecorator )
    {
        try
        {
            // getDeclaredMethod only finds methods declared on StoreEntryDecorator itself, not
            // inherited ones.
            Method getStoreMethod = StoreEntryDecorator.class.getDeclaredMethod( "getStore" );
            getStoreMethod.setAccessible( true );
            return (Store)getStoreMethod.invoke( storeEntryDecorator );
        } catch( Exception e )
        {
            // Any lookup, access or invocation failure is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException( e );
        }
    }

    public static Object getKey( StoreEntryDecorator storeEntryDecorator )
    {
        try
        {
            Method getKeyMethod = StoreEntryDecorator.class.getDeclaredMethod( "getKey" );
            getKeyMethod.setAccessible( true );
            return getKeyMethod.invoke( storeEntryDecorator );
        } catch( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    private StoreEntryDecoratorAccess()
    {
    }
}
