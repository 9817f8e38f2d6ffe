package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;

public class TimelineContainerView extends RelativeLayout {
    // Range [0:1] for display width.
    public float playheadPosition = 0.0f;
    // Hold reference to save traverse time.
    public View playheadView = null;
    // base for shifting content of the tracks
    public float playheadBaseX = -1.0f;
    // base for shifting content of the tracks
    public float tracksBaseX = -1.0f;
    // whether the baselines above have been recorded
    private boolean baselinesRecorded = false;

    public TimelineContainerView(Context context) {
        super(context);
    }

    public TimelineContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getPlayheadPosition() {
        return playheadPosition;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        playheadView = findViewById(R.id.timeline_playhead_container);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Nothing to align before inflation or when the layout has no playhead container.
        if (playheadView == null)
            return;
        // Align the playheadView bottom center cross playhead.
        //noinspection SuspiciousNameCombination
        int playheadPositionPx = Math.round(playheadPosition * (TextFitUtil.getScreenWidth() - l));
        // Centres the playhead on its fractional position, e.g. 0.5 of (1080 - 0) px gives 540,
        // and a 40 px wide playhead gets x = 520.
        float newPlayHeadX = playheadPositionPx - playheadView.getMeasuredWidth() / 2;
        playheadView.setX(newPlayHeadX);
        if (changed) {
            //update the stored position of all the views related with the playhead
            final int containerOfTracksId = R.id.container_of_tracks;
            LinearLayout tracks = (LinearLayout) findViewById(containerOfTracksId);
            if (tracks != null) {
                // The first changed layout that finds the tracks records both baselines. Later
                // ones shift the tracks by the same amount the playhead moved from its baseline,
                // so the content stays under the playhead.
                if (!baselinesRecorded) {
                    baselinesRecorded = true;
                    playheadBaseX = playheadView.getX();
                    tracksBaseX = tracks.getX();
                } else {
                    float playheadXChange = playheadBaseX - newPlayHeadX;
                    float newTracksX = tracksBaseX - playheadXChange;
                    tracks.setX(newTracksX);
                }
            }
        }
    }

    /**
     * Layout playhead cross ruler to a new position.
     *
     * @param position Range [0:1]
     */
    public void setPlayheadPosition(float position) {
        // Clamps to [0:1], e.g. 1.3 becomes 1.0 and -0.2 becomes 0.
        playheadPosition = Math.min(Math.max(position, 0.0f), 1.0f);
        requestLayout();
    }
}
