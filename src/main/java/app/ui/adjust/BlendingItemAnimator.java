package app.ui.adjust;

import androidx.recyclerview.widget.RecyclerView;

import b.g.j.A;
import b.g.j.u;

import e.a.b.a.j_2;

/**
 * A minimum, simple implementation
 */
public class BlendingItemAnimator extends j_2 {
    public final BlendingFragment fragment;

    public BlendingItemAnimator(BlendingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void a(final RecyclerView.x holder, int position) {
        final A viewPropertyAnimatorCompat = u.a(holder.itemView);
        viewPropertyAnimatorCompat.b(1f);
        viewPropertyAnimatorCompat.c(1f);
        viewPropertyAnimatorCompat.a(c());
        viewPropertyAnimatorCompat.a(s);
        viewPropertyAnimatorCompat.a(new j_2.b_2(holder));
        viewPropertyAnimatorCompat.b(position * 50L);
        viewPropertyAnimatorCompat.c();
    }

    @Override
    public void b(final RecyclerView.x holder, int position) {
        final A viewPropertyAnimatorCompat = u.a(holder.itemView);
        viewPropertyAnimatorCompat.b(0f);
        viewPropertyAnimatorCompat.c(0f);
        viewPropertyAnimatorCompat.a(f());
        viewPropertyAnimatorCompat.a(s);
        viewPropertyAnimatorCompat.a(new j_2.c_2(holder));
        viewPropertyAnimatorCompat.b(position * 10L);
        viewPropertyAnimatorCompat.c();
    }

    @Override
    public boolean u(RecyclerView.x item) {
        item.itemView.setScaleX(0);
        item.itemView.setScaleY(0);
        return true;
    }
}
