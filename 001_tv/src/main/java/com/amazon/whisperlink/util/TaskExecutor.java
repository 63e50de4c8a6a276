package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor that runs WhisperLink tasks on a thread pool. Each task is wrapped in a Task, which
 * gets an ID and decorates the executing thread's name with that ID and the task's tag.
 *
 * This class allows for safe shutting down of the thread pool including all resident tasks.
 * Tasks executed by this class are not guaranteed to implement isInterrupted() and in fact,
 * the current implementation calls interrupt() on any active tasks after a specified timeout
 */
public class TaskExecutor implements Executor {
    /** Default thread keep-alive time in seconds */
    private static final int DEFAULT_THREAD_KEEP_ALIVE_TIME_IN_SECONDS = 60;

    /**
     * Suffixed with the executor name in the constructor, so every log line and pool thread name
     * carries it.
     */
    private String logTag = "TaskExecutor.";

    private ThreadPoolExecutor underlyingExecutor;

    private int totalThreads;

    /**
     * Starts at 1 and is advanced inside the synchronized execute(Task), so IDs are unique per
     * executor until the int wraps.
     */
    private int executorTaskId = 1;

    private TaskExecutionListener taskListener;

    /**
     * Counts tasks that have started and not yet completed, not live pool threads; queued tasks
     * are not counted.
     */
    private AtomicInteger numThreadsInUse;

    /**
     * Set to null on shutdown so that late start and complete callbacks from still-running tasks
     * become no-ops; guarded by activeTasksLock.
     */
    private List<Task> activeTasks;

    private final Object activeTasksLock = new Object();

    private boolean initialized = false;

    private boolean rejectWhenFull = false;

    public TaskExecutor(String executorName) {
        underlyingExecutor = null;
        logTag += executorName;
    }

    /**
     * Core size equals max size, so with an unbounded queue the pool never grows past execLimit
     * and extra tasks wait in the queue.
     */
    private ThreadPoolExecutor createDefaultExecutor(int execLimit) {
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        execLimit,
                        execLimit,
                        DEFAULT_THREAD_KEEP_ALIVE_TIME_IN_SECONDS,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new ThreadUtils.TaggingThreadFactory(logTag));
        // Lets even core threads exit after the keep-alive time, so an idle executor holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private interface TaskExecutionListener {
        void taskStarted(Task task);

        void taskCompleted(Task task);

