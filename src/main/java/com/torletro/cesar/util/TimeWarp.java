package com.torletro.cesar.util;

import android.util.Log;

/**
 * Maps elapsed output time (us) to media time in [mMarkIn, mMarkOut] over three segments. Ease-in
 * ramps linearly from mInSpeed to mSpeed, the normal part runs at mSpeed, and ease-out ramps to
 * mOutSpeed. A linear ramp covers average speed times duration of media. mInSpeed and mOutSpeed
 * stay 1.0 in this class.
 */
public class TimeWarp
{
    private static final String TAG = "TimeWarp";
    private static final boolean DEBUG_LOG = false;
    private static void debugLog(String format, Object... args)
    {
        if (DEBUG_LOG)
            Log.d(TAG, String.format(format, args));
    }

    private long mEaseInDuration = 0;
    private long mEaseInMediaTime = 0;
    private long mEaseOutDuration = 0;
    private long mEaseOutMediaTime = 0;
    private long mNormalSpeedDuration = 0;
    private long mNormalSpeedMediaTime = 0;

    private double mSpeed = 1.0;
    private double mInSpeed = 1.0;
    private double mOutSpeed = 1.0;

    private long mMarkIn;
    private long mMarkOut;
    private boolean mEnableEaseIn;
    private boolean mEnableEaseOut;
    private final long DEFAULT_EASE_DURATION = 1000000; // 1 seconds (1e6 us)

    public TimeWarp(long markIn, long markOut, boolean enableEaseIn, boolean enableEaseOut)
    {
        debugLog("TimeWarp, markIn %d, markOut %d, easeIn %b, easeOut %b", markIn, markOut, enableEaseIn, enableEaseOut);
        mMarkIn = markIn;
        mMarkOut = markOut;
        mEnableEaseIn = enableEaseIn;
        // Ease durations start at the default here and in calculateSpeed. calculateDuration can
        // only shrink them.
        mEaseInDuration = mEnableEaseIn? DEFAULT_EASE_DURATION: 0;
        mEnableEaseOut = enableEaseOut;
        mEaseOutDuration = mEnableEaseOut? DEFAULT_EASE_DURATION: 0;
        calculateDuration();
    }

    /**
     * Set the normal speed
     * @param speed
     */
    public void setSpeed(double speed)
    {
        debugLog("setSpeed %f", speed);
        mSpeed = speed;
        // Reuses the current ease durations, which an earlier boundary case may have shrunk,
        // instead of resetting them to the default.
        calculateDuration();
    }

    /**
     * Set total duration value
     * @param duration
     */
    public void setDuration(long duration)
    {
        // Derives mSpeed. If no positive speed fits, mSpeed becomes -1 and all durations become 0.
        calculateSpeed(duration);
    }
    /**
     * Get the duration value
     * @return The duration
     */
    public long getDuration()
    {
        // Truncation to long can leave this a few us off a duration passed to setDuration.
        return mEaseInDuration + mNormalSpeedDuration + mEaseOutDuration;
    }

    /**
     * Get the speed value
     * @return The speed
     */
    public double getSpeed()
    {
        return mSpeed;
    }

