/*
 * Bounded, lock-guarded buffer shared through one process-wide instance. Producers append log
 * lines with enqueue, which blocks once 5000 lines are held. A consumer drains everything at once
 * with takeAll, which blocks while nothing is queued. Each call signals the other side's condition
 * after it changes the size.
 */
package com.fenvezo.sdk.util;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogQueue {
    private LinkedList<String> queue;
    private Lock lock;
    private Condition notFull;
    private Condition notEmpty;
    private static LogQueue instance = new LogQueue();

    private LogQueue() {
        queue = new LinkedList<>();
        lock = new ReentrantLock();
        notFull = lock.newCondition();
        notEmpty = lock.newCondition();

    }

    public static LogQueue getInstance() {
        return instance;
    }

    public void enqueue(String log) {
        lock.lock();
        try {
            // Waits in a loop, so a wakeup that still finds 5000 lines waits again; if
            // interrupted, the line is dropped and not queued.
            while (queue.size() == 5000) {
                notFull.await();
            }
            queue.addLast(log);
            notEmpty.signal();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public boolean isEmpty() {
        return null == queue || queue.size() == 0;
    }

    public LinkedList<String> takeAll() {
        LinkedList<String> list = new LinkedList<String>();
        lock.lock();
        try {
            // An interrupt during this wait returns the still-empty list, so a caller can receive
            // zero lines.
            while (queue.size() == 0) {
                notEmpty.await();
            }
            list.addAll(queue);
            queue.clear();
            notFull.signal();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return list;
    }
}
