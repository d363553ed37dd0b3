/*
 * Counts elapsed time upward on the looper of the Handler it extends, adding the real time since
 * the last tick to a running total and notifying a listener each tick. start, resume and pause
 * post or remove one shared Runnable, which reposts itself every interval while the timer is
 * started and not paused. stop reports completion to the listener and clears both flags. The total
 * can be seeded through the constructor or setTimeSoFar and is split into seconds, minutes and
 * hours.
 */
package com.ralratra.android.timer;

import android.os.Handler;
import android.os.SystemClock;

public class StopwatchTimer extends Handler {

    public interface OnTickListener {
        void onStopwatchTick(StopwatchTimer stopwatch);
        void onStopwatchFinished(StopwatchTimer stopwatch);
    }
    
    /**
     * Delay in milliseconds between ticks.
     */
    protected final long mCountUpInterval;
    protected final long mCountUpMillis;
    
    /**
     * Zero means no tick has happened since the last start or resume.
     */
    protected long mLastTickTime;
    protected long mCurrentCount;
    
    protected boolean mTimerStarted = false;
    protected boolean mTimerPaused = false;
    
    protected OnTickListener mOnTickListener;

    public StopwatchTimer(long timeSoFar, long countUpInMillis, long intervalInMillis) {
        mCurrentCount = timeSoFar;
        mCountUpMillis = countUpInMillis;
        mCountUpInterval = intervalInMillis;
    }
    
    public void setOnTickListener(OnTickListener listener) {
        mOnTickListener = listener;
    }
    
    public synchronized void start() {
        // A running, unpaused timer ignores start, so repeated calls never post a second ticker.
        if (!mTimerStarted || mTimerPaused) {
            // Clearing the last tick time keeps time spent stopped or paused out of the count.
            mLastTickTime = 0;
            mTimerStarted = true;
            mTimerPaused = false;
       
            post(mTicker);
        }
    }
    
    public synchronized void pause() {
        // Sets the flag and removes the posted ticker; resume() or start() posts it again.
        mTimerPaused = true;
        removeCallbacks(mTicker);
    }
    
    public synchronized void resume() {
        if (mTimerPaused) {
            mTimerPaused = false;
            mLastTickTime = 0;

            post(mTicker);
        }
    }
    
    public synchronized void stop() {
        mLastTickTime = 0;
        // stop expects a listener to have been set, since it calls it without a null check.
        mOnTickListener.onStopwatchFinished(this);
        removeCallbacks(mTicker);
        
        mTimerStarted = false;
        mTimerPaused = false;
    }
    
    public boolean isStarted() {
        return mTimerStarted;
    }

    public boolean isPaused() {
        return mTimerPaused;
    }
    
    public void setTimeSoFar(long timeInMillis) {
        mCurrentCount = timeInMillis;
    }
    
    public long getTimeSoFar() {
        return mCurrentCount;
    }
    
    public int getSecondsSoFar() {
        return getSeconds(getTimeSoFar());
    }
    
    public int getMinutesSoFar() {
        return getMinutes(getTimeSoFar());
    }

    public int getHoursSoFar() {
        return getHours(getTimeSoFar());
    }
    
    protected int getSeconds(long timeInMillis) {
        // The cast happens before the modulo; for example, 125,000 ms gives 125 seconds and then
        // 5.
        return (int) (timeInMillis / 1000) % 60;
    }
    
    protected int getMinutes(long timeInMillis) {
        return (int) (timeInMillis / 1000 / 60 % 60);
    }

    protected int getHours(long timeInMillis) {
        // Hours wrap at 24; for example, 90,000,000 ms is 25 hours and reports 1.
        return (int) (timeInMillis / 1000 / 60 / 60 % 24);
    }

    protected Runnable mTicker = new Runnable() {
       public synchronized void run() {
           if (isStarted() && !isPaused()) {
               // The first tick after start or resume takes the current time as its base, so it
               // adds zero.
               if (mLastTickTime == 0) {
                   mLastTickTime = SystemClock.elapsedRealtime();
               }
               
               long currentTickTime = SystemClock.elapsedRealtime();
               long diff = currentTickTime - mLastTickTime;
               
               mCurrentCount += diff;
               mLastTickTime = currentTickTime;
               
               if (mOnTickListener != null) {
                   mOnTickListener.onStopwatchTick(StopwatchTimer.this);
               }
               // Rescheduling happens only inside this branch, so once paused or stopped the
               // ticker stops reposting itself.
               postDelayed(this, mCountUpInterval);
           }
       }
    };
}
