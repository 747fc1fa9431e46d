package com.lordavia.longfigurecollage.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs AsyncTasks in parallel where the platform allows.
 */
public class TaskUtils {
    /**
     * 在支持线程池的设备(android 3.0)+，则使用线程池来执行任务。
     *
     * @param task 要执行的任务。
     * @param <P>  传入任务的参数的类型。
     * @param <T>  任务类型，必须是 {@link AsyncTask} 的子类。
     * @see AsyncTask#execute(Object[])
     * @see AsyncTask#executeOnExecutor(java.util.concurrent.Executor, Object[])
     */
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task) {
        // Passes a null array, so the task receives null params.
        executeTaskWithParams(task, (P[]) null);
    }

    /**
     * 在支持线程池的设备(android 3.0)+，则使用线程池来执行任务。
     *
     * @param task   要执行的任务。
     * @param params 同时执行任务时，要传递给任务的参数。
     * @param <P>    传入任务的参数的类型。
     * @param <T>    任务类型，必须是 {@link AsyncTask} 的子类。
     * @see AsyncTask#execute(Object[])
     * @see AsyncTask#executeOnExecutor(java.util.concurrent.Executor, Object[])
     */
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTaskWithParams(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses the shared thread pool so tasks run in parallel instead of serially.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
