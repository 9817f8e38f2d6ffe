/*
 * Item animator that grows added list items from zero to full scale and shrinks removed ones to
 * zero. Each animation's start is staggered by the item's position.
 */
package app.effect.adjust;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.common.FlexibleItemAnimator;

public class SlideScaleItemAnimator extends FlexibleItemAnimator {
    public final EffectAdjustFragment owner;

    public SlideScaleItemAnimator(EffectAdjustFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void animateAddImpl(final RecyclerView.ViewHolder viewHolder, int pos) {
        ViewPropertyAnimatorCompat animation = ViewCompat.animate(viewHolder.itemView);
        animation.scaleX(1.0f);
        animation.scaleY(1.0f);
        animation.setDuration(getAddDuration());
        animation.setInterpolator(mInterpolator);
        animation.setListener(new DefaultAddVpaListener(viewHolder));
        
        // Added items start 50 ms apart by position, so position 4 waits 200 ms, and they grow to
        // scale 1 from the 0 set in preAnimateAddImpl.
        animation.setStartDelay(pos * 50L);
        animation.start();
    }

    @Override
    public void animateRemoveImpl(final RecyclerView.ViewHolder viewHolder, int pos) {
        ViewPropertyAnimatorCompat animation = ViewCompat.animate(viewHolder.itemView);
        animation.scaleX(0f);
        animation.scaleY(0f);
        animation.setDuration(getRemoveDuration());
        animation.setInterpolator(mInterpolator);
        animation.setListener(new DefaultRemoveVpaListener(viewHolder));
        // Removals are staggered more tightly at 10 ms per position, so position 4 waits 40 ms.
        animation.setStartDelay(pos * 10L);
        animation.start();
    }

    @Override
    public boolean preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Starting at zero scale is what makes the add animation appear as growth.
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        return true;
    }
}
