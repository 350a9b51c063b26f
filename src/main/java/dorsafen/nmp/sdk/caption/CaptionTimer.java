package dorsafen.nmp.sdk.caption;

import android.os.Handler;

public class CaptionTimer
{
    private static final String TAG = "CaptionTimer";
    private Handler mHandler;
    private Runnable mRunnable;
    private long mStartTime;
    private long mTimeRemaining;

    public CaptionTimer(Runnable runnable)
    {
        // The Handler binds to the Looper of the constructing thread, and the runnable runs on
        // that thread.
        mHandler = new Handler();
        mStartTime = 0;
        mTimeRemaining = 0;
        mRunnable = runnable;
    }

    /**
     * Sets the timer duration
     * @param ms duration to be set
     * @param start, if true, starts the timer
     */
    public void setDuration(long ms, boolean start)
    {
        mTimeRemaining = ms;
        if (start)
        {
            // The runnable is cancelled first so it is never posted twice.
            cancel();
            start();
        }
    }

    /**
     * Starts the timer
     */
    public void start()
    {
        mHandler.postDelayed( mRunnable, mTimeRemaining);
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Pauses the timer
     */
    public void pause()
    {
        cancel();
        // The next start() runs only what is left. For example, 5000 ms paused after 2000 ms
        // resumes with 3000 ms.
        if (mStartTime != 0)
        {
            mTimeRemaining -= (System.currentTimeMillis() - mStartTime);
            mStartTime = 0;
        }
    }

    /**
     * Cancels the timer
     */
    public void cancel()
    {
        mHandler.removeCallbacks( mRunnable );
    }
}