    /**
     * Calculate TimeWarp's normal-speed duration (mNormalSpeedDuration) and
     * ease-in-ease-out duration (mEaseInDuration and mEaseOutDuration).
     *
     * When the media time is too short for the default ease-in-ease-out duration,
     * adjust it to make its sum equals to total duration properly.
     */
    private void calculateDuration()
    {
        // Example with mediaTime 10,000,000, speed 2 and both eases: each ease covers (1+2)*1e6/2
        // = 1,500,000 of media. The normal part covers 7,000,000 in 3,500,000, for a total of
        // 5,500,000.
        long mediaTime = mMarkOut - mMarkIn;
        debugLog("calculateDuration, mediaTime %d, speed %f, easeIn %b, easeOut %b", mediaTime, mSpeed, mEnableEaseIn, mEnableEaseOut);

        // mEaseInDuration and mEaseOutDuration are set when constructor or calculateSpeed() called.
        // Calculate mEaseInMediaTime and mEaseOutMediaTime with default duration.
        if (mEnableEaseIn)
            mEaseInMediaTime = (long) (((mInSpeed + mSpeed) * mEaseInDuration) / 2.0);
        else {
            mEaseInMediaTime = 0;
            mEaseInDuration = 0;
        }
        if (mEnableEaseOut)
            mEaseOutMediaTime = (long) (((mOutSpeed + mSpeed) * mEaseOutDuration) / 2.0);
        else {
            mEaseOutMediaTime = 0;
            mEaseOutDuration = 0;
        }

        // Decrease Ease-in/Ease-out duration if mediaTime is not long enough to play both Ease-in/Ease-out at the same time.
        // e.g. (mediaTime < (mEaseInMediaTime + mEaseOutMediaTime)) therefore (mNormalSpeedMediaTime < 0)
        mNormalSpeedMediaTime = mediaTime - mEaseInMediaTime - mEaseOutMediaTime;
        if (mNormalSpeedMediaTime >= 0) {
            // Normal case: using default ease duration, mNormalSpeedMediaTime >= 0
            debugLog("  Normal case");
            mNormalSpeedDuration = (long) (mNormalSpeedMediaTime / mSpeed);
        } else {
            // Boundary case: total mediaTime is not enough for using default ease-in-ease-out duration, or no enough for normal-speed mediaTime to play
            debugLog("  Boundary case");
            // Each enabled ease takes half the media here. With speed 2 and mediaTime 2,000,000,
            // each gets 1,000,000 of media in 666,666 us. With one ease, the normal part gets the
            // other half, and with both an odd mediaTime leaves 1 us for the normal part.
            if (mEnableEaseIn) {
                mEaseInMediaTime = mediaTime / 2;
                mEaseInDuration = (long) ((mEaseInMediaTime * 2.0) / (mInSpeed + mSpeed));
            }
            if (mEnableEaseOut) {
                mEaseOutMediaTime = mediaTime / 2;
                mEaseOutDuration = (long) ((mEaseOutMediaTime * 2.0) / (mOutSpeed + mSpeed));
            }
            mNormalSpeedMediaTime = mediaTime - mEaseInMediaTime - mEaseOutMediaTime;
            if (mNormalSpeedMediaTime > 0)
                mNormalSpeedDuration = (long) (mNormalSpeedMediaTime / mSpeed);
            else
                mNormalSpeedDuration = 0;
        }
        debugLog("== result: easeIn duration %d, easeOut duration %d, normalSpeed duration %d", mEaseInDuration, mEaseOutDuration, mNormalSpeedDuration);
        debugLog("           total duration %d", getDuration());
    }

