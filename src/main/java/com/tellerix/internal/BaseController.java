/*
 * Holds the listener, the lifecycle state and the executors shared by controllers. Each factory
 * method returns a Runnable that subclasses post to the main executor. When it runs, it calls the
 * attached listener if there is one. failedRunnable, loadedRunnable and readyRunnable also set the
 * state, so the state changes even with no listener attached.
 */
package com.tellerix.internal;

import android.os.Handler;
import android.os.Message;

import com.tellerix.external.Controller;
import com.tellerix.logs.Logger;

abstract class BaseController implements Controller, Handler.Callback {
    /**
     * Each controller instance creates its own set of executors.
     */
    protected ThreadExecutors threads = new ThreadExecutors();
    private Listener listener;
    private Logger logger = Logger.getLogger(getClass());
    private int state = State.STATE_IDLE;

    protected Runnable clickRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClicked();
            }
        };
    }

    protected Runnable closedRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClosed();
            }
        };
    }

    protected Runnable failedRunnable(final Throwable throwable) {
        return new Runnable() {
            @Override
            public void run() {
                // A failure always returns to IDLE, so the next cache call starts a new round.
                state = State.STATE_IDLE;
                logger.log("IDLE");
                logger.send(51, "idle");
                if (listener != null)
                    listener.onAdFailed(throwable);
            }
        };
    }

    protected Runnable initFailedRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.initFailure();
            }
        };
    }

    protected Runnable loadedRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                state = State.STATE_LOADED;
                if (listener != null)
                    listener.onAdLoaded();
            }
        };
    }

    protected Runnable openedRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdOpened();
            }
        };
    }

    protected Runnable readyRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Sets READY from whatever the prior state was, each time it runs.
                state = State.STATE_READY;
                logger.send(52, "ready");
                if (listener != null)
                    listener.initSuccess();
            }
        };
    }

    protected Runnable updateRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.initUpdate();
            }
        };
    }

    boolean isLoaded() {
        return state == State.STATE_LOADED;
    }

    boolean isReady() {
        return state == State.STATE_READY;
    }

    void setState(int state) {
        logger.log("setting state " + state);
        this.state = state;
    }

    int getState() {
        return state;
    }

    void attachListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves the message to the Handler's own handling.
        return false;
    }

    /**
     * Lifecycle values compared directly with the state field; cache switches on them.
     */
    interface State {
        int STATE_IDLE = 0;
        int STATE_READY = 1;
        int STATE_CACHING = 2;
        int STATE_LOADED = 3;
        int STATE_SHOWING = 4;
    }
}
