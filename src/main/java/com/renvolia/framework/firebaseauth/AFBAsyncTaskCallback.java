package com.renvolia.framework.firebaseauth;

/**
 * Callback for the result of an asynchronous auth task.
 *
 * @param <T> the result type
 */
public interface AFBAsyncTaskCallback<T> {

    /**
     * Called once the task has completed
     *
     * @param result the result of the task
     */
    void onAsyncComplete(T result);
}
