// Stand-in for the vendor media SDK's OverlayStyle: the text paint and border of overlay text.
package com.torletro.media.video;

import android.text.TextPaint;

public final class OverlayStyle {
    public final TextPaint textPaint = new TextPaint();
    public float borderWidth;
    public double borderScale;
}
