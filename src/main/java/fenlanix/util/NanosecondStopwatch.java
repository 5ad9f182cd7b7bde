/*
 * Accumulates the durations of repeated timed runs of a named job, measured with System.nanoTime
 * between paired start and finish calls, and reports the total, the run count and the average.
 */
package fenlanix.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class NanosecondStopwatch {

    public NanosecondStopwatch(String job) {
        jobName = job;
    }

    public void start() {
        // These assertions enforce strict alternation of start and finish only when assertions are
        // enabled.
        assert !started;
        started = true;
        startTimeNs = System.nanoTime();
    }

    public void finish() {
        assert started;
        final long endTimeNs = System.nanoTime();
        this.started = false;
        final long elapsedTimeNs = endTimeNs - this.startTimeNs;
        totalElapsedTimeNs += elapsedTimeNs;
        runs.add(elapsedTimeNs);
    }

    public int getNumberOfRuns() {
        return this.runs.size();
    }

    public long getTotalElapsedTimeNs() {
        return this.totalElapsedTimeNs;
    }

    public long getAverageElapsedTimeNs() {
        assert !this.runs.isEmpty();
        // Integer division truncates, so 10ns over 3 runs averages 3ns; with no runs and
        // assertions disabled this throws ArithmeticException, which print passes on.
        return getTotalElapsedTimeNs() / getNumberOfRuns();
    }

    public void print(PrintStream printStream) {
        printStream.println(
                "Job " + this.jobName + ": Total=" + getTotalElapsedTimeNs() + "ns, # of Runs=" + getNumberOfRuns()
                        + ", Average=" + getAverageElapsedTimeNs() + "ns");
    }

    private final String jobName;
    private final List<Long> runs = new ArrayList<>();
    private long totalElapsedTimeNs;

    private boolean started = false;
    private long startTimeNs;
}
