/*
 * A compound view for one entry under a notice grid item, showing a feature description and an
 * underlined action link. It inflates its own layout into itself. Callers set the description text
 * and the link's text, visibility and click handler. Both constructors run initViews, so the two
 * TextView fields are set before any setter is called.
 */
package com.torletro.powerdirector.notification.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class NoticeGridItemChild extends RelativeLayout {
    protected final Context context;
    protected TextView featureDescriptionView;
    protected TextView downloadButton;

    public NoticeGridItemChild(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NoticeGridItemChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With this as root and attaching on, the layout's children join this RelativeLayout, and
        // the returned view is this, so the lookups below search those children.
        View view = layoutInflater.inflate(
                        R.layout.notice_grid_item_child, this);
        downloadButton = (TextView) view
                .findViewById(R.id.NoticeItemChildDownloadBtn);
        featureDescriptionView = (TextView) view
                .findViewById(R.id.NoticeItemChildFeatureDescription);
    }

    public void setFeatureDescription(String featureDescription) {
        this.featureDescriptionView.setText(featureDescription);
    }

    public void setActionName(String action) {
        SpannableString spanActionName = new SpannableString(action);
        // The span covers 0 to length, so the whole label is underlined; an empty action gives an
        // empty span range.
        spanActionName.setSpan(new UnderlineSpan(), 0, spanActionName.length(), 0);
        this.downloadButton.setText(spanActionName);
    }

    public final void setActionVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so a hidden link takes no layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.downloadButton.setVisibility(visibility );
    }

    public void setActionOnclickListener(final View.OnClickListener listener)
    {
        this.downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener receives this whole item rather than the inner TextView, so callers
                // can tell which child was tapped.
                listener.onClick(NoticeGridItemChild.this);
            }
        });
    }
}
