/*
 * Compound list cell that inflates its own layout into itself and offers setters for a notice row
 * (date, feature text, new badge, up/down arrow) and an optional promotion block. Every
 * constructor chains to the three-argument one, which calls initViews, so all child view fields
 * are set before any setter can run.
 */
package com.torletro.powerdirector.notification.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class NoticeGridItem extends RelativeLayout {
    public View newIcon;
    public View promotionNewIcon;
    public View arrowUp;
    public View arrowDown;
    public TextView dateText;
    public TextView featureText;

    public View promotionBlock;
    public TextView promotionDateText;
    public TextView promotionFeatureText;
    public ImageView promotionIcon;

    public NoticeGridItem(Context context) {
        this(context, null);
    }

    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.notice_grid_item, this);

        newIcon = view.findViewById(R.id.NoticeItemNewIcon);
        arrowUp = view.findViewById(R.id.NoticeItemArrowUp);
        arrowDown = view.findViewById(R.id.NoticeItemArrowDown);
        dateText = (TextView) view.findViewById(R.id.NoticeItemDate);
        featureText = (TextView) view.findViewById(R.id.NoticeItemFeature);

        promotionBlock = view.findViewById(R.id.PromoteItemBlock);
        promotionNewIcon = view.findViewById(R.id.PromoteItemNewIcon);
        promotionDateText = (TextView) view.findViewById(R.id.PromoteItemDate);
        promotionFeatureText = (TextView) view.findViewById(R.id.PromoteItemFeature);
        promotionIcon = (ImageView) view.findViewById(R.id.PromoteItemIcon);
    }

    /**
     * The two arrows are kept mutually exclusive: each show method makes one visible and removes
     * the other from layout with GONE.
     */
    public void showArrowDown() {
        arrowUp.setVisibility(GONE);
        arrowDown.setVisibility(VISIBLE);
    }

    public void showArrowUp() {
        arrowUp.setVisibility(VISIBLE);
        arrowDown.setVisibility(GONE);
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    public void setFeature(String feature) {
        featureText.setText(feature);
    }

    /**
     * Takes a raw View visibility constant, unlike the promotion badge, which only switches
     * between VISIBLE and INVISIBLE and so keeps its space in the layout.
     */
    public void setNewIconVisibility(int visibility) {
        newIcon.setVisibility(visibility);
    }

    public void setPromotionNewIconVisible(boolean show) {
        promotionNewIcon.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public NoticeGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * feature and icon are resource ids: setText(int) looks up a string resource and getDrawable
     * loads a drawable, so both must name existing resources. The block is made visible and its
     * click listener replaced on each call.
     */
    public void showPromotion(boolean isNew, String date, int feature, int icon, OnClickListener listener) {
        setPromotionNewIconVisible(isNew);
        promotionDateText.setText(date);
        promotionFeatureText.setText(feature);
        promotionIcon.setImageDrawable(getContext().getResources().getDrawable(icon));
        promotionBlock.setVisibility(VISIBLE);
        promotionBlock.setOnClickListener(listener);
    }

    /**
     * Only hides the block; the listener set by showPromotion stays attached.
     */
    public void hidePromotion() {
        promotionBlock.setVisibility(GONE);
    }
}
