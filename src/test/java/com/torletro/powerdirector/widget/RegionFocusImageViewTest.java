/*
 * Builds a RegionFocusImageView in a Robolectric activity from an attribute set that holds one
 * value per attribute. It then checks that each of the four focus-region edges and both colours
 * come back from the attribute of the same name, with none swapped for another.
 */
package com.torletro.powerdirector.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionFocusImageViewTest {

    @Test
    public void focusRegionAndColoursComeFromTheirOwnAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.focusLeft, "0.1")
                .addAttribute(R.attr.focusTop, "0.2")
                .addAttribute(R.attr.focusRight, "0.7")
                .addAttribute(R.attr.focusBottom, "0.9")
                .addAttribute(R.attr.dimColor, "#80000000")
                .addAttribute(R.attr.focusBorderColor, "#FFFF0000")
                .build();
        RegionFocusImageView view = new RegionFocusImageView(activity, attrs);
        // The edges are compared with a small tolerance because each string is parsed into a
        // float.
        assertEquals(0.1f, view.focusRegion.left, 1e-6f);
        assertEquals(0.2f, view.focusRegion.top, 1e-6f);
        assertEquals(0.7f, view.focusRegion.right, 1e-6f);
        assertEquals(0.9f, view.focusRegion.bottom, 1e-6f);
        // The dim colour is read through its getter and the border colour straight from the field;
        // "#80000000" parses to an ARGB int whose alpha byte is 0x80.
        assertEquals(0x80000000, view.getDimColor());
        assertEquals(0xFFFF0000, view.focusBorderColor);
    }
}
