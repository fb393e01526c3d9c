/*
 * Runs background work on one shared cached thread pool. run numbers each Worker, makes this
 * manager its status listener and submits it. runProxy submits a plain Runnable with no id or
 * logging. The Worker callbacks only log start and finish by id.
 */
package com.brilavan.core.common.task;

import com.brilavan.core.common.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务管理器: runs every task on a background thread of a growing pool, so a task that never
 * ends does not hold up the others.
 */
public class TaskManager implements WorkerListener {
    private static final String TAG = "TaskManager";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TaskManager instance = new TaskManager();

    /**
     * Ids count up from 1, and the atomic counter gives concurrent callers distinct ids.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger threadCount = new AtomicInteger(1);
    /**
     * A cached pool creates threads on demand and reuses idle ones, so tasks never wait for a free
     * thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskManager-" + threadCount.getAndIncrement());
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    });

    public static TaskManager getInstance() {
        return instance;
    }

    public void runProxy(Runnable runnable) {
        executor.execute(runnable);
    }

    public void run(Worker worker) {
        // The id and listener are set before execute, so the worker's callbacks already see them.
        worker.setID(nextId.getAndIncrement());
        worker.setStatusListener(this);
        executor.execute(worker);
    }

    @Override
    public void onWorkStart(Worker worker) {
        LogUtil.d(TAG, "worker " + worker.getID() + " start");
    }

    @Override
    public void onWorkFinished(Worker worker) {
        LogUtil.d(TAG, "worker " + worker.getID() + " finished");
    }
}
