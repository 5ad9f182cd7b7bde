package fenlanix;

import bogus.main.BogusMkII;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Supplier;

import world.World;

/**
 * Builds the text of the crash report. Every part is read through evaluateOrDefault, so a part
 * that fails to read leaves a note in the report instead of losing the whole report.
 */
public final class BogusErrorReportGenerator {
    private static final String UNAVAILABLE = "(unavailable)";

    /**
     * thread and throwable may be null. The NullPointerException this causes is caught by
     * evaluateOrDefault, and that part reads "(unavailable)".
     */
    public static String createBogusErrorReport(Thread thread, Throwable throwable) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Bogus error report\n");
        // SimpleDateFormat is not thread-safe, and the report can be built on any thread, so each
        // report makes its own.
        sb.append("Time: ").append(evaluateOrDefault(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()), UNAVAILABLE)).append('\n');
        sb.append("Thread: ").append(evaluateOrDefault(() -> thread.getName() + " (id " + thread.getId() + ")", UNAVAILABLE)).append('\n');
        sb.append("Arguments: ").append(evaluateOrDefault(() -> Arrays.toString(BogusMkII.args), UNAVAILABLE)).append('\n');
        // String.valueOf turns no world into the text "null", so the report shows "null" rather
        // than "(unavailable)".
        sb.append("World: ").append(evaluateOrDefault(() -> String.valueOf(World.current), UNAVAILABLE)).append('\n');
        sb.append("System: ").append(evaluateOrDefault(SystemInfo::getInfoText, UNAVAILABLE)).append('\n');
        sb.append('\n');
        sb.append("Stack trace:\n");
        sb.append(evaluateOrDefault(() -> getStackTrace(throwable), UNAVAILABLE)).append('\n');
        sb.append("Error output before the crash:\n");
        sb.append(evaluateOrDefault(CaptureErrStream::getCapturedText, UNAVAILABLE)).append('\n');
        return sb.toString();
    }

    /**
     * The trace as printStackTrace writes it, causes and suppressed exceptions included.
     */
    public static String getStackTrace(Throwable throwable) {
        final StringWriter writer = new StringWriter();
        // Closing the PrintWriter flushes it, so writer holds the whole trace before toString.
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            throwable.printStackTrace(printWriter);
        }
        return writer.toString();
    }

    /**
     * The supplier's value, or the default when it throws anything or gives null.
     */
    public static <T> T evaluateOrDefault(Supplier<T> supplier, T defaultValue) {
        try {
            final T value = supplier.get();
            // A null value is treated like a failure.
            return value == null ? defaultValue : value;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    private BogusErrorReportGenerator() {
    }
}
