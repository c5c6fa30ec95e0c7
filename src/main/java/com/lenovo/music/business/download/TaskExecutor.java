/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread that the
 * constructor starts. submit appends to the queue under queueLock and then wakes the worker
 * through waitLock; the worker drains the queue and otherwise waits on waitLock. The worker loop
 * has no exit, so each instance keeps its thread running.
 */
package com.lenovo.music.business.download;

import java.util.LinkedList;
import java.util.Queue;

public class TaskExecutor {

    private static int instanceCount = 0;

    private int workerId = 0;
    private int taskCount = 0;

    private WorkerThread worker = null;
    private Queue<Task> tasks = new LinkedList<Task>();

    private Object queueLock = new Object();
    private Object waitLock = new Object();
    private Object countLock = new Object();

    class WorkerThread extends Thread {

        public WorkerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (true) {
                if (hasTasks()) {
                    runNextTask();
                    continue;
                }
                try {
                    synchronized (waitLock) {
                        // Rechecking under waitLock prevents a lost wakeup: submit must take
                        // waitLock to notify, so a task added after this check is signalled only
                        // after wait has released the lock.
                        if (!hasTasks()) {
                            waitLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
    }

    abstract static class Task {
        private String name;

        public Task(String name) {
            this.name = name;
        }

        public abstract void execute();
    }

    public TaskExecutor() {
        // Instance numbers come from a static counter, giving thread names such as WorkerThread-1
        // and WorkerThread-2.
        workerId = ++instanceCount;
        worker = new WorkerThread("WorkerThread-" + workerId);
        worker.start();
    }

    private void incrementTaskCount() {
        synchronized (countLock) {
            taskCount++;
            notifyCountChanged();
        }
    }

    private void notifyCountChanged() {
    }

    public void submit(Task task) {
        synchronized (queueLock) {
            tasks.add(task);
        }
        synchronized (waitLock) {
            waitLock.notify();
        }
    }

    private boolean hasTasks() {
        synchronized (queueLock) {
            return !tasks.isEmpty();
        }
    }

    private void runNextTask() {
        synchronized(queueLock) {
            // The task runs while queueLock is held, so a concurrent submit waits until execute
            // returns.
            if(hasTasks()) {
                Task task = tasks.poll();
                if (task != null) {
                    incrementTaskCount();
                    try {
                        // Only RuntimeException is caught, and the task has already been counted
                        // before it runs.
                        task.execute();
                    } catch (RuntimeException e) {
                        // keep the worker alive for later tasks
                    }
                }
            }
        }
    }
}
