/*
 * Floating popup menu that lays out a grid of equally sized item views beside an anchor view
 * inside a container, together with a pointer image and a background panel. show binds and sizes
 * the item views and computes grid positions around the anchor's vertical center. It then places
 * the pointer and the panel. On a first show the whole panel animates in; otherwise items move,
 * fade out or fade in relative to the previous list. The items list holds what is currently shown,
 * and hide, reset and animateItems all compare against it; hide and dismiss clear it and deselect
 * the anchor, while reset also sets dismissed so that later show calls do nothing.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.diagnostics.Size;
import app.iap.TextFitUtil;
import app.network.LocaleUtils;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FloatingMenu {
    public final ViewGroup container;
    /**
     * Items currently displayed; an empty list means nothing is shown, which is how show picks the
     * panel entrance and how hide decides whether there is anything to hide.
     */
    public final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
    public RelativeLayout panelLayout;
    public ImageView pointerView;
    /**
     * Common cell size of every item, set at the end of bindItems; getAnchorPoint,
     * computeItemPositions and positionPointer read it, so they need bindItems to have run first.
     */
    public Size itemSize;
    /**
     * Anchor view of the current show; it stays selected while the menu is open and is deselected
     * on hide or when another anchor replaces it.
     */
    public View selectedView;
    /**
     * Set by reset; while it is true, show returns without doing anything.
     */
    public volatile boolean dismissed = false;
    public Callback listener;

    public FloatingMenu(ViewGroup container) {
        this.container = container;
        addLayoutListener();
    }

    /**
     * Detaches the panel at once without animation, leaving the pointer and the selected view for
     * the caller to handle.
     */
    public final void removePanel() {
        if (panelLayout != null) {
            panelLayout.removeAllViews();
            if (panelLayout.getParent() != null) {
                container.removeView(panelLayout);
            }
            panelLayout = null;
        }

    }

    /**
     * Hide this menu with animation.
     *
     * @return true if a view was dismissed
     */
    public boolean dismiss() {
        return hide(true);
    }

    /**
     * Tears the menu down: it marks the menu dismissed, removes every item view and the panel, and
     * drops the references to the selected view and the pointer without deselecting the view or
     * detaching the pointer.
     */
    public void reset() {
        dismissed = true;

        if (panelLayout != null) {
            if (!items.isEmpty()) {
                for (MenuItem item : items) {
                    if (item.view != null && item.view.getParent() != null) {
                        panelLayout.removeView(item.view);
                    }
                }
                items.clear();
            }
            if (panelLayout.getParent() != null) {
                container.removeView(panelLayout);
            }
        }
        panelLayout = null;
        selectedView = null;
        pointerView = null;
    }

    /**
     * The anchor point is computed before the null check, so selectedView and itemSize must still
     * be set; hide relies on this by calling it before clearing selectedView.
     */
    public final void animateOut() {
        Point anchorPoint = getAnchorPoint();
        if (panelLayout == null) {
            return;
        }
        // Fades the panel out while sliding it to half its width left of the anchor, which mirrors
        // the start position used by animateInPanel, and then hands off to FlushRunnable.
        panelLayout.animate()
        .alpha(0f)
        .x(anchorPoint.x - panelLayout.getWidth() / 2)
        .setDuration(200).withEndAction(new FlushRunnable(this));
    }

    public final void addLayoutListener() {
        container.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void show(View anchorView, ArrayList<MenuItem> titles) {
        show(anchorView, titles, true);
    }

    /**
     * Returns silently for a null anchor or after reset but throws for an empty list; the empty
     * check comes after the listener has been notified and the anchor selected.
     */
    public void show(View anchorView, ArrayList<MenuItem> menuItems, boolean animated) {
        if (anchorView == null) {
            return;
        }

        if (dismissed) {
            return;
        }

        // Notify listener.
        if (listener != null) {
            listener.onBeforeShow();
        }

        // Switching anchors while the menu is open deselects the old anchor, so only one anchor
        // appears selected.
        if (selectedView != null && selectedView != anchorView) {
            selectedView.setSelected(false);
        }

        selectedView = anchorView;
        selectedView.setSelected(true);

        if (menuItems.size() == 0) {
            throw new IllegalArgumentException("List was empty, nothing we can do.");
        }

        // Bind the item views and give them all the same size.
        bindItems(menuItems);

        // Place the items.
        Point anchorPoint = getAnchorPoint();
        // This step and the anchor point above both rely on the itemSize that bindItems has just
        // set.
        ArrayList<Point> pts = computeItemPositions(anchorPoint, menuItems.size());
        positionPointer(anchorPoint);
        layoutPanel(pts);

        // items still holds the previous list here: when it is empty the menu was hidden and the
        // whole panel slides in; otherwise items animate from their old places.
        if (items.isEmpty()) {
            animateInPanel(anchorPoint, pts, menuItems, animated);
        } else {
            animateItems(pts, menuItems, animated);
        }

        // The list is replaced only after animating, because animateItems compares the old list
        // against menuItems.
        items.clear();
        items.addAll(menuItems);
    }

    /**
     * Places the pointer just left of the anchor point and centers it vertically on the item row;
     * when first attached it starts a further half item width to the left and slides into place
     * over 200 ms, otherwise it jumps straight there.
     */
    public final void positionPointer(Point anchorPoint) {
        Resources res = container.getResources();
        Size pointerSize = new Size(
                res.getDimensionPixelSize(R.dimen.popup_menu_pointer_width),
                res.getDimensionPixelSize(R.dimen.popup_menu_pointer_height)
        );

        if (pointerView == null) {
            pointerView = new ImageView(container.getContext());
            pointerView.setImageDrawable(container.getResources().getDrawable(R.drawable.pop_menu_pointer));
            pointerView.setScaleType(ImageView.ScaleType.FIT_XY);
            pointerView.setLayoutParams(new ViewGroup.LayoutParams(pointerSize.width, pointerSize.height));
        }

        if (pointerView.getParent() == null) {
            // Inserted at index 3, the same slot layoutPanel uses; on a first show the panel is
            // inserted there afterwards, which pushes the pointer one place later in the child
            // order.
            container.addView(pointerView, 3);

            pointerView.setX(anchorPoint.x - pointerSize.width - itemSize.width / 2);
            pointerView.animate().x(anchorPoint.x - pointerSize.width).setDuration(200);
        } else {
            pointerView.setX(anchorPoint.x - pointerSize.width);
        }

        // Centers the pointer in the row, e.g. an item height of 120 and a pointer height of 40
        // put it 40 px below the anchor y.
        pointerView.setY(anchorPoint.y + (itemSize.height - pointerSize.height) / 2);
    }

    /**
     * Width is set only when the panel is created: the last column's right edge plus the left
     * margin again, e.g. margin 16, item width 200 and two columns give last x 216 and width 216 +
     * 200 + 16 = 432; after that only animateItems changes it.
     */
    public final void layoutPanel(ArrayList<Point> pts) {
        if (panelLayout == null) {
            panelLayout = new RelativeLayout(container.getContext());
            Point tl = pts.get(0);
            Point br = pts.get(pts.size() - 1);
            int w = br.x + itemSize.width + tl.x;
            panelLayout.setLayoutParams(new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
            panelLayout.setBackgroundColor(container.getResources().getColor(R.color.popup_menu_panel_background));
        }

        if (panelLayout.getParent() == null) {
            container.addView(panelLayout, 3);
        }
    }

    /**
     * Inflates views for items that lack one and calls onBind, then gives every new and currently
     * shown item the largest measured width and height so that all grid cells are equal; the
     * result is stored in itemSize.
     */
    public final void bindItems(List<MenuItem> menuItems) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int ml = 0, mh = 0;

        for (MenuItem item : menuItems) {
            View view = item.getView();
            if (view == null) {
                view = inflater.inflate(R.layout.material_popup_menu, container, false);
                item.setView(view);
            }
            item.onBind(view);

            Size sz = TextFitUtil.measureView(view);
            ml = ml < sz.width ? sz.width : ml;
            mh = mh < sz.height ? sz.height : mh;
        }

        // Old items are measured too, so while animateItems moves them they keep the same cell
        // size as the new ones.
        for (MenuItem item : items) {
            Size sz = TextFitUtil.measureView(item.view);
            ml = ml < sz.width ? sz.width : ml;
            mh = mh < sz.height ? sz.height : mh;
        }

        for (MenuItem item : menuItems) {
            ViewGroup.LayoutParams lp = item.getView().getLayoutParams();
            lp.width = ml;
            lp.height = mh;
        }
        for (MenuItem item : items) {
            ViewGroup.LayoutParams lp = item.view.getLayoutParams();
            lp.width = ml;
            lp.height = mh;
        }

        ArrayList<View> views = new ArrayList<View>();

        // Collects each item's label view for the Thai text-fitting step below, setting its text
        // again when a label id is present.
        for (MenuItem item : menuItems) {
            View view = item.getView();
            if (view == null) {
                view = inflater.inflate(R.layout.material_popup_menu, container, false);
                item.setView(view);
            }
            TextView label = (TextView) view.findViewById(R.id.popup_menu_label);
            if (item.getLabelResId() > 0) {
                label.setText(item.getLabelResId());
            }
            views.add(label);
        }

        // Only in Thai locale are the labels passed to TextFitUtil.measureAndFitViews, with a
        // ViewAlphaCallback on the collected labels.
        if(LocaleUtils.isThai()) {
            TextFitUtil.measureAndFitViews(views, 1, new ViewAlphaCallback(this, views));
        }

        itemSize = new Size(ml, mh);
    }

    /**
     * x is one pointer width right of the anchor's right edge; y puts the item row's center on the
     * anchor's center, e.g. top 300, height 100 and item height 120 give y = 300 + 50 - 60 = 290.
     */
    public final Point getAnchorPoint() {
        int x = selectedView.getRight() + selectedView.getResources().getDimensionPixelSize(R.dimen.popup_menu_pointer_width);
        int y = selectedView.getTop() + selectedView.getHeight() / 2 - itemSize.height / 2;

        return new Point(x, y);
    }

    /**
     * Builds positions for columns of n rows each: the column grows from the anchor row upward and
     * downward in turns until it can hold numItems or hits both container edges, and items then
     * fill it column by column.
     */
    public final ArrayList<Point> computeItemPositions(Point mpt, int numItems) {
        int windowHeight = container.getHeight();

        int n = 1;
        int tl = mpt.y, bl = mpt.y + itemSize.height;
        boolean u = false, d = false;

        // Each pass tries one row above (staying above y 0) and one below (staying under the
        // container height); n can overshoot numItems by one when both succeed, and a single item
        // skips the loop.
        while (n != numItems) {
            if ((tl - itemSize.height) > 0) {
                tl -= itemSize.height;
                n++;
            } else {
                u = true;
            }

            if ((bl + itemSize.height) < windowHeight) {
                bl += itemSize.height;
                n++;
            } else {
                d = true;
            }

            if ((u && d)) {
                break;
            }

            if (n >= numItems) {
                break;
            }
        }

        // When both edges cap the column, the space left above and below is checked for one more
        // row; if it fits, tl moves up in proportion to the space above, e.g. height 100, tl 60
        // and gap 150 move tl up by 40 to 20.
        if (n < numItems) {
            int gap = windowHeight - bl;
            gap += tl;

            if (gap > itemSize.height) {
                // We actually have enough room for another item.
                n++;
                int delta = (itemSize.height * tl) / gap;
                tl -= delta;
            }
        }

        // Twice the margin dimension, used as the left inset of the first column.
        int margin = container.getResources().getDimensionPixelSize(R.dimen.popup_menu_margin_gap) * 2;

        ArrayList<Point> points = new ArrayList<Point>(numItems);

        // Items fill each column top to bottom first, e.g. with n = 3 and five items, index 4
        // lands in column 1, row 1.
        for (int i = 0; i < numItems; i++) {
            int col = i / n;
            int row = i % n;

            Point origin = new Point(
                    itemSize.width * col + margin,
                    itemSize.height * row + tl
            );

            points.add(i, origin);
        }

        return points;
    }

    /**
     * First-show entrance: items are placed fully opaque at their spots, and the panel fades in
     * while sliding from half its width left of the anchor to the anchor x; when animated is false
     * the animation has zero length.
     */
    public final void animateInPanel(Point anchorPt, List<Point> pts, List<MenuItem> items, boolean animated) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem clip = items.get(i);
            Point pt = pts.get(i);
            View view = clip.getView();
            view.setAlpha(1f);
            view.setX(pt.x);
            view.setY(pt.y);

            if (view.getParent() == null) {
                panelLayout.addView(view);
            }
        }
        panelLayout.setAlpha(0f);
        // Uses the layout params width because the newly created panel has not been laid out yet,
        // so getWidth may still be zero.
        panelLayout.setX(anchorPt.x - panelLayout.getLayoutParams().width / 2);
        panelLayout.animate()
                .alpha(1f)
                .x(anchorPt.x)
                .setDuration(animated ? 200 : 0);
    }

    /**
     * Items still in the new list move to their new spot, missing ones fade out, and new ones fade
     * in where they belong. Matching is by instance, because MenuItem has no equals override.
     */
    public final void animateItems(List<Point> positions, List<MenuItem> clips, boolean animated) {
        Set<MenuItem> remove = new HashSet<MenuItem>();
        Set<MenuItem> restyle = new HashSet<MenuItem>();

        for (MenuItem item : items) {
            if (clips.contains(item)) {
                restyle.add(item);
            } else {
                remove.add(item);
            }
        }

        // Animate the out ones.
        for (MenuItem m : remove) {
            // Dropped items fade out in 100 ms, half the move time, and then RemoveViewRunnable
            // runs for their view.
            fadeOutItem(m, animated ? 100 : 0);
        }

        // Animate the remaining.
        for (int i = 0; i < clips.size(); i++) {
            MenuItem clip = clips.get(i);
            Point pt = positions.get(i);
            View view = clip.getView();
            if (restyle.contains(clip)) {
                // Reused items keep their view and animate from their current spot to the new one.
                view.animate().alpha(1f).x(pt.x).y(pt.y).setDuration(animated ? 200 : 0);
            } else {
                view.setAlpha(0f);
                view.setX(pt.x);
                view.setY(pt.y);

                if (view.getParent() == null) {
                    panelLayout.addView(view);
                }
                view.animate().alpha(1f).setDuration(animated ? 200 : 0);
            }
        }

        // Recomputes the panel width with the same formula as layoutPanel and animates it through
        // WidthAnimatorListener when it changes; this takes 200 ms even when animated is false.
        Point tl = positions.get(0);
        Point br = positions.get(positions.size() - 1);
        int a = panelLayout.getLayoutParams().width;
        int b = br.x + itemSize.width + tl.x;

        if (a != b) {
            ValueAnimator va = ValueAnimator.ofInt(a, b);
            va.addUpdateListener(new WidthAnimatorListener(this));
            va.setDuration(200);
            va.start();
        }
    }

    public final void fadeOutItem(MenuItem item, long duration) {
        View view = item.getView();
        view.animate().alpha(0f).setDuration(duration)
                .withEndAction(new RemoveViewRunnable(this, view));
    }

    /**
     * Returns false without touching anything when no items are shown, which is also the state
     * after an earlier hide or reset.
     */
    public boolean hide(boolean animated) {
        if (items.isEmpty()) {
            return false;
        }

        // Distance the pointer slides left while hiding.
        int dx = panelLayout != null ? panelLayout.getWidth() / 2 : itemSize.width;

        if (animated) {
            animateOut();
        } else {
            removePanel();
        }

        // Reset state.
        items.clear();

        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }

        // The pointer fades while sliding dx to the left of its laid-out left edge, and
        // ClearViewRunnable runs when it finishes.
        if (pointerView != null) {
            pointerView.animate()
                    .alpha(0f)
                    .x(pointerView.getLeft() - dx)
                    .setDuration(animated ? 200 : 0)
                    .withEndAction(new ClearViewRunnable(this));
        }

        return true;
    }

    /**
     * Notified at the start of each show that passes the null-anchor and dismissed checks, before
     * the empty-list check.
     */
    public interface Callback {
        void onBeforeShow();
    }

    /**
     * A menu entry matched by identity; FloatingMenu creates its view lazily and reuses it across
     * shows, and a resource id of 0 or less hides the icon or the label.
     */
    static class MenuItem {
        public final int iconResId, labelResId;
        public final View.OnClickListener clickListener;
        public View view;

        public MenuItem(int iconResId, int labelResId, View.OnClickListener clickListener) {
            this.iconResId = iconResId;
            this.labelResId = labelResId;
            this.clickListener = clickListener;
        }

        public View getView() {
            return view;
        }

        public int getLabelResId() {
            return labelResId;
        }

        /**
         * bindView stores the view as its last step, so getView stays null until a view has been
         * set.
         */
        public void setView(View view) {
            bindView(view);
        }

        public final void bindView(View view) {
            ImageView icon = (ImageView) view.findViewById(R.id.popup_menu_icon);

            if (this.iconResId > 0) {
                icon.setImageDrawable(view.getResources().getDrawable(this.iconResId));
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView label = (TextView) view.findViewById(R.id.popup_menu_label);

            if (this.labelResId > 0) {
                label.setText(this.labelResId);
                /*
                 *  set content description in English
                 */
                Configuration conf = new Configuration(view.getContext().getResources().getConfiguration());
                conf.setLocale(Locale.US);
                String name = view.getContext().createConfigurationContext(conf).getResources().getString(this.labelResId);
                view.setContentDescription("[AID]FloatingMenu_" + name);
            } else {
                label.setVisibility(View.GONE);
            }
            view.setOnClickListener(this.clickListener);

            this.view = view;
        }

        /**
         * Hook that bindItems calls on every show before measuring, so changes made here affect
         * the item size.
         */
        public void onBind(View view) {
            // no-op
        }
    }
}
