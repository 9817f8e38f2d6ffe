/*
 * Drives a VerticalSeekBar with raw touch events and records every listener callback as text. It
 * checks that height along the bar maps to progress in each direction, and that drags report
 * fromUser true while setProgress reports false. The helper fixes the geometry so that each touch
 * position maps to an exact level.
 */
package com.torletro.powerdirector.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The editor's session sliders (opacity, speed, blending) stand upright and tell user drags from set values. */
@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

    private static VerticalSeekBar bar(int direction, final List<String> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalSeekBar bar = new VerticalSeekBar(activity);
        // Zero padding makes the track span the full 200-pixel height, so with max 100 a touch at
        // y maps straight to a level: at direction 0, y 50 gives (200 - 50) / 2 = 75 and y 150
        // gives 25.
        bar.setPadding(0, 0, 0, 0);
        bar.setMax(100);
        bar.setSeekbarDirection(direction);
        // Laying out by hand gives the bar its 40 by 200 size without a parent or a measure pass.
        bar.layout(0, 0, 40, 200);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                events.add(progress + (fromUser ? " user" : " set"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                events.add("stop");
            }
        });
        return bar;
    }

    private static void touch(VerticalSeekBar bar, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 20 is the middle of the 40-pixel width; only y decides the level.
        MotionEvent event = MotionEvent.obtain(now, now, action, 20f, y, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMapsHeightToLevelWithMinimumAtBottomAndReportsUser() {
        List<String> events = new ArrayList<>();
        VerticalSeekBar bar = bar(0, events);

        bar.setProgress(10);
        touch(bar, MotionEvent.ACTION_DOWN, 50f);
        touch(bar, MotionEvent.ACTION_MOVE, 150f);
        // The test expects no progress event for the UP at y 150, since progress is already 25
        // there.
        touch(bar, MotionEvent.ACTION_UP, 150f);

        assertEquals(25, bar.getProgress());
        assertEquals(java.util.Arrays.asList("10 set", "start", "75 user", "25 user", "stop"), events);
    }

    @Test
    public void directionOnePutsMinimumAtTop() {
        List<String> events = new ArrayList<>();
        VerticalSeekBar bar = bar(1, events);

        // Direction 1 flips the scale, so y 50 gives 50 / 2 = 25.
        touch(bar, MotionEvent.ACTION_DOWN, 50f);
        touch(bar, MotionEvent.ACTION_UP, 50f);

        assertEquals(25, bar.getProgress());
        assertEquals(java.util.Arrays.asList("start", "25 user", "stop"), events);
    }
}