    /**
     * Inverse of calculateDuration: starts from the default ease durations and solves for mSpeed.
     */
    private void calculateSpeed(long duration)
    {
        long mediaTime = mMarkOut - mMarkIn;

        mEaseInDuration = mEnableEaseIn? DEFAULT_EASE_DURATION: 0;
        mEaseOutDuration = mEnableEaseOut? DEFAULT_EASE_DURATION: 0;

        debugLog("calculateSpeed, mediaTime %d, duration %d, easeIn %b, easeOut %b", mediaTime, duration, mEnableEaseIn, mEnableEaseOut);

        /*
         * mediaTime = (easeInSpeed + speed) * easeInDuration/2 + speed * normalSpeedDuration
         *           + (speed + easeOutSpeed) * easeOutDuration/2
         *         => speed = (mediaTime - (easeInSpeed*easeInDuration + easeOutSpeed*easeOutDuration)/2)
         *              / (normalSpeedDuration + (easeInDuration + easeOutDuration)/2)
         */
        mNormalSpeedDuration = duration - mEaseInDuration - mEaseOutDuration;
        if (mNormalSpeedDuration >= 0) {
            debugLog("    Normal case");
            // Example: mediaTime 10,000,000, duration 5,500,000, both eases gives (10e6 - 1e6) /
            // (3.5e6 + 1e6) = 2, matching calculateDuration.
            mSpeed =
                ((double) mediaTime - (mInSpeed * mEaseInDuration + mOutSpeed * mEaseOutDuration) / 2.0)
                / ((double) mNormalSpeedDuration + (mEaseInDuration + mEaseOutDuration) / 2.0);
            debugLog("== result, speed %f", mSpeed);
        } else {
            // Boundary case: target duration is not enough for using default ease-in-ease-out duration.
            // Solve a*speed^2 + b*speed + c = 0 for speed:
            // speed = (-b + sqrt(b^2-4*a*c)) / (2*a)
            double a = 0f, b = 0f, c = 0f;
            // Coefficients follow the boundary split of calculateDuration, where each ease carries
            // half the media. With both eases, duration = M/(in+s) + M/(out+s). E.g. M 2,000,000
            // and duration 1,333,333 reduce to s^2 - s - 2 = 0, so s = 2.
            if (mEnableEaseIn && mEnableEaseOut) {
                debugLog("    Boundary case: easeIn + easeOut");
                a = duration;
                b = duration * (mInSpeed + mOutSpeed) - 2 * mediaTime;
                c = duration * mInSpeed * mOutSpeed - mediaTime * (mInSpeed + mOutSpeed);
            } else if (mEnableEaseIn) {
                // One ease plus the normal part: duration = M/(in+s) + M/(2s).
                debugLog("    Boundary case: easeIn + normalSpeed");
                a = 2 * duration;
                b = 2 * duration * mInSpeed - 3 * mediaTime;
                c = - mediaTime * mInSpeed;
            } else if (mEnableEaseOut) {
                debugLog("    Boundary case: normalSpeed + easeOut");
                a = 2 * duration;
                b = 2 * duration * mOutSpeed - 3 * mediaTime;
                c = - mediaTime * mOutSpeed;
            }
            // A zero discriminant counts as no solution. With neither ease enabled this branch is
            // reached only for a negative duration, where a, b and c are all 0 and the speed
            // becomes -1.
            if (b*b - 4*a*c > 0) {
                double speed = (-b + Math.sqrt(b*b - 4*a*c)) / (2*a);
                // Takes the larger root first. If it isn't positive, the smaller root is used, and
                // that one is checked below.
                if (speed > 0)
                    mSpeed = speed;
                else
                    mSpeed = (-b - Math.sqrt(b*b - 4*a*c)) / (2*a);
                debugLog("== result, speed %f", mSpeed);
            } else {
                debugLog("== result, invalid case");
                mSpeed = -1f;
            }
        }
        // A non-positive speed zeroes every duration but leaves the media times from earlier
        // calls.
        if (mSpeed > 0)
            calculateDuration();
        else {
            mEaseInDuration = 0;
            mEaseOutDuration = 0;
            mNormalSpeedDuration = 0;
        }
    }

