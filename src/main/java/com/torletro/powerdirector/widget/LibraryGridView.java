/*
 * Lays out adapter items as a horizontally scrolling grid: each column holds rowCount items
 * stacked top to bottom, and columns run left to right. Each layout pass reads the OverScroller,
 * clamps the offset and turns the change since the previous pass into a delta. It then recycles
 * children pushed off either edge, fills gaps from the adapter, and positions every child.
 * firstIndex and endPosition bracket the attached adapter positions, and leftOffset holds the x of
 * the first attached column. Detached views wait in per-view-type queues until obtainView reuses
 * them, and padding can be moved into saved fields to emulate clipToPadding=false.
 */
package com.torletro.powerdirector.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import app.editor.ResourceStyleables;
import app.ui.dialog.LibraryGridGestureListener;
import app.ui.dialog.LibraryGridHandler;
import app.ui.dialog.LibraryGridObserver;
import app.ui.dialog.LibraryGridTouchListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class LibraryGridView extends AdapterView<ListAdapter> {
    public final GestureDetector.OnGestureListener gestureListener;
    public final OverScroller scroller;
    public final GestureDetector gestureDetector;
    public OnTouchListener touchListener;
    /**
     * One queue per adapter view type, indexed by type; resetViews rebuilds it so its size matches
     * the current adapter's getViewTypeCount().
     */
    public final List<Queue<View>> recycledViews = new ArrayList<Queue<View>>();
    /**
     * Records the position and view type each attached child was obtained with; recycleView looks
     * children up here, so every child added must come from obtainView.
     */
    public final Map<View, ItemInfo> viewInfos = new IdentityHashMap<View, ItemInfo>();
    public ListAdapter adapter;
    public DataSetObserver dataSetObserver;
    /**
     * Adapter position just before the first attached child, so INVALID_POSITION (-1) means
     * filling starts at position 0.
     */
    public int firstIndex = -1;
    /**
     * One past the last attached adapter position; attached children cover firstIndex + 1 through
     * endPosition - 1.
     */
    public int endPosition;
    /**
     * Current scroll in pixels; lastScrollOffset is its value at the end of the previous layout
     * pass, and their difference is the delta applied to children.
     */
    public int scrollOffset;
    public int lastScrollOffset;
    /**
     * X of the leftmost attached column; moved by each delta and by one column width whenever a
     * column is recycled or added on the left.
     */
    public int leftOffset;
    /**
     * Upper bound for scrollOffset; zero makes onLayout recompute it from the measured children.
     */
    public int maxScrollOffset;
    /**
     * While set, onLayout skips clamping scrollOffset to maxScrollOffset.
     */
    public boolean layoutDirty;
    /**
     * Set through setPendingReset; the next onLayout drops and recycles all children but keeps
     * scrollOffset.
     */
    public boolean pendingReset;
    public boolean dirty;
    public ChildLocator childLocator = new ChildLocator();
    /**
     * Items per column; it is used as a divisor and modulus throughout, so it must stay above
     * zero.
     */
    public int rowCount = 1;
    /**
     * Added after each column's width whenever x advances in layout, fill, recycle and
     * scroll-bound math.
     */
    public int verticalSpacing;
    /**
     * Subtracted from the row height in measureChild to give each child's height limit.
     */
    public int horizontalSpacing;
    /**
     * These four hold the padding while useDefaultPadding is false; the view's own padding is zero
     * then, and layout offsets come from these fields.
     */
    public int savedPaddingLeft;
    public int savedPaddingTop;
    public int savedPaddingRight;
    public int savedPaddingBottom;
    /**
     * True means the view's real padding is in effect and the saved fields are zero.
     */
    public boolean useDefaultPadding = true;
    /**
     * Width-to-height factor that caps the width of MATCH_PARENT children in measureChild.
     */
    public float itemAspectRatio = 1f;
    public int selectedPosition = INVALID_POSITION;
    /**
     * Messages and callbacks posted to this handler are all removed in onDetachedFromWindow.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler;
    public Runnable postedTask;

    public LibraryGridView(Context context) {
        this(context, null);
    }

    public LibraryGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibraryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataSetObserver = new LibraryGridObserver(this);
        handler = new LibraryGridHandler(this);
        gestureListener = new LibraryGridGestureListener(this);
        scroller = new OverScroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        touchListener = new LibraryGridTouchListener(this);
        setOnTouchListener(touchListener);
        // ViewGroups skip drawing by default; clearing the flag lets this view draw itself.
        setWillNotDraw(false);
        resetState();
        if (attrs != null) {
            readStyleAttributes(context, attrs, defStyle);
        }
    }

    // Returns the number of columns.
    private int getColumns() {
        int count = adapter.getCount();
        // Ceiling division of item count by rowCount; for example 7 items with rowCount 3 gives (7
        // + 2) / 3 = 3 columns. Needs a non-null adapter.
        return (count + rowCount - 1) / rowCount;
    }

    private int getMeasuredContentHeight() {
        // Only the saved padding is subtracted; it is zero while the real padding is in use.
        // Clamped so small views never report a negative size.
        return Math.max(getMeasuredHeight() - (savedPaddingTop + savedPaddingBottom), 0);
    }

    private int getMeasuredContentWidth() {
        return Math.max(getMeasuredWidth() - (savedPaddingLeft + savedPaddingRight), 0);
    }

    private int getRowHeight() {
        // For example, 301 content pixels over 3 rows rounds 100.33 to 100.
        return Math.round((float) getMeasuredContentHeight() / rowCount);
    }

    // Overrides
    @Override
    public int computeHorizontalScrollOffset() {
        // Reports the scroller's x rather than scrollOffset, so scroll bars follow the animation
        // directly.
        return scroller.getCurrX();
    }

    @Override
    public int computeHorizontalScrollRange() {
        // Adding the extent lets the scroll bar thumb reach the end exactly when the offset equals
        // maxScrollOffset.
        return maxScrollOffset + computeHorizontalScrollExtent();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstIndex + 1;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public float getItemAspectRatio() {
        return itemAspectRatio;
    }

    @Override
    public int getLastVisiblePosition() {
        return endPosition - 1;
    }

    @Override
    public int getPaddingBottom() {
        // With useDefaultPadding false the real padding is zero, so these getters report the saved
        // values instead.
        return useDefaultPadding ? super.getPaddingBottom() : savedPaddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return useDefaultPadding ? super.getPaddingLeft() : savedPaddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return useDefaultPadding ? super.getPaddingRight() : savedPaddingRight;
    }

    @Override
    public int getPaddingTop() {
        return useDefaultPadding ? super.getPaddingTop() : savedPaddingTop;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getScrollerCurrX() {
        // Forcing the scroller to finish first means the returned x is final and later layout
        // passes see no running scroll.
        scroller.forceFinished(true);
        return scroller.getCurrX();
    }

    @Override
    public View getSelectedView() {
        if (adapter != null && adapter.getCount() > 0 && selectedPosition >= 0) {
            // Converts the adapter position to a child index; with firstIndex 5 and position 9
            // this gives child 3.
            final int childIndex = selectedPosition - (firstIndex + 1);
            if (childIndex >= 0 && childIndex < getChildCount()) {
                return getChildAt(childIndex);
            }
        }
        return null;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public final void scrollByPixels(int pixels) {
        // Zero duration, so the scroller jumps rather than animates.
        startScrollTo(pixels, 0);
    }

    public final void scrollToItem(int position) {
        if (rowCount <= 0 || position < 0) return;
        // This is a column index: the adapter position divided by items per column.
        final int rowIndex = position / rowCount;
        // Before anything is laid out, or when a reset is pending, the column width is measured
        // from a freshly obtained view. For example 10 items, rowCount 2, width 300, no padding
        // and item width 100 + spacing 10: 5 columns give 5 * 110 - 10 - 300 = 240, and position 7
        // (column 3) targets min(240, 330) = 240.
        if ((maxScrollOffset == 0 && !layoutDirty && firstIndex == INVALID_POSITION && endPosition == 0)
                || pendingReset) {
            final View view = obtainView(position);
            measureChild(view);
            final int itemWidth = view.getMeasuredWidth() + verticalSpacing;
            final int columns = getColumns();
            final int maxOffset = Math.max(0, columns * itemWidth -
                    verticalSpacing + savedPaddingLeft + savedPaddingRight - getWidth());
            setScrollBounds(maxOffset, true);
            startScrollTo(Math.min(maxOffset, rowIndex * itemWidth) - scrollOffset, 0);
        } else if (position < firstIndex || position >= endPosition - 1) {
            final int maxScroll = maxScrollOffset - savedPaddingLeft - savedPaddingRight
                    + getWidth() + verticalSpacing;
            final int columns = getColumns();
            // An empty adapter yields zero columns, which would otherwise divide by zero.
            if (columns == 0) return;
            final int itemWidth = maxScroll / columns;
            startScrollTo(Math.min(maxScrollOffset, rowIndex * itemWidth) - scrollOffset, 0);
        }
    }

    public void scrollHorizontally(int distance) {
        // Starting at x 0 with zero duration leaves the scroller's x at distance, so the next
        // layout treats it as an absolute offset; no layout is requested here.
        scroller.startScroll(0, 0, distance, 0, 0);
    }

    // Events
    @Override
    public void onDetachedFromWindow() {
        // A null token removes every pending message and runnable, so the handler stops calling
        // into a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // resetState zeroes both scroll fields; restoring only scrollOffset leaves
        // lastScrollOffset at 0, so this pass's delta equals -scrollOffset and refilled columns
        // are shifted by the whole offset.
        if (pendingReset) {
            final int oldScrollOffset = scrollOffset;
            resetState();
            recycleAllViews();
            scrollOffset = oldScrollOffset;
            pendingReset = false;
            layoutDirty = true;
        } else if (changed) {
            final int oldScrollOffset = scrollOffset;
            resetState();
            recycleAllViews();
            scrollOffset = oldScrollOffset;
            layoutDirty = true;
        }
        // Nothing is filled without items; any children were already recycled above on a reset.
        if (adapter == null || adapter.isEmpty()) {
            return;
        }
        // computeScrollOffset advances the animation and returns true while it is still running.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            awakenScrollBars();
        }
        // Clamping also stops the scroller so a fling does not keep pushing past the edge.
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        } else if (!layoutDirty && scrollOffset >= maxScrollOffset) {
            scrollOffset = maxScrollOffset;
            scroller.forceFinished(true);
        }
        // Positive when content moves right; scrolling from 100 to 130 gives -30 and shifts every
        // child 30 pixels left.
        final int delta = lastScrollOffset - scrollOffset;
        // Recycling uses the pre-layout edges plus delta, filling then measures new children
        // against the remaining ones, and only layoutChildrenAt moves views, so this order must
        // stay.
        recycleOffscreenViews(delta);
        fillBothEdges(delta);
        layoutChildrenAt(delta);
        // A zero bound is recomputed once children are measured and stays dirty.
        if (maxScrollOffset == 0) {
            setScrollBounds(getMaxScrollOffset(), true);
        }
        // Stored so the next pass computes its delta relative to this one.
        lastScrollOffset = scrollOffset;
        if (!scroller.isFinished()) {
            // Keep laying out until the scroller has finished.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets this view's size first; measureChild reads getMeasuredHeight,
        // so children are measured afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            measureChild(getChildAt(i));
        }
    }

    // Layout
    @Override
    public void setClipToPadding(boolean clipToPadding) {
        // Padding only moves when the requested clipping differs from the current mode.
        if (useDefaultPadding == clipToPadding) {
            super.setClipToPadding(clipToPadding);
            return;
        }
        // Emulate clipToPadding by changing both padding and clipToPadding at the same time.
        if (useDefaultPadding && !clipToPadding) {
            // useDefaultPadding is still true here, so these getters return the real padding.
            savedPaddingLeft = getPaddingLeft();
            savedPaddingTop = getPaddingTop();
            savedPaddingRight = getPaddingRight();
            savedPaddingBottom = getPaddingBottom();
            useDefaultPadding = false;
            // Zero real padding lets children draw into the padded area while layout still offsets
            // by the saved values.
            super.setPadding(0, 0, 0, 0);
        } else {
            // Saved values are copied before zeroing; the setPadding override then passes them
            // through because useDefaultPadding is already true.
            final int pl = savedPaddingLeft;
            final int pt = savedPaddingTop;
            final int pr = savedPaddingRight;
            final int pb = savedPaddingBottom;
            savedPaddingLeft = savedPaddingTop = savedPaddingRight = savedPaddingBottom = 0;
            useDefaultPadding = true;
            super.setPadding(pl, pt, pr, pb);

        }
        super.setClipToPadding(clipToPadding);
        requestLayout();
    }

    public void setHorizontalSpacing(int spacing) {
        // Neither spacing setter requests layout; the value is used on the next measure and
        // layout.
        horizontalSpacing = spacing;
    }

    /**
     * The ratio changes each child's width limit, so a new measure is requested.
     */
    public void setItemAspectRatio(float ratio) {
        itemAspectRatio = ratio;
        requestLayout();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // While useDefaultPadding is clear, the values go to the saved fields and the view's own
        // padding stays zero.
        if (!useDefaultPadding) {
            savedPaddingLeft = left;
            savedPaddingTop = top;
            savedPaddingRight = right;
            savedPaddingBottom = bottom;
            super.setPadding(0, 0, 0, 0);
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    public void setRowCount(int count) {
        // No validation and no relayout; zero would make the divisions in layout throw.
        rowCount = count;
    }

    @Override
    public void setSelection(int position) {
        // scrollToItem only starts the scroller and requests layout, so the child index passed to
        // dispatchItemClick comes from the current firstIndex.
        if (position >= 0) {
            scrollToItem(position);
            dispatchItemClick(position - (firstIndex + 1));
            selectedPosition = position;
        } else {
            // Negative positions leave selectedPosition unchanged and only notify the listener.
            notifyNothingSelected();
        }
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    public final void resetViews() {
        // obtainView and recycleView index these queues by view type, so they must be rebuilt for
        // each adapter.
        recycledViews.clear();
        if (adapter != null) {
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycledViews.add(new LinkedList<View>());
            }
        }
        resetState();
        // Children are dropped without recycling, so their records in viewInfos are cleared too.
        removeAllViewsInLayout();
        viewInfos.clear();
    }

    public final void dispatchLongClickAt(int childPosition) {
        // childPosition is a child index; positionOfChild converts it to the adapter position and
        // item id.
        if (childPosition >= 0) {
            AdapterView.OnItemLongClickListener onItemLongClickListener = getOnItemLongClickListener();
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(
                        this,
                        getChildAt(childPosition),
                        positionOfChild(childPosition),
                        getAdapter().getItemId(positionOfChild(childPosition)));
            }
        } else {
            notifyNothingSelected();
        }
    }

    // Recycle & Layout
    public final void recycleOffscreenViews(int delta) {
        // Every completed group of rowCount removed children advances leftOffset by one column
        // width; removing 6 children with rowCount 3 moves it two columns. firstIndex rises per
        // child so firstIndex + 1 stays the position of child 0.
        int removedCount = 0;
        View child = getChildAt(0);
        while (child != null && child.getRight() + delta <= 0) {
            removedCount++;
            if (removedCount % rowCount == 0) {
                leftOffset += child.getMeasuredWidth() + verticalSpacing;
            }
            recycleView(child);
            firstIndex++;
            child = getChildAt(0);
        }

        // Children starting at or beyond the right edge after delta are removed from the end,
        // lowering endPosition one per child.
        int last = getChildCount() - 1;
        child = getChildAt(last);
        while (child != null && child.getLeft() + delta >= getWidth()) {
            recycleView(child);
            endPosition--;
            --last;
            child = getChildAt(last);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this view and any running scroll stops before the data
        // changes.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            scroller.forceFinished(true);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        // Queues are rebuilt for the new adapter's view types before layout runs.
        resetViews();
        requestLayout();
    }

    public final void resetState() {
        // INVALID_POSITION makes fillLeft's firstIndex >= 0 test fail, so an empty view fills only
        // rightwards from position 0.
        firstIndex = INVALID_POSITION;
        endPosition = 0;
        // The first column starts after the saved left padding, which is zero while real padding
        // is used.
        leftOffset = !useDefaultPadding ? savedPaddingLeft : 0;
        lastScrollOffset = scrollOffset = 0;
        // A zero bound with dirty cleared makes onLayout recompute the bound once children exist.
        setScrollBounds(0, false);
    }

    public final View obtainView(int position) {
        final int viewType = adapter.getItemViewType(position);
        // INVALID_POSITION and ITEM_VIEW_TYPE_IGNORE are both -1, so ignored types never get a
        // convertView; an empty queue yields null and the adapter builds a new view.
        View convertView = viewType == INVALID_POSITION ? null : recycledViews.get(viewType).poll();
        View child = adapter.getView(position, convertView, this);
        viewInfos.put(child, new ItemInfo(position, viewType));
        return child;
    }

    public final void recycleAllViews() {
        // Walking backwards keeps indices of not-yet-visited children stable as each one is
        // removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycleView(getChildAt(i));
        }
    }

    public final void layoutChildrenAt(int delta) {
        if (getChildCount() <= 0) return;
        // The scroll delta is applied here once per pass; fill and recycle have already adjusted
        // leftOffset for added or removed columns.
        leftOffset += delta;
        int left = leftOffset;
        int top = savedPaddingTop;
        int rowHeight = getRowHeight();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // Centres each child in its row slot; with row height 100 and child height 80 it sits
            // 10 pixels below the slot's top.
            final int childTop = top + (rowHeight - childHeight) / 2;
            child.layout(left, childTop, left + childWidth, childTop + childHeight);
            // After rowCount children, top resets and x advances by the last child's width plus
            // spacing.
            if ((i + 1) % rowCount == 0) {
                top = savedPaddingTop;
                left += childWidth + verticalSpacing;
            } else {
                top += rowHeight;
            }
        }
    }

    // Size & Padding

    public final void readStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are read by index within the ResourceStyleables.LibraryGridView array, using
        // defStyle as the default style attribute.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResourceStyleables.LibraryGridView, defStyle, 0);

        try {
            setRowCount(a.getInteger(3, 1));
            setHorizontalSpacing(a.getDimensionPixelSize(1, 0));
            setVerticalSpacing(a.getDimensionPixelSize(2, 0));
            // At construction this may move padding given in XML into the saved fields.
            setClipToPadding(a.getBoolean(0, true));
            setItemAspectRatio(a.getFloat(4, 1));
        } finally {
            // The TypedArray is recycled even if a setter throws.
            a.recycle();
        }
    }

    public final void notifyNothingSelected() {
        AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(this);
        }
    }

    // Child Views
    public final void attachViewAt(View child, int index) {
        // AdapterView does not support addView, and adding in layout avoids requesting another
        // layout mid-pass.
        addViewInLayout(child, index, child.getLayoutParams(), true);
        // Measured right away so the fill loops can read its width.
        measureChild(child);
    }

    public final void recycleView(View child) {
        // Throws if the child did not come from obtainView, because the lookup returns null.
        final int viewType = viewInfos.get(child).viewType;
        // Views of the ignored type are not pooled and are simply removed.
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycledViews.get(viewType).offer(child);
        }
        viewInfos.remove(child);
        // Removal in layout avoids requesting another layout mid-pass.
        removeViewInLayout(child);
    }

    public int pointToPosition(int x, int y) {
        // Column matching compares x with the children's left and right within this view; row
        // matching compares y with their window positions.
        int column = childLocator.findColumnAt(x);
        int row = childLocator.findRowAtY(y);
        // Yields a child index, not an adapter position; column 2, row 1 with rowCount 3 gives 7.
        int index = column * rowCount + row;
        return (column != -1 && row != -1 && index < getChildCount()) ? index : -1;
    }

    public final void dispatchItemClick(int position) {
        // position is a child index; negative values report that nothing is selected.
        if (position >= 0) {
            AdapterView.OnItemClickListener onItemClickListener = getOnItemClickListener();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, getChildAt(position),
                        positionOfChild(position), getAdapter().getItemId(positionOfChild(position)));
            }
        } else {
            notifyNothingSelected();
        }
    }

    // Maps a child index to its adapter position.
    public final int positionOfChild(int childIndex) {
        // With firstIndex 4, child 0 maps to position 5.
        return firstIndex + 1 + childIndex;
    }

    // MATCH_PARENT takes maxWidth as an upper bound, WRAP_CONTENT is left unspecified.
    public final int makeChildMeasureSpec(int childDimension, int maxWidth, int contentWidth) {
        int mode = MeasureSpec.AT_MOST;
        if (childDimension == LayoutParams.MATCH_PARENT) {
            childDimension = maxWidth;
        } else if (childDimension == LayoutParams.WRAP_CONTENT) {
            mode = MeasureSpec.UNSPECIFIED;
        } else if (childDimension > contentWidth) {
            childDimension = contentWidth;
        } else if (childDimension >= 0) {
            mode = MeasureSpec.EXACTLY;
        } else {
            throw new IllegalArgumentException("Invalid layout_width or layout_height.");
        }
        return MeasureSpec.makeMeasureSpec(childDimension, mode);
    }

    public final void fillBothEdges(int delta) {
        // With no children, both edges start at the saved left padding; filling right first means
        // the left fill measures from the possibly new first child.
        int rightOffset = savedPaddingLeft;
        final View childRight = getChildAt(getChildCount() - 1);
        if (childRight != null) {
            rightOffset = childRight.getRight();
        }
        fillRight(rightOffset, delta);
        int leftOffset = savedPaddingLeft;
        final View childLeft = getChildAt(0);
        if (childLeft != null) {
            leftOffset = childLeft.getLeft();
        }
        fillLeft(leftOffset, delta);
    }

    public final void fillLeft(int pos, int delta) {
        // Adds earlier positions while the first child's left edge, after delta, is inside the
        // view and positions remain.
        while (pos + delta > 0 && firstIndex >= 0) {
            View child = obtainView(firstIndex);
            attachViewAt(child, 0);
            // Only a position at the top of its column moves the edge, so a whole column is
            // attached before the edge is checked again; with rowCount 3 and firstIndex 5 it adds
            // 5, 4 and 3, then moves left.
            if (firstIndex % rowCount == 0) {
                int childWidth = child.getMeasuredWidth() + verticalSpacing;
                pos -= childWidth;
                leftOffset -= childWidth;
            }
            firstIndex--;
        }
    }

    public final void fillRight(int pos, int delta) {
        final int count = adapter.getCount();
        int childIndex = getChildCount();
        // Adds positions while the right edge, after delta, is short of the width and items
        // remain.
        while (pos + delta < getWidth() && endPosition < count) {
            View child = obtainView(endPosition);
            attachViewAt(child, childIndex);
            childIndex++;
            // Columns are counted by child index, so child 0 must be the top of its column for the
            // right edge to advance per column.
            if (childIndex % rowCount == 0) {
                pos += verticalSpacing + child.getMeasuredWidth();
            }
            endPosition++;
        }
    }

    // Scroll & Fling
    public final boolean flingOnScroll(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        // Without a scroll range the fling is ignored and not consumed.
        if (maxScrollOffset <= 0) {
            scroller.forceFinished(true);
            return false;
        }
        // Velocity is negated so a leftward swipe raises the offset; the fling is bounded to 0
        // through maxScrollOffset, and the layout request starts the layout loop.
        scroller.fling(scrollOffset, 0, (int) -vX, 0, 0, maxScrollOffset, 0, 0);
        requestLayout();
        return true;
    }

    public final boolean startScrollTo(int amount, int duration) {
        // Targets past the maximum are cut short; from offset 100 with max 240, amount 200 scrolls
        // only 140. Returns false when already at the maximum; negative targets are clamped later
        // by onLayout.
        boolean lessThanMax = ((scrollOffset + amount) <= maxScrollOffset);
        if (lessThanMax) {
            scroller.startScroll(scrollOffset, 0, amount, 0, duration);
            requestLayout();
            return true;
        } else if (maxScrollOffset != scrollOffset) {
            scroller.startScroll(scrollOffset, 0, maxScrollOffset - scrollOffset, 0, duration);
            requestLayout();
            return true;
        }
        return false;
    }

    public final boolean stopScrollOnTouch(MotionEvent event) {
        // Stops any running scroll and always reports the event as handled.
        scroller.forceFinished(true);
        return true;
    }

    public final void setScrollBounds(int maxOffset, boolean dirty) {
        // Setting the bound and the dirty flag together keeps onLayout's clamp and recompute tests
        // consistent.
        maxScrollOffset = maxOffset;
        layoutDirty = dirty;
    }

    public final int getMaxScrollOffset() {
        // With no children the bound stays zero, so onLayout tries again on a later pass.
        if (getChildCount() == 0) {
            return 0;
        }
        final int columns = getColumns();
        final View child = getChildAt(0);
        // The first child's width stands for every column; with 5 columns of 100 + 10 and width
        // 300 the result is 550 - 10 - 300 = 240.
        final int itemWidth = child.getMeasuredWidth() + verticalSpacing;
        return Math.max(0, columns * itemWidth - verticalSpacing
                + savedPaddingLeft + savedPaddingRight - getWidth());
    }

    public final void measureChild(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        int childHeight = layoutParams != null ? layoutParams.height : LayoutParams.MATCH_PARENT;
        // With row height 100 and horizontalSpacing 10 the height limit is 90; the floor of 1
        // keeps the limit positive.
        int childHeightInPixels = Math.max(getRowHeight() - horizontalSpacing, 1);
        int childWidth = layoutParams != null ? layoutParams.width : LayoutParams.WRAP_CONTENT;
        int contentWidth = getMeasuredContentWidth();
        // With height limit 90 and ratio 1.5 the width limit is 135, capped at the content width.
        int maxAllowedWidth = Math.min(Math.round(childHeightInPixels * itemAspectRatio), contentWidth);
        int widthSpec = makeChildMeasureSpec(childWidth, maxAllowedWidth, contentWidth);
        // Missing layout params count as MATCH_PARENT height and WRAP_CONTENT width; height uses
        // the same limit for both arguments.
        int heightSpec = makeChildMeasureSpec(childHeight, childHeightInPixels, childHeightInPixels);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * recycleView reads viewType from this record to pick a queue.
     */
    private static class ItemInfo {
        public final int position;
        public final int viewType;

        public ItemInfo(int position, int viewType) {
            this.position = position;
            this.viewType = viewType;
        }
    }

    /**
     * Hit-tests coordinates against the attached children and returns row and column indexes
     * relative to the first attached column.
     */
    private class ChildLocator {

        public final boolean isAdapterEmpty() {
            return adapter == null || adapter.isEmpty();
        }

        /**
         * Uses window coordinates, so y must be in window space; the bottom edge is exclusive.
         */
        public final boolean isPointInRow(int y, View child) {
            if (child == null) {
                return false;
            }
            int[] locations = new int[2];
            child.getLocationInWindow(locations);
            int top = locations[1];
            int bottom = locations[1] + child.getHeight();
            return top <= y && y < bottom;
        }

        public int findRowAtY(int y) {
            if (isAdapterEmpty())
                return -1;
            // Only the first column is checked because rows repeat across columns; min covers
            // fewer children than rowCount.
            int rows = Math.min(rowCount, getChildCount());
            for (int i = 0; i < rows; i++) {
                View child = getChildAtIndex(i);
                if (isPointInRow(y, child)) {
                    return i;
                }
            }
            return -1;
        }

        public final View getChildAtIndex(int index) {
            return getChildAt(index);
        }

        public final boolean isPointInColumn(int x, View child) {
            if (child == null) {
                return false;
            }
            // Uses the parent-relative position; the right edge is exclusive.
            int left = child.getLeft();
            int right = child.getLeft() + child.getWidth();
            return left <= x && x < right;
        }

        public int findColumnAt(int x) {
            if (isAdapterEmpty())
                return -1;
            int childCount = getChildCount();
            View first = getChildAtIndex(0);
            View last = getChildAtIndex(childCount - 1);
            // Points left of the first child or at or beyond the last child's right edge miss at
            // once.
            if (last == null || x < first.getLeft() || x >= last.getRight()) {
                return -1;
            }
            // Counts columns for every adapter item, not just attached ones.
            int columns = getColumns();

            if (columns == 1 && isPointInColumn(x, first)) {
                return 0;

            } else if (columns == 2) {
                View second = getChildAtIndex(0);
                View third = getChildAtIndex(rowCount);
                if (isPointInColumn(x, second)) {
                    return 0;

                } else if (isPointInColumn(x, third)) {
                    return 1;

                }
                return -1;
            }

            View secondItem = getChildAtIndex(0);
            View thirdItem = getChildAtIndex(rowCount);
            if (secondItem == null || thirdItem == null) {
                return -1;
            }
            // The pitch between the first two attached columns gives an estimate; with lefts 0 and
            // 110, x = 250 gives group 2, checked against the top child of that column.
            int colWidth = thirdItem.getLeft() - secondItem.getLeft();
            int gap = x - secondItem.getLeft();
            int group = gap / colWidth;
            int colIdx = 0;
            boolean isFound = false;
            // Out-of-range indexes give a null child, which isPointInColumn treats as a miss.
            View c = getChildAtIndex(rowCount * group);
            if (isPointInColumn(x, c)) {
                return group;
            }

            // Binary search over child left edges, which never decrease with index; any child of
            // the matching column divided by rowCount gives its column.
            int start = 0;
            int end = childCount - 1;
            while (start <= end && !isFound) {
                int middle = (start + end) >>> 1;
                int value = getChildAtIndex(middle).getLeft();
                if (value < x) {
                    start = middle + 1;
                } else if (value > x) {
                    end = middle - 1;
                } else {
                    isFound = true;
                    colIdx = middle;
                }
            }
            if (isFound) {
                return isPointInColumn(x, getChildAtIndex(colIdx)) ? colIdx / rowCount : -1;
            }
            // Falls back to a linear scan when no left edge equals x exactly.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAtIndex(i);
                if (isPointInColumn(x, child)) {
                    return i / rowCount;
                }
            }
            return -1;
        }
    }

    /**
     * Static entry points that forward to instance methods, so helper objects can drive touch
     * handling, scrolling and reset state.
     */
    public static boolean handleDown(LibraryGridView view, MotionEvent event) {
        return view.stopScrollOnTouch(event);
    }

    public static boolean handleFling(LibraryGridView view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return view.flingOnScroll(e1, e2, velocityX, velocityY);
    }

    /**
     * childIndex is a child index, converted to an adapter position by the dispatch methods.
     */
    public static void handleLongPress(LibraryGridView view, int childIndex) {
        view.dispatchLongClickAt(childIndex);
    }

    public static void handleSingleTap(LibraryGridView view, int childIndex) {
        view.dispatchItemClick(childIndex);
    }

    public static void scrollByDistance(LibraryGridView view, int pixels) {
        view.scrollByPixels(pixels);
    }

    /**
     * Returns the raw firstIndex, one less than the first visible position.
     */
    public static int getIndexOffset(LibraryGridView view) {
        return view.firstIndex;
    }

    /**
     * Both setters write the same field.
     */
    public static void setLastTouchedIndex(LibraryGridView view, int position) {
        view.selectedPosition = position;
    }

    public static void setSelectedPosition(LibraryGridView view, int position) {
        view.selectedPosition = position;
    }

    /**
     * Takes effect only at the next onLayout; no layout is requested here.
     */
    public static void setPendingReset(LibraryGridView view, boolean pendingReset) {
        view.pendingReset = pendingReset;
    }

    /**
     * Drops all children without requesting layout.
     */
    public static void resetOf(LibraryGridView view) {
        view.resetViews();
    }

    public static GestureDetector gestureDetectorOf(LibraryGridView view) {
        return view.gestureDetector;
    }

    public static GestureDetector.OnGestureListener gestureListenerOf(LibraryGridView view) {
        return view.gestureListener;
    }
}
