/*
 * Stores an activity and an action; each Start launches a new thread that reaches the UI through
 * that activity, so SetAction must come before Start.
 */
package com.TELBELIA.NEPTUN.Libraries;

import android.app.Activity;

/**
 * Runs DoInBackground on a new thread, then DoInUI on the UI thread.
 */
public class BackgroundComputings {

    public interface Action {
        void DoInBackground();

        void DoInUI();
    }

    private Activity Activity_;
    private Action Action_;

    public BackgroundComputings(Activity Activity_) {
        this.Activity_ = Activity_;
    }

    public void SetAction(Action Action_) {
        this.Action_ = Action_;
    }

    public void Start() {
        new Thread(new Runnable() {
            public void run() {
                Action_.DoInBackground();
                // Posted only after DoInBackground returns; if it throws, the thread ends and
                // nothing is posted.
                Activity_.runOnUiThread(new Runnable() {
                    public void run() {
                        Action_.DoInUI();
                    }
                });
            }
        }).start();
    }
}
