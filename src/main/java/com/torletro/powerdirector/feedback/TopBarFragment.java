/*
 * Inflates the top bar used by the feedback screens and wires its back and right buttons and its
 * title area to listener objects built from this fragment. applyButtonFlags turns an int mask into
 * visibility for the bar's elements, and setTitle or setTitles fill the title area with inflated
 * text views. TopBarListener instances are collected without duplicates in listeners. The static
 * accessors read and change the click count, last click time and listener list of a given
 * instance. Most views are found in onCreateView, so the methods that use them expect it to have
 * run first.
 */
package com.torletro.powerdirector.feedback;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.feedback.post.DoubleClickListener;
import app.feedback.post.NotifyAllClickListener;
import app.feedback.post.RightButtonClickListener;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

public class TopBarFragment extends Fragment {
    
    public static interface TopBarListener {
        void onBack();
        void onRightBtnClick(View v);
    }

    public ArrayList<TopBarListener> listeners = new ArrayList<TopBarListener>();
    public LayoutInflater inflater = null;
    public RelativeLayout titleLayout = null;
    public ArrayList<View> titleViews = new ArrayList<View>();
    public View rightPanel = null;
    public View rightSeparator = null;
    public ImageView backButton = null;
    public ImageView rightButton = null;
    public TextView leftTitle = null;
    public TextView rightTitle = null;
    public ImageView rightIcon = null;
    public View searchPanel = null;
    public EditText searchBox = null;
    public View searchButton = null;
    public View clearButton = null;
    public View dividerView = null;

    /**
     * Click-tracking state, changed only through the static setters and getAndIncrementClickCount
     * in this code. clickIntervalMs is two seconds in milliseconds.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    public static int maxTitleCount = 5;
    public static long clickIntervalMs = 2 * 1000L;
    /**
     * Index into titleViews of the view that setTitle rewrites; it must be less than
     * titleViews.size().
     */
    public int currentTitleIndex = 0;

    public View.OnClickListener backClickListener = new NotifyAllClickListener(this);
    public View.OnClickListener rightClickListener = new RightButtonClickListener(this);

    public static long getLastClickTime(TopBarFragment fragment) {
        return fragment.lastClickTime;
    }

    public static int getClickCount(TopBarFragment fragment) {
        return fragment.clickCount;
    }

    // returns the count before it is increased
    public static int getAndIncrementClickCount(TopBarFragment fragment) {
        return fragment.clickCount++;
    }

    public static ArrayList<TopBarListener> getListeners(TopBarFragment fragment) {
        return fragment.listeners;
    }

    public static long setLastClickTime(TopBarFragment fragment, long lastClickTime) {
        fragment.lastClickTime = lastClickTime;
        return lastClickTime;
    }

    public static int getMaxTitleCount() {
        return maxTitleCount;
    }

    public static long getClickIntervalMs() {
        return clickIntervalMs;
    }

    public static int setClickCount(TopBarFragment fragment, int clickCount) {
        fragment.clickCount = clickCount;
        return clickCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View result = inflater.inflate(R.layout.bc_fragment_topbar, container, false);

        // The title layout and inflater are kept because setTitles needs both later to rebuild the
        // titles.
        titleLayout = (RelativeLayout) result.findViewById(R.id.top_bar_title_layout);
        titleLayout.setOnClickListener(new DoubleClickListener(this));

        rightPanel = result.findViewById(R.id.top_bar_right_panel);
        rightSeparator = result.findViewById(R.id.right_seperater);

        backButton = (ImageView) result.findViewById(R.id.top_bar_btn_back);
        if (null != backButton)
            backButton.setOnClickListener(backClickListener);

        rightButton = (ImageView) result.findViewById(R.id.top_bar_right_btn);
        if (null != rightButton)
            rightButton.setOnClickListener(rightClickListener);

        return result;
    }

    // each mask bit of flags makes one element visible; bit 0 rotates the right button
    public void applyButtonFlags(int flags, int backButtonResId, int rightButtonResId) {
        setVisibilityFlag(rightPanel, (flags & 0x40000000));
        setVisibilityFlag(rightSeparator, (flags & 0x20000000));
        setVisibilityFlag(rightButton, (flags & 0x4000000));
        setVisibilityFlag(leftTitle, (flags & 0x2000000));
        setVisibilityFlag(rightTitle, (flags & 0x1000000));
        setVisibilityFlag(rightIcon, (flags & 0x8000000));
        rightButton.setVisibility(View.GONE);

        int rightButtonFlag = flags & 0x4000000;
        boolean rotateBackBtn = (flags & 1) != 0;
        setRightButton(rightButtonFlag, rightButtonResId, rotateBackBtn);
    }

    public void showBackButton() {
        applyButtonFlags(Integer.MIN_VALUE, R.drawable.bc_image_selector_top_bar_btn_back, 0);
    }

    /**
     * Only a non-zero resource id changes the image, and the 180-degree rotation is applied only
     * together with that new image.
     */
    public final void setRightButton(int rightButtonFlag, int rightButtonResId, boolean rotateBackBtn) {
        if (rightButton != null && rightButtonFlag != 0) {
            rightButton.setVisibility(View.VISIBLE);
            if (rightButtonResId != 0) {
                rightButton.setImageResource(rightButtonResId);
                if (rotateBackBtn) {
                    rightButton.setRotation(180);
                }
            }
        }
    }

    public final void setVisibilityFlag(View v, int flag) {
        if (v != null) {
            v.setVisibility((flag != 0) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A null title is ignored. With no title views yet, it creates a single one; otherwise it
     * replaces the text of the view at currentTitleIndex, if that view is a TextView.
     */
    public void setTitle(String title) {
        if (title == null) {
            return;
        }

        if (titleViews.isEmpty()) {
            setTitles(new String[]{title});
        } else {
            View view = titleViews.get(currentTitleIndex);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(title);
            }
        }
    }

    /**
     * Replaces all existing title views with one inflated TextView per entry, in array order. An
     * empty array leaves the title area empty.
     */
    public void setTitles(String[] titles) {
        titleLayout.removeAllViews();
        titleViews.clear();

        for (String title : titles) {
            TextView text = (TextView) inflater.inflate(R.layout.bc_view_item_topbar_title, titleLayout, false);
            text.setText(title);
            titleLayout.addView(text);
            titleViews.add(text);
        }
    }

    /**
     * Synchronized so that the contains check and the add happen together; contains uses equals,
     * so an equal listener is not added twice.
     */
    public synchronized void addListener(TopBarListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
