package com.pridalio.android.iap;

import androidx.annotation.WorkerThread;

/**
 * One step of a purchase flow that runs on a worker thread. Each task declares its own typed
 * method (query, reserve, ...) and call() runs that same method.
 */
public abstract class IapTask {

    /**
     * Runs the task.
     *
     * @return the task's result
     * @throws IapException if the task fails
     */
    @WorkerThread
    public abstract Object call() throws IapException;
}
