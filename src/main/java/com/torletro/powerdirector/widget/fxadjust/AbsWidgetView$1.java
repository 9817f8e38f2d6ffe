package com.torletro.powerdirector.widget.fxadjust;

import android.view.View;

final class AbsWidgetView$1 implements View.OnClickListener {
    final AbsWidgetView val$owner;
    final boolean val$forward;

    AbsWidgetView$1(AbsWidgetView absWidgetView, boolean z) {
        this.val$owner = absWidgetView;
        this.val$forward = z;
    }

    @Override
    public final void onClick(View v) {
        // Swaps the master. The widget losing that role toggles silently first; then the new
        // master toggles with force and forwards its parameter. The pair must be an AbsWidgetView.
        if (this.val$owner.pairedWidgetRef != null && this.val$owner.pairedWidgetRef.get() != null) {
            ParameterChangeListener newMasterWidget;
            AbsWidgetView absWidgetView;
            if (this.val$forward) {
                newMasterWidget = (ParameterChangeListener) this.val$owner.pairedWidgetRef.get();
            } else {
                newMasterWidget = this.val$owner;
            }
            if (this.val$forward) {
                absWidgetView = this.val$owner;
            } else {
                absWidgetView = (AbsWidgetView) this.val$owner.pairedWidgetRef.get();
            }
            absWidgetView.toggleLink(false);
            ((AbsWidgetView) newMasterWidget).toggleLink(true);
        }
    }
}
