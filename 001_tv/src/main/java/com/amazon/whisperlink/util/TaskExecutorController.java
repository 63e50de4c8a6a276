package com.amazon.whisperlink.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class holds the TaskExecutor and its associated thread. The TaskExecutor is
 * created in that thread and destroyed already before the thread exits.
 * This makes TaskExecutor easier to use, since all tasks using it will be
 * created in its main loop.
 * The TaskExecutor instance is available only in its task loop. For this
 * purpose, the task loop must be implemented as a subclass of TaskExecutorController.TaskRunner.
 * Usage:
 * TaskExecutorController myTEC = new TaskExecutorController(...,new TaskExecutorController.TaskRunner(){
 *      public void run(){
 *          for(;;){
 *              // task loop, submitting tasks via execute()
 *          }
 *      }
 * });
 * Class that owns myTEC must call start() and stop() when needed.
 *
 * The TaskExecutor is shut down immediately when the task loop exits.
 */
public class TaskExecutorController {
  private final int numThreads;
  private final String logTag;
  private final TaskRunner taskRunner;

  private Thread myThread=null;

  private static final Integer
      STATUS_UNSTARTED=0,
      STATUS_STARTED=1,
      STATUS_STOPPED=2;

  private AtomicInteger status = new AtomicInteger(STATUS_UNSTARTED);

  /**
   * Initialize TaskExecutorController. Pass the taskRunner now, and
   * start() later.
   */
  public TaskExecutorController(String logTag,int numThreads, TaskRunner taskRunner){
    this.logTag = "TEC."+logTag;
    this.numThreads = numThreads;
    this.taskRunner = taskRunner;
  }

  /**
   * Start TaskExecutorController. It will start its own executor thread
   */
  public void start(){
    // compareAndSet makes start() one-shot: only the first call from the unstarted state creates the
    // thread.
    Integer currentStatus = status.get();
    if(status.compareAndSet(STATUS_UNSTARTED, STATUS_STARTED)){
      myThread = new Thread(new Runnable(){
        public void run(){
          try{
            // The executor is created, used and shut down on this one thread, so its lifetime
            // matches the task loop.
            TaskExecutorController.this.taskExecutor = new TaskExecutor(TaskExecutorController.this.logTag);
            TaskExecutorController.this.taskExecutor.initialize(numThreads);
            TaskExecutorController.this.taskRunner.setTaskExecutor(TaskExecutorController.this.taskExecutor);
            TaskExecutorController.this.taskRunner.run(); // will run forever, if implemented properly;
          } finally { // create and destroy happen in the same thread as the task loop
            // Stays null if the TaskExecutor constructor threw; otherwise it is shut down however
            // run() ended.
            if(TaskExecutorController.this.taskExecutor != null){
              TaskExecutorController.this.taskExecutor.shutdownNow(0); // kill immediately
            }
            status.set(STATUS_STOPPED);
          }
        }
      });
      // A daemon thread, so a controller that is never stopped does not keep the JVM alive.
      myThread.setDaemon(true);
      myThread.setName(this.logTag);
      myThread.start();
    } else {
      Log.debug(logTag, "start(), invalid status="+currentStatus);
    }
  }

  /**
   * Stop TaskExecutorController. Tasks currently running in its executor
   * will die.
   */
  public void stop(){
    // Setting STOPPED before start() makes any later start() a no-op as well.
    Integer currentStatus = status.getAndSet(STATUS_STOPPED);
    if(currentStatus == STATUS_STARTED){
      // Interrupting only helps if the task loop checks for interruption; returning from run()
      // then triggers the shutdown in finally.
      myThread.interrupt();
      myThread = null;
    } else {
      Log.debug(logTag, "stop(), invalid status="+currentStatus);
    }
  }

  // The taskExecutor instance, created and destroyed in the controller thread
  private TaskExecutor taskExecutor = null;

  /**
   * To use the TaskExecutorController, a subclass must be implemented
   * for its task loop. This TaskRunner will be run in the thread of
   * the TaskExecutor, with the local taskExecutor variable bound to
   * the created executor, that will no longer be null.
   * That same Task executor can/should be used for attaching new tasks.
   */

  public static abstract class TaskRunner implements Runnable{
    /**
     * Set on the controller thread before run(); until then execute() drops tasks silently.
     */
    private TaskExecutor taskExecutor = null;
    private void setTaskExecutor(TaskExecutor taskExecutor){
      this.taskExecutor = taskExecutor;
    }
    public void execute(TaskExecutor.Task task) {
      if(taskExecutor != null){
        taskExecutor.execute(task);
      }
    }
    public void execute(Runnable runnable) {
      if(taskExecutor != null){
        taskExecutor.execute(runnable);
      }
    }

    public abstract void run();
  }


}
