package mini.track.event;

/**
 * Event that reports whether it should run and acts through an EventContext.
 */
public interface EnvironmentEvent {

	boolean shouldRun();

	void run(EventContext context);
}
