/*
 * Shuts down the dispatcher's worker pool off the caller's thread, gives queued tasks up to 30
 * seconds, then forces them to stop.
 */
package cn.com.broadlink.blletasync;

import java.util.concurrent.TimeUnit;

class ExecutorShutdownTask implements Runnable{
    final AsyncDispatcher owner;

    ExecutorShutdownTask(AsyncDispatcher dispatcher) {
        owner = dispatcher;
    }

    public void run() {
        try {
            if (owner.executor != null) {
                owner.executor.shutdown();
                if (!owner.executor.awaitTermination(30L, TimeUnit.SECONDS)) {
                    owner.executor.shutdownNow();
                }
            }
        } catch (InterruptedException ie) {
            if (owner.executor != null) {
                owner.executor.shutdownNow();
            }
            // Restores the interrupt flag after forcing the pool to stop.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every path, so the next request builds a fresh pool.
            owner.executor = null;
        }
    }
}
