package com.TELBELIA.NEPTUN.Libraries;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main looper, so start() may be called from any thread, also from onFinish()
 * to repeat. Ticks every countDownInterval, then onFinish() once the time is up.
 */
public abstract class CountDownTimer {

    private long Long_Future, Long_Interval, Long_Stop;
    private Handler Handler_ = new Handler(Looper.getMainLooper());

    private Runnable Runnable_ = new Runnable() {
        public void run() {
            long Long_Left = Long_Stop - SystemClock.elapsedRealtime();
            if (Long_Left <= 0) {
                onFinish();
            } else {
                onTick(Long_Left);
                Handler_.postDelayed(this, Math.min(Long_Left, Long_Interval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        Long_Future = millisInFuture;
        Long_Interval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        Handler_.removeCallbacks(Runnable_);
        Long_Stop = SystemClock.elapsedRealtime() + Long_Future;
        Handler_.post(Runnable_);
        return this;
    }

    public synchronized void cancel() {
        Handler_.removeCallbacks(Runnable_);
    }
}
