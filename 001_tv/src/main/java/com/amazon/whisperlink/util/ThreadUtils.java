/*
 * Supplies two shared executors built in the static initializer: a cached worker pool and a
 * single-thread scheduled executor used as the main thread. Thread names come from
 * TaggingThreadFactory, which puts its threads into one common thread group. The decorate wrappers
 * record a wait-time metric and rename the running thread for the length of the task, using
 * setupDecoration and cleanupDecoration, which TaskExecutor also calls. dumpThreads walks the
 * parent of that group to list the group's threads apart from all others, and enableThreadDump can
 * schedule it to run periodically on the main executor.
 */
package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Helpers for creating WhisperLink threads and thread pools. */
public class ThreadUtils {

  private static final String TAG = "ThreadUtils";

  private static final String MASTER_THREAD_NAME = "WhisperPlayMainThread";
  /**
   * Holds one thread, so every runnable posted to it runs one at a time, including the periodic
   * thread dump.
   */
  private static final ScheduledExecutorService mWPThread;
  private static final ExecutorService mPool;
  /**
   * Every thread made by TaggingThreadFactory is created in this group, which is how dumpThreads
   * tells these threads apart from the rest.
   */
  private static final ThreadGroup mGroup = new ThreadGroup("WPThreadGroup");
  private static final Runnable mThreadDump;

  /**
   * Volatile so the flag written under the class lock can be read without the lock.
   */
  private static volatile boolean mThreadDumpEnabled = false;

  static {
    mPool = ThreadUtils.newCachedThreadPool("WPWorker");
    mWPThread = ThreadUtils.newScheduledThreadPool(MASTER_THREAD_NAME, 1);
    mThreadDump =
        new Runnable() {
          @Override
          public void run() {
            Log.debug(TAG, "***** Thread Dump Start *****");
            dumpThreads();
            Log.debug(TAG, "***** Thread Dump End *****");
          }
        };
  }

  /**
   * Enabling schedules the dump every 2 seconds after a 5 second delay; the flag comparison keeps
   * a second enable in a row from scheduling another copy.
   */
  public static synchronized void enableThreadDump(boolean enabled) {
    if (mThreadDumpEnabled != enabled) {
      if (enabled) {
        mWPThread.scheduleAtFixedRate(mThreadDump, 5, 2, TimeUnit.SECONDS);
      }
      mThreadDumpEnabled = enabled;
    }
  }

  /**
   * Appends the decorator in parentheses to the current name and returns the old name for
   * restoring; for example "WP_3_WPWorker_0" with "#7_tag" becomes "WP_3_WPWorker_0(#7_tag)". A
   * null decorator leaves the name and log untouched.
   */
  static String setupDecoration(String decorator) {
    String oldName = Thread.currentThread().getName();
    if (decorator != null) {
      Thread.currentThread().setName(oldName + "(" + decorator + ")");
      Log.debug(TAG, "Start " + Thread.currentThread().getName());
    }
    return oldName;
  }

  /**
   * Restores the name whether or not a decorator was given; the decorator only decides if the end
   * is logged. It must run on the same thread that called setupDecoration, so callers put it in a
   * finally block.
   */
  static void cleanupDecoration(String decorator, String oldName) {
    Thread currentThread = Thread.currentThread();
    if (decorator != null) {
      Log.debug(TAG, "End " + currentThread.getName() + " isInterrupted=" + currentThread.isInterrupted());
    }
    Thread.currentThread().setName(oldName);
  }

  /**
   * The metric is the time from wrapping, or from the end of the previous run, to the start of
   * this run, minus an offset. For a task with initial delay 100 and period 50, the first run
   * reports its wait minus 100, and each later run reports the time since the prior run ended
   * minus 50.
   */
  private static Runnable decorate(
      final String decorator,
      final Runnable task,
      final String metricsTag,
      final long delayOffsetMS,
      final long periodOffsetMS) {
    return new Runnable() {
      // Record the start time in microseconds. Add an offset
      // that represents how much of an offset that should be
      // taken into account when evaluating the run time of
      // this runnable. A schedule runnable will count the
      // delay as spent while waiting to be run, and periodic
      // tasks will keep reporting an increasing run time per period,
      // so to compensate for this we add an offset that reflects
      // the initial delay time, and the period of each time the
      // runnable gets run.
      private long mStartTime = System.nanoTime() / 1000;
      // Begins as the initial delay and becomes the period after the first run, since only the
      // first run waited out the initial delay.
      private long mOffset = delayOffsetMS;

      @Override
      public void run() {
        long newStartTime = System.nanoTime() / 1000;
        Log.metric(
            null,
            metricsTag,
            Log.LogHandler.Metrics.ADD_TIMER,
            newStartTime - mStartTime - mOffset);
        String oldName = setupDecoration(decorator);
        try {
          task.run();
        } finally {
          cleanupDecoration(decorator, oldName);
          // Reset in finally, so the next periodic measurement starts at the end of this run even
          // when the task threw.
          mStartTime = System.nanoTime() / 1000;
          mOffset = periodOffsetMS;
        }
      }
    };
  }

