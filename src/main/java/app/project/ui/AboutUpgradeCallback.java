/*
 * Handles the store page outcome from the About screen. On completion, if pro features are now
 * usable, it dispatches ACTION_UPGRADE_TO_FULL at once and refreshes the About activity's cart
 * visibility; errors do nothing.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.iap.ProUtil;

import com.torletro.powerdirector.project.AboutActivity;

public class AboutUpgradeCallback extends AsyncCallback
{
    public final AboutShoppingCartListener owner;

    public AboutUpgradeCallback(AboutShoppingCartListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onError(Object errorCode)
    {

    }

    @Override
    public void onComplete(Object data)
    {
        if (ProUtil.canUseProFeatures()) {
            EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
            owner.activity.updateCartVisibility();
        }
    }

}
