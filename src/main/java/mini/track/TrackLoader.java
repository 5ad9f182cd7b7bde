package mini.track;

import loader.MiniLoader;

/**
 * Spreads a Worker over frames, advancing one phase per step, while an animated loader is shown.
 */
public class TrackLoader {
    /**
     * Interface wrapping some code to be executed in multiple steps.
     */
    public interface Worker {
        /**
         * Perform some work.
         *
         * @param startPhase the phase to start from. 0 indicates that no work has yet been done
         * @param stopPhase the phase to run to
         * @return the phase that work was finished in. If this number is equal to
         * {@link Worker#getTerminalWorkPhase()}, then the work
         * is complete. If it is less, then this method should be called again.
         */
        int doWork(int startPhase, int stopPhase);

        int getTerminalWorkPhase();
    }

    private long lastTimeMilliseconds;

    private final Worker worker;
    private int phase;

    public TrackLoader(Worker worker) {
        lastTimeMilliseconds = System.currentTimeMillis();
        this.worker = worker;
    }

    private boolean isWorkDone() {
        if (phase >= worker.getTerminalWorkPhase()) return true;
        return false;
    }

    public boolean step() {
        if (isWorkDone()) return false;
        // Asks for one phase per call; the worker may report finishing at a different phase.
        phase = worker.doWork(phase, phase+1);
        return !isWorkDone();
    }

    public boolean render() {
        if (isWorkDone()) return false;
        miniLoader.render();
        return true;
    }

    private boolean image = false;
    private final MiniLoader miniLoader = new MiniLoader(null) {
        @Override
        public void step() {
            // Counter is instead managed in render
        }

        @Override
        public void render() {
            // Toggles the two loader images every 267 ms of wall-clock time, independent of frame
            // rate.
            if (System.currentTimeMillis() - lastTimeMilliseconds >= 267L) {
                image = !image;
                lastTimeMilliseconds = System.currentTimeMillis();
            }
            render(image ? 1 : 0);
        }
    };
}