        void taskError(Task task, int errorCode);
    }

    public static class Task implements Runnable {
        private TaskExecutionListener listener;

        private Runnable runnable;

        private String logTag;

        private String taskTag;

        private int taskId;

        public Task() {}

        public Task(Runnable runnable) {
            this.runnable = runnable;
        }

        public Task(String tag, Runnable runnable) {
            this.runnable = runnable;
            this.taskTag = tag;
        }

        public Task(String tag) {
            this.taskTag = tag;
        }

        private int getId() {
            return taskId;
        }

        private void setId(int id) {
            taskId = id;
        }

        private void setLogTag(String tag) {
            logTag = tag;
        }

        private void setTaskListener(TaskExecutionListener listener) {
            this.listener = listener;
        }

        protected String getTaskTag() {
            return taskTag == null ? "" : "_" + taskTag;
        }

        @Override
        public void run() {
            // The thread is renamed for the duration of the task and restored in finally, because
            // pool threads are reused across tasks.
            String oldName = ThreadUtils.setupDecoration("#" + taskId + getTaskTag());
            try {
                if (listener != null) {
                    listener.taskStarted(this);
                }
                // Only Exception is caught; an Error escapes to the pool, but the finally block
                // still removes the task from the active list.
                doRun();
            } catch (Exception ex) {
                Log.error(logTag, "Exception when executing task with ID :" + taskId, ex);
                if (listener != null) {
                    listener.taskError(this, 0);
                }
            } finally {
                // Completion must not throw out of run(), or the thread name would not be
                // restored.
                try {
                    if (listener != null) {
                        listener.taskCompleted(this);
                    }
                } catch (Exception ex) {
                    Log.error(logTag, "Exception when completing task with ID :" + taskId, ex);
                }
                // getTaskTag() is never null, so the decoration is always cleaned up even for
                // untagged tasks.
                ThreadUtils.cleanupDecoration(getTaskTag(), oldName);
            }
        }

        /**
         * Default body runs the wrapped runnable; with no runnable the task does nothing.
         * Subclasses override this instead of run().
         */
        protected void doRun() {
            if (runnable != null) {
                runnable.run();
            }
        }

        /**
         * This method may be overridden by different types of Task subclasses. Since there is
         * no Method
         * API to stop already running Threads/tasks in Java, this is our chance to try to
         * stop/clean
         * up this particular Task. So to all future Task subclasses, please override this method if
         * your Task is capable of running "too long", such as handling I/O or other potentially
         * blocking system operations.
         */
        public void interrupt() {}
    }

    private class TaskListener implements TaskExecutionListener {
        @Override
        public void taskStarted(Task task) {
            // A task counts as active only once it starts on a pool thread, so shutDown interrupts
            // running tasks and leaves queued ones alone.
            addTask(task);
        }

        @Override
        public void taskCompleted(Task task) {
            removeTask(task);
        }

        @Override
        public void taskError(Task task, int errorCode) {
            Log.error(logTag, "Error executing task :" + task.getId() + ". Error Code :" + errorCode);
        }
    }

    /**
     * If the list was nulled by a shutdown, the task still runs but is not tracked, and
     * numThreadsInUse is left unchanged.
     */
    private void addTask(Task task) {
        synchronized (activeTasksLock) {
            if (activeTasks == null) {
                Log.debug(
                        logTag,
                        "Executor shutdown already. Could not execute task: "
                                + task.getId()
                                + ". #Threads in use :"
                                + numThreadsInUse
                                + ". #Total threads :"
                                + totalThreads);
                // Thread pool has been shutdown already. Not continuing.
                return;
            } else {
                numThreadsInUse.incrementAndGet();
                activeTasks.add(task);
            }
        }
    }

    /**
     * Skipped after shutdown, which keeps the counter from being decremented for a task whose
     * increment was dropped.
     */
    private void removeTask(Task task) {
        synchronized (activeTasksLock) {
            if (activeTasks == null) {
                Log.debug(
                        logTag,
                        "Executor shutdown already. Not removing task : "
                                + task.getId()
                                + ". #Threads in use :"
                                + numThreadsInUse
                                + ". #Total threads :"
                                + totalThreads);
                // Thread pool has been shutdown already. Nothing to do.
                return;
            } else {
                numThreadsInUse.decrementAndGet();
                activeTasks.remove(task);
            }
        }
    }

    /**
     * Initialize the task executor, using a default ThreadPoolExecutor instance to handle the
     * tasks
     *
     * @param numThreads the number of threads to be used in this pool
     */
    public synchronized void initialize(int numThreads) {
        initialize(numThreads, null, false);
    }

    /**
     * Initialize the task executor, using the pre-constructed ThreadPoolExecutor instance.
     * The total
     * available threads will be determined based on the passed in ThreadPoolExecutor.
     *
     * @param executor an instance of an ThreadPoolExecutor
     * @param rejectWhenFull whether to reject when pool is full
     */
    public synchronized void initialize(ThreadPoolExecutor executor, boolean rejectWhenFull) {
        // The pool's maximum size becomes the rejection limit used by execute when rejectWhenFull
        // is set.
        this.initialize(executor.getMaximumPoolSize(), executor, rejectWhenFull);
    }

    /**
     * Initialize the task executor. This is safe to be called multiple times but the 2nd
     * and all
     * subsequent calls are a no-op (will not cause any action or harm).
     *
     * @param numThreads the total number of threads
     * @param executor an instance of the ThreadPoolExecutor
     */
    @Deprecated
    public synchronized void initialize(int numThreads, ThreadPoolExecutor executor) {
        this.initialize(numThreads, executor, false);
    }

    @Deprecated
    public synchronized void initialize(
            int numThreads, ThreadPoolExecutor executor, boolean rejectWhenFull) {
        // Later calls are no-ops until a shutdown resets initialized, so the first arguments win.
        if (initialized) {
            Log.debug(logTag, "Task Executor already initialized. Skipping initialization");
            // Already initialised. Do not proceed.
            return;
        }

        if (executor != null) {
            this.underlyingExecutor = executor;
        } else {
            // Fall-back to the default implementation
            this.underlyingExecutor = createDefaultExecutor(numThreads);
        }

        totalThreads = numThreads;
        // The list and counter are replaced under the lock, because task callbacks read them from
        // pool threads.
        synchronized (activeTasksLock) {
            activeTasks = new ArrayList<>();
            numThreadsInUse = new AtomicInteger(0);
        }
        taskListener = new TaskListener();

        initialized = true;
        // Set last; all of this runs under the instance monitor, so execute never sees a
        // half-initialized state.
        this.rejectWhenFull = rejectWhenFull;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** @return number of threads in the pool *actively* in use. */
    public synchronized int getNumThreadsInUse() {
        // Throws NullPointerException if called before the first initialize, because the counter
        // is created there.
        return numThreadsInUse.get();
    }

    /**
     * Executes the given task sometime in the future
     *
     * @throws IllegalStateException if called when the underlyingExecutor is not initialized
     * @param task the user task
     */
    public synchronized void execute(Task task) {
        if (!initialized) {
            throw new IllegalStateException("Task Executor not initialized");
        }

        synchronized (activeTasksLock) {
            // Only started tasks are counted, so tasks still queued in the pool do not count
            // against the limit.
            if (rejectWhenFull && numThreadsInUse.get() >= totalThreads) {
                throw new RejectedExecutionException(
                        "No free threads for execution. #Threads in use :"
                                + numThreadsInUse.get()
                                + ". #Total threads :"
                                + totalThreads);
            }
        }

        // The ID, listener and log tag are assigned before handing off, so run() sees them on the
        // pool thread.
        task.setId(executorTaskId++);
        task.setTaskListener(taskListener);
        task.setLogTag(this.logTag);
        Log.debug(
                this.logTag,
                "Setting up task# "
                        + task.getId()
                        + " to execute. #Threads in use :"
                        + numThreadsInUse.get()
                        + ". #Total threads :"
                        + totalThreads);
        // Can still throw RejectedExecutionException from the pool itself, for example once it has
        // been shut down.
        underlyingExecutor.execute(task);
    }

    /**
     * Executes the given task sometime in the future
     *
     * @param runnable the user task
     */
    @Override
    public synchronized void execute(Runnable runnable) {
        execute(new Task(runnable));
    }

    /**
     * Executes the given task sometime in the future
     *
     * @param tag the user tag for the task
     * @param runnable the user task
     */
    public synchronized void execute(String tag, Runnable runnable) {
        execute(new Task(tag, runnable));
    }

    /**
     * Clear all the tasks currently enqueued to run, and then execute the given task sometime
     * in the
     * future
     *
     * @param runnable the user task
     */
    public synchronized void clearQueueAndExecute(Runnable runnable) {
        clearQueueAndExecute(null, runnable);
    }

    /**
     * Clear all the tasks currently enqueued to run, and then execute the given task sometime
     * in the
     * future
     *
     * @param tag the user tag for the task
     * @param runnable the user task
     */
    public synchronized void clearQueueAndExecute(String tag, Runnable runnable) {
        // A null runnable returns before the queue is cleared, so the existing queue stays intact.
        if (runnable == null) {
            Log.debug(logTag, "Cannot execute a null runnable");
            return;
        }
        // Queued items are Task wrappers, so this removes pending tasks only; tasks already
        // running are not affected.
        for (Runnable r : this.underlyingExecutor.getQueue()) {
            this.underlyingExecutor.remove(r);
            Log.debug(logTag, "Clearing queue - removed task: " + r);
        }
        execute(tag, runnable);
    }

    /**
     * Attempts to shutdown the underlying executor. Various facts are noteworthy:<br>
     * <ul>
     * <li>First calls the executor's shutdown method which ensures no more tasks get
     * scheduled
     * <li>After timeBeforeForce waits on the executor's termintaion. At this point
     * the
     * executor could have been shutdown
     * <li>If the executor is still running after timeBeforeForce milliseconds, force
     * actively running threads to request an interrupt via the interrupt() method.
     * <li>timeBeforeForce is part of totalTO
     * <li>Waiting on termination will be interrupted if the calling threads gets
     * interrupted
     * <li>When (not if) the calling thread gets interrupted termination of all jobs
     * may not be guaranteed
     * <li>This method guarantees the underlying executor will no longer be referenced
     * and will be eligible for reclaim by the GC after it's current tasks have
     * gracefully terminated/interrupted
     * </ul>
     * <p>
     *
     * @param timeBeforeForce
     *            the timeout in millis for all tasks. Wait on termination
     * @param totalTO
     *            total fallback timeout period in millis
     */
    public synchronized void shutDown(long timeBeforeForce, long totalTO) {
        // Returns early when already shut down, so repeated calls are harmless.
        if (underlyingExecutor == null || underlyingExecutor.isShutdown()) {
            Log.info(logTag, "Executor Service was already shutdown");
            return;
        }
        underlyingExecutor.shutdown();

        // With timeBeforeForce of 0 or less there is no graceful wait and active tasks are
        // interrupted straight away.
        if (timeBeforeForce > 0) {
            try {
                underlyingExecutor.awaitTermination(timeBeforeForce, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.warning(logTag, "Interrupted waiting for Server termination", e);
                // Re-asserts the interrupt flag; the check further down then skips the second
                // wait.
                Thread.currentThread().interrupt();
            }
        }
        if (!underlyingExecutor.isTerminated()) {
            // Try to interrupt the active tasks
            synchronized (activeTasksLock) {
                // Relies on each Task's own interrupt(); the base Task does nothing, so only
                // overriding subclasses react.
                if (activeTasks != null && !activeTasks.isEmpty()) {
                    for (Task task : activeTasks) {
                        task.interrupt();
                    }
                }
                // Nulling the list stops later start and complete callbacks from touching the list
                // or counter.
                activeTasks = null;
            }
            // totalTO includes timeBeforeForce; for example 2000 and 5000 leave a further 3000 ms
            // wait after the interrupts.
            long remainingTO = totalTO - timeBeforeForce;
            if (remainingTO > 0 && !Thread.currentThread().isInterrupted()) {
                try {
                    underlyingExecutor.awaitTermination(remainingTO, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.warning(logTag, "Interrupted waiting for Server termination", e);
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Cleared even if tasks are still running, so a later initialize can build a fresh pool.
        underlyingExecutor = null;
        initialized = false;
    }

    public synchronized List<Runnable> shutdownNow(long awaitTerminateMillis) {
        // Throws NullPointerException if the executor was never initialized or was already shut
        // down.
        List<Runnable> remainingTasks = underlyingExecutor.shutdownNow();
        synchronized (activeTasksLock) {
            // Task.interrupt() hooks are not called here; only the pool's thread interrupts apply.
            activeTasks = null;
        }
        if (awaitTerminateMillis > 0 && !Thread.currentThread().isInterrupted()) {
            try {
                underlyingExecutor.awaitTermination(awaitTerminateMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.warning(logTag, "shutdownNow() interrupted.");
                Thread.currentThread().interrupt();
            }
        }
        underlyingExecutor = null;
        initialized = false;
        return remainingTasks;
    }
}
