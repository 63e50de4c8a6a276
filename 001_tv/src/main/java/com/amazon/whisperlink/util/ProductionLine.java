/*
 * Runs Runnables one at a time on a background thread owned by a Worker. doWork appends to the
 * worker's queue and doWorkFirst puts the item at the head. Both return false and drop the item
 * unless startWorking has been called and stopWorking has not since. The worker thread blocks
 * while the queue is empty and is woken by each push. Stopping clears the queue and queues a
 * sentinel that ends the loop after the item in progress.
 */
package com.amazon.whisperlink.util;

import java.util.LinkedList;

public class ProductionLine {

    private Worker mWorker;

    /**
     * Returns true once the item is queued, not once it has run; the item runs later on the worker
     * thread.
     */
    private boolean goDoWork(final Runnable work, final boolean doFirst) {

        Worker worker = null;

        if ((worker = getWorker()) != null) {

            if (doFirst) {
                worker.pushFirstWorkItem(work);
            }
            else {
                worker.pushWorkItem(work);
            }
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the line itself so it sees the reference last written by startWorking or
     * stopWorking.
     */
    private synchronized Worker getWorker() {
        return mWorker;
    }

    private class Worker implements Runnable {

        /**
         * Volatile because the run loop tests it outside any lock, and the stop sentinel clears it
         * from inside run.
         */
        private volatile boolean mRunning = true;
        private LinkedList<Runnable> work = new LinkedList<Runnable>();

        /**
         * Iterates over an array copy so removing from the list does not disturb the loop. A null
         * type removes every item, and a non-null type matches only that exact class, not
         * subclasses.
         */
        private synchronized void flushAllWorkItemsOfType(Class<Runnable> type) {
            Object[] items = work.toArray();

            for (Object object : items) {

                if (type == null || object.getClass() == type) {

                    work.remove(object);
                }
            }
        }

        private synchronized void pushWorkItem(Runnable workItem) {
            work.add(workItem);
            // Wakes the worker thread if it is blocked in wait inside run.
            notifyAll();
        }

        private synchronized void pushFirstWorkItem(Runnable workItem) {
            work.addFirst(workItem);
            notifyAll();
        }

        private synchronized void flushQueue() {
            work.clear();
        }

        private synchronized Runnable getNextWorkItem() {

            if (work.isEmpty()) {
                return null;
            }
            else {
                return work.removeFirst();
            }
        }

        private synchronized void start() {

            new Thread(this).start();
        }

        /**
         * Clears pending items first, so the sentinel runs right after the current item; items
         * pushed later stay queued behind it and are never run by this worker.
         */
        private synchronized void stop() {
            flushQueue();
            pushFirstWorkItem(new Runnable() {

                @Override
                public void run() {

                    synchronized (this) {
                        mRunning = false;
                    }
                }
            });
        }

        /**
         * The item runs outside the lock, so other threads can queue work, including from inside
         * the item, while it executes.
         */
        @Override
        public void run() {
            // Consecutive interrupts while waiting; the worker gives up after 10
            int interruptCount = 0;

            while (mRunning) {
                Runnable works;
                synchronized (this) {
                    mRunning = true;
                    works = getNextWorkItem();

                    if (works == null) {

                        try {
                            // Waiting releases the monitor so pushes can proceed; after waking,
                            // continue re-reads the queue.
                            wait();
                            interruptCount = 0;
                        }
                        catch (InterruptedException exception) {

                            // Interrupts are otherwise ignored; a successful wait resets the
                            // count, so only ten in a row stop the thread.
                            Thread.yield();
                            if (++interruptCount >= 10) {
                                mRunning = false;
                            }
                        }
                        continue;
                    }
                }
                works.run();
                Thread.yield();
            }
        }
    }

    public boolean doWorkFirst(Runnable work) {
        return goDoWork(work, true);
    }

    public boolean doWork(Runnable work) {
        return goDoWork(work, false);
    }

    /**
     * Replaces any existing worker with a new thread; the old one finishes the item it is running
     * before its sentinel ends it.
     */
    public synchronized void startWorking() {

        if (mWorker != null) {
            mWorker.stop();
        }

        mWorker = new Worker();
        mWorker.start();
    }

    public synchronized void stopWorking() {

        if (mWorker != null) {
            mWorker.stop();
            mWorker = null;
        }
    }

    public synchronized void flushWorkItems() {

        if (mWorker != null) {
            mWorker.flushAllWorkItemsOfType(null);
        }
    }

    /**
     * Removes queued items whose class is exactly the given one; the item being run is not
     * affected.
     */
    public synchronized void flushWorkItems(Class<Runnable> item) {

        if (mWorker != null) {
            mWorker.flushAllWorkItemsOfType(item);
        }
    }

}