  /**
   * Callables run once, so this wrapper only ever subtracts the initial delay and never resets its
   * start time.
   */
  private static <T> Callable<T> decorate(
      final String decorator,
      final Callable<T> task,
      final String metricsTag,
      final long delayOffsetMS) {
    return new Callable<T>() {
      // Record the start time in microseconds.
      private long mStartTime = System.nanoTime() / 1000;

      @Override
      public T call() throws Exception {
        long newStartTime = System.nanoTime() / 1000;
        Log.metric(
            null,
            metricsTag,
            Log.LogHandler.Metrics.ADD_TIMER,
            newStartTime - mStartTime - delayOffsetMS);
        String oldName = setupDecoration(decorator);
        try {
          return task.call();
        } finally {
          cleanupDecoration(decorator, oldName);
        }
      }
    };
  }

  /**
   * Both offsets are zero, so the metric is only the time the task waited in the cached pool's
   * queue.
   */
  public static void runInWorker(String decorator, Runnable runnable) {
    mPool.execute(
        decorate(
            decorator, runnable, "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_", 0 /* no delay */, 0));
  }

  public static <T> Future<T> submitToWorker(String decorator, Callable<T> callable) {
    // submitted tasks will not be scheduled, so there is no period
    return mPool.submit(
        decorate(decorator, callable, "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_", 0 /* no delay */));
  }

  /**
   * Posts the runnable as given: no renaming and no metric, unlike the decorator overloads.
   */
  public static void postToWPThread(Runnable runnable) {
    mWPThread.execute(runnable);
  }

  public static void postDelayedToWPThread(Runnable runnable, long delay) {
    mWPThread.schedule(runnable, delay, TimeUnit.MILLISECONDS);
  }

  public static void postDelayedToWPThread(
      Runnable runnable, long initialDelay, long intervalDelay) {
    mWPThread.scheduleWithFixedDelay(runnable, initialDelay, intervalDelay, TimeUnit.MILLISECONDS);
  }

  public static void postToWPThread(String decorator, Runnable runnable) {
    mWPThread.execute(
        decorate(
            decorator,
            runnable,
            "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_",
            0 /* no delay */,
            0));
  }

  public static void postDelayedToWPThread(String decorator, Runnable runnable, long delay) {
    // delay is considered an offset because scheduler will keep track
    // of time spent actually waiting.
    mWPThread.schedule(
        decorate(
            decorator,
            runnable,
            "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_",
            delay /*initial delay gets counted as soon as user posts*/,
            0),
        delay,
        TimeUnit.MILLISECONDS);
  }

  public static void postDelayedToWPThread(
      String decorator, Runnable runnable, long initialDelay, long intervalDelay) {
    // delay is considered an offset because scheduler will keep track
    // of time spent actually waiting.
    mWPThread.scheduleWithFixedDelay(
        decorate(
            decorator,
            runnable,
            "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_",
            initialDelay /*initial delay gets counted as soon as user posts,
                      while period delay is managed by the scheduler*/,
            intervalDelay),
        initialDelay,
        intervalDelay,
        TimeUnit.MILLISECONDS);
  }

  public static void runInWorker(Runnable runnable) {
    runInWorker("TagUnset", runnable);
  }

  /**
   * An interrupt ends the sleep early and is swallowed, so the thread's interrupted flag stays
   * cleared afterwards.
   */
  public static void sleepQuitely(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {
      // no-op
    }
  }

  /**
   * Builds lines such as "Thread:WP_2_WhisperPlayMainThread_0 Status:WAITING Queue Size:0". The
   * queue size is appended only for names containing the main thread name.
   */
  private static String buildThreadInfo(Thread t) {
    StringBuilder sb = new StringBuilder("Thread:");
    sb.append(t.getName()).append(" ");

    if (t.isDaemon()) {
      sb.append("Daemon").append(" ");
    }
    sb.append("Status:").append(t.getState().name());
    if (t.getName().indexOf(MASTER_THREAD_NAME) != -1) {
      if (mWPThread instanceof ScheduledThreadPoolExecutor) {
        sb.append(" Queue Size:").append(((ScheduledThreadPoolExecutor)mWPThread).getQueue().size());
      }
    }
    return sb.toString();
  }

