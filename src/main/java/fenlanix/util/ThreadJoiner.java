package fenlanix.util;

/**
 * Stops worker threads that block on queues or sleeps.
 */
public final class ThreadJoiner {

    /**
     * Interrupts the thread and waits until it has ended. An interrupt of the calling thread does
     * not cut the wait short; it is restored once the thread has ended. Always returns null, so
     * callers can clear their field with the result.
     */
    public static Thread forceJoin(Thread thread) {
        if (thread == null)
            return null;

        boolean interrupted = false;
        thread.interrupt();
        // The target is interrupted again after each interrupt of the caller, in case it cleared
        // the first one. Joining the current thread would wait forever.
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
                thread.interrupt();
            }
        }

        // Restored only after the wait, since setting it inside the loop would make join throw
        // again at once.
        if (interrupted)
            Thread.currentThread().interrupt();

        return null;
    }

    private ThreadJoiner() {
    }
}
