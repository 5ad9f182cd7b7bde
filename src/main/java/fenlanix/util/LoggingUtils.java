package fenlanix.util;

public final class LoggingUtils {

    /**
     * Naive performance profiling technique. Prints start and end message of describedDuration, and reports the time
     * contained inside the action.
     */
    public static void printBlock(String description, Runnable action) {
        // Millisecond wall-clock timing; the action's exceptions propagate and skip the closing
        // message.
        final long startTime = System.currentTimeMillis();
        System.out.println(description + "...");
        action.run();
        final long duration = System.currentTimeMillis() - startTime;
        System.out.println("...done (" + description + ") took " + duration + "ms.");
    }

    private LoggingUtils()
    {

    }
}
