/*
 * Animates preset list items by scale: added items start at zero scale and grow to full size,
 * removed items shrink to zero, and each start is delayed by the item's adapter position.
 */
package app.ui.adjust;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import eu.davidea.flexibleadapter.common.FlexibleItemAnimator;

/**
 * A minimum, simple implementation
 */
public class BlendingItemAnimator extends FlexibleItemAnimator {
    public final BlendingFragment fragment;

    public BlendingItemAnimator(BlendingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void animateAddImpl(final RecyclerView.ViewHolder holder, int position) {
        final ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(holder.itemView);
        viewPropertyAnimatorCompat.scaleX(1f);
        viewPropertyAnimatorCompat.scaleY(1f);
        viewPropertyAnimatorCompat.setDuration(getAddDuration());
        viewPropertyAnimatorCompat.setInterpolator(mInterpolator);
        viewPropertyAnimatorCompat.setListener(new DefaultAddVpaListener(holder));
        // Each position waits 50 ms more than the one before, so item 4 starts 200 ms after item
        // 0; removals stagger by 10 ms instead.
        viewPropertyAnimatorCompat.setStartDelay(position * 50L);
        viewPropertyAnimatorCompat.start();
    }

    @Override
    public void animateRemoveImpl(final RecyclerView.ViewHolder holder, int position) {
        final ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(holder.itemView);
        viewPropertyAnimatorCompat.scaleX(0f);
        viewPropertyAnimatorCompat.scaleY(0f);
        viewPropertyAnimatorCompat.setDuration(getRemoveDuration());
        viewPropertyAnimatorCompat.setInterpolator(mInterpolator);
        viewPropertyAnimatorCompat.setListener(new DefaultRemoveVpaListener(holder));
        viewPropertyAnimatorCompat.setStartDelay(position * 10L);
        viewPropertyAnimatorCompat.start();
    }

    @Override
    public boolean preAnimateAddImpl(RecyclerView.ViewHolder item) {
        // Zero scale before the add animation keeps new items invisible until animateAddImpl grows
        // them to full size.
        item.itemView.setScaleX(0);
        item.itemView.setScaleY(0);
        return true;
    }
}