    /**
     * Get the mediaTime value
     * @return The mediaTime of current duration
     */
    public long getMediaTime(long duration)
    {
        // Not clamped: durations past the total keep extrapolating the ease-out ramp.
        long mediaTime = mMarkIn;
        if (duration > mEaseInDuration) { // Duration locates on easeOut or normalSpeed
            mediaTime += mEaseInMediaTime;
            if (mEaseOutDuration > 0 && duration > (mEaseInDuration + mNormalSpeedDuration)) { // Duration locates on easeOut
                mediaTime += mNormalSpeedMediaTime;
                long easeOutProgressDuration = duration - mEaseInDuration - mNormalSpeedDuration;
                double easeOutSpeed = mSpeed + ((mOutSpeed - mSpeed ) * easeOutProgressDuration) / mEaseOutDuration;
                mediaTime += (long) (easeOutProgressDuration * (mSpeed + easeOutSpeed) / 2.0);
            } else // Duration locates on normalSpeed
                mediaTime += (long) ((duration - mEaseInDuration) * mSpeed);
        } else { // Duration locates on easeIn
            // Example with speed 2 and a 1,000,000 ease-in: at 500,000 the speed is 1.5, giving
            // (1+1.5)*500000/2 = 625,000 past mMarkIn. With no ease-in, duration 0 yields NaN
            // here, which the long cast turns into 0, so mMarkIn is returned.
            double easeInSpeed = mInSpeed + ((mSpeed - mInSpeed ) * duration) / mEaseInDuration;
            mediaTime += (long) ((mInSpeed + easeInSpeed) * duration / 2.0);
        }
        debugLog("getMediaTime (%d): %d", duration, mediaTime);
        return mediaTime;
    }

    /**
     * Return the duration value of easeIn duration
     * @return The duration of ease-in duration
     */
    public long getEaseInDuration()
    {
        return mEaseInDuration;
    }

    /**
     * Return the value of ease-in media time
     * @return The media time of ease-in
     */
    public long getEaseInMediaTime()
    {
        return mEaseInMediaTime;
    }

    /**
     * Return the value of normal-speed duration
     * @return The duration of normal-speed part
     */
    public long getNormalSpeedDuration()
    {
        return mNormalSpeedDuration;
    }

    /**
     * Return the value of normal-speed media time
     * @return The media time of normal-speed part
     */
    public long getNormalSpeedMediaTime()
    {
        return mNormalSpeedMediaTime;
    }

    /**
     * Return the duration value of easeOut duration
     * @return The duration of ease-out duration
     */
    public long getEaseOutDuration()
    {
        return mEaseOutDuration;
    }

    /**
     * Return the value of ease-out media time
     * @return The media time of ease-out
     */
    public long getEaseOutMediaTime()
    {
        return mEaseOutMediaTime;
    }

    /**
     * Return the speed value of easeIn average speed
     * @return The easeIn average speed value
     */
    public double getAverageEaseInSpeed()
    {
        // Ramps are linear, so this average times the ease duration gives the ease media time.
        return (mInSpeed + mSpeed) / 2;
    }

    /**
     * Return the speed value of easeOut average speed
     * @return The easeOut average speed value
     */
    public double getAverageEaseOutSpeed()
    {
        return (mSpeed + mOutSpeed) / 2;
    }

    /**
     * Return the duration by input media-time and speed
     * @param markIn
     * @param markOut
     * @param enableEaseIn
     * @param enableEaseOut
     * @param speed
     * @return The duration value
     */
    public static long getTimeWarpDuration(long markIn, long markOut, boolean enableEaseIn, boolean enableEaseOut, double speed)
    {
        // Builds a throwaway instance only to run the conversion; getTimeWarpSpeed does the same.
        TimeWarp timeWarp = new TimeWarp(markIn, markOut, enableEaseIn, enableEaseOut);
        timeWarp.setSpeed(speed);
        long duration = timeWarp.getDuration();
        debugLog("getTimeWarpDuration: %d", duration);
        return duration;
    }

    /**
     * Return the speed by input media-time and duration
     * @param markIn
     * @param markOut
     * @param enableEaseIn
     * @param enableEaseOut
     * @param duration
     * @return The speed value
     */
    public static double getTimeWarpSpeed(long markIn, long markOut, boolean enableEaseIn, boolean enableEaseOut, long duration)
    {
        TimeWarp timeWarp = new TimeWarp(markIn, markOut, enableEaseIn, enableEaseOut);
        timeWarp.setDuration(duration);
        double speed = timeWarp.getSpeed();
        debugLog("getTimeWarpSpeed: %f", speed);
        return speed;
    }
}
