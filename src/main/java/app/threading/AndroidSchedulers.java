/*
 * Supplies the RxJava scheduler that runs work on Android's main thread through a Handler on the
 * main looper. A holder class builds the scheduler, which is handed to RxAndroidPlugins when the
 * class loads. Each mainThread call lets the plugins substitute another scheduler.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;

import io.reactivex.rxjava3.core.Scheduler;

public abstract class AndroidSchedulers {
    /**
     * The plugins' init hook may supply a different scheduler in place of the callable's result.
     */
    private static final Scheduler MAIN_THREAD = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            return MainThreadHolder.scheduler;
        }
    });

    /**
     * The holder defers building the main-looper Handler until the callable first reads it; false
     * means its messages are not marked asynchronous.
     */
    private static abstract class MainThreadHolder {
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    /**
     * The hook is checked on every call, so a handler set later in RxAndroidPlugins still
     * overrides the cached scheduler.
     */
    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_THREAD);
    }
}
