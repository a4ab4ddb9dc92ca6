/*
 * Runs each Runnable on one shared cached thread pool, which reuses idle threads, so tasks run
 * concurrently in no set order.
 */
package com.drabeto.callrecorder.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a shared pool.
 */
public class Executor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
