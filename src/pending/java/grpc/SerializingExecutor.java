package grpc;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executor that queues submitted tasks and runs them on the thread that drains the queue.
 */
public final class SerializingExecutor extends ConcurrentLinkedQueue<Runnable> implements Executor {
  public static final Logger log = Logger.getLogger(SerializingExecutor.class.getName());

  // The thread waiting in drainQueue, or SHUTDOWN_MARKER once shut down.
  public volatile Object runner;

  // Magic object used by runner to signal it is done.
  public static final Object SHUTDOWN_MARKER = new Object();

  @Override
  public void execute(Runnable r) {
    // Queue before reading runner: a drainer that polled empty is parked or about to park, and an
    // unpark given before park makes that park return at once, so no wakeup is lost.
    add(r);
    Object runner = this.runner;
    if (runner != SHUTDOWN_MARKER) {
      LockSupport.unpark((Thread) runner);
    } else {
      // Rejected only if the task was still queued and rejectOnShutdown is set; if removed with
      // the flag off, it is dropped silently.
      if (remove(r) && ExecutorPolicy.rejectOnShutdown) {
        throw new RejectedExecutionException();
      }
    }
  }

  /** Waits until at least one task is queued, then runs all queued tasks. */
  public void drainQueue() throws InterruptedException {
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
    Runnable r = poll();
    if (r == null) {
      // Published before the second poll, so a task added after the first poll is either seen here
      // or followed by an unpark.
      runner = Thread.currentThread();
      try {
        while ((r = poll()) == null) {
          LockSupport.park(this);
          // park can return spuriously, so the loop polls again; an interrupt ends the wait.
          if (Thread.interrupted()) {
            throw new InterruptedException();
          }
        }
      } finally {
        // Cleared on every exit so execute does not unpark a thread that left.
        runner = null;
      }
    }
    while (true) {
      try {
        r.run();
      } catch (Throwable t) {
        log.log(Level.WARNING, "Runnable threw exception", t);
      }
      if ((r = poll()) == null) {
        return;
      }
    }
  }

  /**
   * Marks this executor as shut down and runs any tasks that are still queued.
   */
  public void shutdown() {
    // Set first so later execute calls take the removal path.
    runner = SHUTDOWN_MARKER;

    // Run whatever was queued before the marker was set.
    Runnable r;
    while ((r = poll()) != null) {
      try {
        r.run();
      } catch (Throwable t) {
        log.log(Level.WARNING, "Runnable threw exception", t);
      }
    }
  }
}
