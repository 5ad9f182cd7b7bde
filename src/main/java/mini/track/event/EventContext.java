/*
 * Receives create and destroy requests, and isInverse defaults to false.
 */
package mini.track.event;

public interface EventContext {

    void create(Object entity);

    void destroy(Object entity);

    default boolean isInverse() {
        return false;
    }
}
