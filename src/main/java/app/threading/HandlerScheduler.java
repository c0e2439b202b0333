/*
 * RxJava Scheduler that posts work as Messages to one Android Handler, optionally marked
 * asynchronous. Each task is wrapped in a ScheduledRunnable that passes it through
 * RxJavaPlugins.onSchedule, reports its errors to RxJavaPlugins.onError, and can remove itself
 * from the handler when disposed. Workers tag their messages with themselves, so disposing a
 * worker drops all its pending work at once. scheduleDirect posts without a worker and so without
 * that tag.
 */
package app.threading;

import android.os.Handler;
import android.os.Message;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Scheduler;

final class HandlerScheduler extends Scheduler {
    private final boolean async;
    private final Handler handler;

    private static final class HandlerWorker extends Scheduler.Worker {
        private final boolean async;
        /**
         * Volatile because dispose may run on a different thread from schedule, which reads this
         * flag twice.
         */
        private volatile boolean disposed;
        private final Handler handler;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
            if (runnable == null) {
                throw new NullPointerException("run == null");
            } else if (unit == null) {
                throw new NullPointerException("unit == null");
            } else if (this.disposed) {
                return Disposable.disposed();
            } else {
                Handler handler = this.handler;
                ScheduledRunnable scheduledRunnable = new ScheduledRunnable(handler, RxJavaPlugins.onSchedule(runnable));
                // A Message built with a Runnable makes the handler run the wrapper as the message
                // callback.
                Message message = Message.obtain(handler, scheduledRunnable);
                // lets dispose() remove every message of this worker at once
                message.obj = this;
                if (this.async) {
                    // Asynchronous messages are not held back by synchronization barriers in the
                    // looper.
                    message.setAsynchronous(true);
                }
                handler.sendMessageDelayed(message, unit.toMillis(delay));
                // disposal may have raced with posting the message
                if (!this.disposed) {
                    return scheduledRunnable;
                }
                // Removes the message just posted, matched by the wrapper instance.
                handler.removeCallbacks(scheduledRunnable);
                return Disposable.disposed();
            }
        }

        @Override
        public void dispose() {
            // Setting the flag before removal means a concurrent schedule either sees it up front
            // or removes its own message after posting.
            this.disposed = true;
            // Removes only messages whose obj is this worker, leaving other workers' tasks and
            // direct tasks on the shared handler untouched.
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    private static final class ScheduledRunnable implements Runnable, Disposable {
        /**
         * Set on dispose for isDisposed; run does not check it, so execution is stopped by the
         * removeCallbacks call instead.
         */
        private volatile boolean disposed;
        private final Handler handler;
        private final Runnable runnable;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            // A task that is already running or finished is unaffected; only a still-pending
            // message is removed.
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } catch (Throwable error) {
                // Errors go to the global RxJava error handler instead of propagating into the
                // looper thread's message loop.
                RxJavaPlugins.onError(error);
            }
        }
    }

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        // Every worker shares this scheduler's handler and async setting.
        return new HandlerWorker(this.handler, this.async);
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit unit) {
        if (runnable == null) {
            throw new NullPointerException("run == null");
        } else if (unit != null) {
            Handler handler = this.handler;
            ScheduledRunnable scheduledRunnable = new ScheduledRunnable(handler, RxJavaPlugins.onSchedule(runnable));
            // message.obj stays unset here, so disposing a worker never removes direct tasks; they
            // are cancelled only through the returned Disposable.
            Message message = Message.obtain(handler, scheduledRunnable);
            if (this.async) {
                message.setAsynchronous(true);
            }
            handler.sendMessageDelayed(message, unit.toMillis(delay));
            return scheduledRunnable;
        } else {
            throw new NullPointerException("unit == null");
        }
    }
}