  /**
   * Counts come from activeCount, which is an estimate, and enumerate with true also collects
   * threads from nested groups under the parent.
   */
  public static void dumpThreads() {
    int wpThreadCount = mGroup.activeCount();
    ThreadGroup parent = mGroup.getParent();
    int totalCount = parent.activeCount();
    Thread[] totalThreadArray = new Thread[totalCount];
    List<String> wpThreads = new ArrayList<String>(wpThreadCount);
    List<String> otherThreads = new ArrayList<String>(totalCount - wpThreadCount);
    parent.enumerate(totalThreadArray, true);
    int clingThreadCount = 0;
    for (int i = 0; i < totalCount; i++) {
      Thread t = totalThreadArray[i];
      // A thread counts as a WP thread if it belongs to this group or one beneath it, or to a
      // group named "WPThreads".
      if (mGroup.equals(t.getThreadGroup())
          || mGroup.parentOf(t.getThreadGroup())
          || "WPThreads".equals(t.getThreadGroup().getName())) {
        wpThreads.add(buildThreadInfo(t));
      } else {
        otherThreads.add(buildThreadInfo(t));
        // Names starting with WP_ follow the factory's naming, so a thread with that prefix
        // outside the group gets its group logged on the next line.
        if (t.getName().startsWith("WP_")) {
          ThreadGroup tg = t.getThreadGroup();
          otherThreads.add(
              "  Above thread group:" + ((tg != null) ? tg.getName() : "noGroup"));
        }
      }
      if (t.getName().contains("cling")) {
        clingThreadCount += 1;
      }
    }

    Log.debug(
        TAG,
        "Thread dump of "
            + wpThreadCount
            + " threads for "
            + mGroup.getName()
            + " and "
            + clingThreadCount
            + " cling threads out of total:"
            + totalCount);
    // Names start with WP_, the factory number and the tag, so sorting keeps threads from the same
    // factory together.
    Collections.sort(wpThreads); // Sort
    for (String s : wpThreads) {
      Log.debug(TAG, s);
    }
    Log.debug(TAG, "=======================");
    for (String s : otherThreads) {
      Log.debug(TAG, s);
    }
  }

  public static ExecutorService newFixedThreadPool(String tag, int numThreads) {
    return Executors.newFixedThreadPool(numThreads, new TaggingThreadFactory(tag));
  }

  public static ScheduledExecutorService newScheduledThreadPool(String tag, int numThreads) {
    return Executors.newScheduledThreadPool(numThreads, new TaggingThreadFactory(tag));
  }

  public static ExecutorService newCachedThreadPool(String tag) {
    return Executors.newCachedThreadPool(new TaggingThreadFactory(tag));
  }

  public static ExecutorService newSingleThreadExecutor(String tag) {
    return Executors.newSingleThreadExecutor(new TaggingThreadFactory(tag));
  }

  /**
   * Each call builds a new factory and so uses up a factory number; the returned thread is not
   * started.
   */
  public static Thread newThread(String name, Runnable runnable) {
    return new TaggingThreadFactory(name).newThread(runnable);
  }

  public static Thread newThread(String name) {
    return newThread(name, null);
  }

  /**
   * Names threads "WP_<factory number>_<tag>_<thread number>"; for example the third factory
   * created with tag "WPWorker" names its threads WP_3_WPWorker_0, WP_3_WPWorker_1, and so on.
   */
  public static class TaggingThreadFactory implements ThreadFactory {
    private static final String SEPARATOR = "_";

    private static final String SDK_NAME = "WP";

    /**
     * Shared by all factories, so two factories built with the same tag still give their threads
     * different names.
     */
    public static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(0);

    private final String mThreadName;

    public final AtomicInteger mCount = new AtomicInteger(0);

    public TaggingThreadFactory(String tag) {
      StringBuilder sb = new StringBuilder();
      sb.append(SDK_NAME); // this is the prefix
      sb.append(SEPARATOR);
      sb.append(INSTANCE_COUNTER.incrementAndGet());
      sb.append(SEPARATOR);
      sb.append(tag);
      sb.append(SEPARATOR);
      mThreadName = sb.toString();
    }

    @Override
    public Thread newThread(Runnable r) {
      // Takes the next number for each call; the new thread gets its daemon status from the thread
      // that calls this method.
      return new Thread(mGroup, r, mThreadName + mCount.getAndIncrement());
    }
  }

  public static ThreadGroup getWPGroup() {
    return mGroup;
  }
}
