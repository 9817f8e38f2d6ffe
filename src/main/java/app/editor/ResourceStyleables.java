package app.editor;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * The styleable attribute arrays of the app's custom views, from the declare-styleable entries in
 * res/values (the index each view reads is the entry's position there).
 */
public final class ResourceStyleables {
    public static final int[] FixedAspectRatioLayoutArgs = R.styleable.FixedAspectRatioLayoutArgs;
    public static final int[] LibraryGridView = R.styleable.LibraryGridView;
    public static final int[] PanZoomView = R.styleable.PanZoomView;
    public static final int[] ProducePanelScrollView = R.styleable.ProducePanelScrollView;
    public static final int[] RegionFocusImageView = R.styleable.RegionFocusImageView;
    public static final int[] ResizableView = R.styleable.ResizableView;
    public static final int[] RulerView = R.styleable.RulerView;
    public static final int[] TimelineHorizontalScrollView = R.styleable.TimelineHorizontalScrollView;

    private ResourceStyleables() {
    }
}
