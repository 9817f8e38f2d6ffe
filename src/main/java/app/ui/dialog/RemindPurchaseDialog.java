/*
 * Shows a dialog listing add-on items by SKU; each row has a localized caption and a purchase
 * button whose state comes from the activity set as callback. Items must be set before the dialog
 * starts, because without them the view stays empty and the dialog dismisses itself. A static
 * catalog maps each known SKU to its names, category and video link, and SKUs missing from it show
 * an update prompt instead. checkPurchasesAndShow takes the OK path once every item is bought and
 * otherwise rebuilds the list.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.editor.BaseActivity;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemindPurchaseDialog extends BaseOptionsDialog {
    /**
     * A catalog entry: defaultName is the caption fallback, nameKey names the string resources
     * used for name and description, category groups the item and videoUrl holds a preview link.
     */
    public static class ProductInfo {
        public String defaultName;
        public String nameKey;
        public String category;
        public String videoUrl;

        public ProductInfo(String defaultName, String nameKey, String category, String videoUrl) {
            this.defaultName = defaultName;
            this.nameKey = nameKey;
            this.category = category;
            this.videoUrl = videoUrl;
        }
    }
    /**
     * Filled once by the static block below, shared by all instances and read in
     * ItemAdapter.getView.
     */
    public static Map<String, ProductInfo> productCatalog = new HashMap<String, ProductInfo>();

    /**
     * Answers isPurchased for each SKU; while it is null, every catalog row shows a disabled
     * Purchase button. It is cleared on dismiss.
     */
    public BaseActivity callback = null;
    /**
     * Set only when onCreateView had items, and checkPurchasesAndShow needs it to be non-null.
     */
    public View rootView = null;
    /**
     * The SKUs to list; if it is null, onStart dismisses the dialog.
     */
    public ArrayList<String> items = null;
    /**
     * Notified by onOkPressed after the dialog is cancelled; it may stay null.
     */
    public DialogInterface.OnClickListener onRemindOkListener = null;
    public UpgradeDialog host = null;

    /**
     * Builds one row per SKU and passes itself to the row listeners, which reach the dialog
     * through its dialog field.
     */
    class ItemAdapter extends ArrayAdapter<String> implements ListAdapter {
        // enclosing dialog, reached by the listeners created here
        final RemindPurchaseDialog dialog = RemindPurchaseDialog.this;

        public ItemAdapter(Context context) {
            super(context, R.layout.material_remind_purchase_item, R.id.iap_item_caption);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = App.getLayoutInflater();
			// A fresh row is inflated on every call, and convertView is ignored.
			View item = inflater.inflate(R.layout.material_remind_purchase_item, parent, false);
			final String sku = getItem(position);
            final ProductInfo productInfo = productCatalog.get(sku);
            // An SKU absent from productCatalog, for example title_slide_vol2, gets the
            // needs-latest-version caption and a get-update button.
            if (productInfo == null) {
                TextView textView = (TextView) item.findViewById(R.id.iap_item_caption);
                textView.setText(R.string.needs_latest_version);
                final TextView purchaseButton = (TextView)item.findViewById(R.id.purchase_button);
                purchaseButton.setText(R.string.get_update);
                purchaseButton.setOnClickListener(new GetUpdateClickListener(this));
            } else {
                TextView textView = (TextView) item.findViewById(R.id.iap_item_caption);
                // Names come from string resources called nameKey and description_ plus nameKey,
                // and both fall back to defaultName; for effect_style_vol1 with no such resources,
                // name and description are both effect_style_vol1.
                final String name = localizedString(productInfo.nameKey, productInfo.defaultName);
                final String desc = localizedString("description_" + productInfo.nameKey, productInfo.defaultName);
                textView.setText(name);
                final TextView purchaseButton = (TextView) item.findViewById(R.id.purchase_button);
                // There are three button states: purchasable when a callback reports the SKU as
                // unbought, a disabled Purchase when there is no callback, and a disabled
                // Purchased otherwise.
                if (getCallback(RemindPurchaseDialog.this) != null && !getCallback(RemindPurchaseDialog.this).isPurchased(sku)) {
                    purchaseButton.setText(R.string.Purchase);
                    purchaseButton.setClickable(true);
                    purchaseButton.setEnabled(true);
                    purchaseButton.setOnClickListener(new PurchaseButtonListener(this, productInfo, name, desc));
                } else if (getCallback(RemindPurchaseDialog.this) == null) {
                    purchaseButton.setText(R.string.Purchase);
                    purchaseButton.setClickable(false);
                    purchaseButton.setEnabled(false);
                    purchaseButton.setOnClickListener(null);
                } else {
                    purchaseButton.setText(R.string.Purchased);
                    purchaseButton.setClickable(false);
                    purchaseButton.setEnabled(false);
                    purchaseButton.setOnClickListener(null);
                }
            }
            return item;
        }
    }

    static {
        // Each entry uses its SKU as both defaultName and nameKey.
        productCatalog.put("effect_style_vol1",
                new ProductInfo("effect_style_vol1", "effect_style_vol1", "Fx", "https://youtu.be/o1_wMJhi_JI"));
        productCatalog.put("sticker_particle_vol1",
                new ProductInfo("sticker_particle_vol1", "sticker_particle_vol1", "Sticker", "https://youtu.be/K9TIeNA3rbs"));
        productCatalog.put("sticker_particle_vol2",
                new ProductInfo("sticker_particle_vol2", "sticker_particle_vol2", "Sticker", "https://youtu.be/4G0vlbDYszs"));
        productCatalog.put("transition_geometric_vol1",
                new ProductInfo("transition_geometric_vol1", "transition_geometric_vol1", "Transition", "https://youtu.be/twS6WguzWB0"));
        productCatalog.put("transition_geometric_vol2",
                new ProductInfo("transition_geometric_vol2", "transition_geometric_vol2","Transition",  "https://youtu.be/_YyOEGtSgsA"));
        productCatalog.put("transition_geometric_vol3",
                new ProductInfo("transition_geometric_vol3", "transition_geometric_vol3", "Transition", "https://youtu.be/64aXzoHvn_0"));
        productCatalog.put("transition_geometric_vol4",
                new ProductInfo("transition_geometric_vol4", "transition_geometric_vol4","Transition",  "https://youtu.be/7UFGpWVwKhM"));
        productCatalog.put("transition_3dlike_vol1",
                new ProductInfo("transition_3dlike_vol1", "transition_3dlike_vol1","Transition",  "https://youtu.be/NXrBMp8vByI"));
        productCatalog.put("transition_3dlike_vol2",
                new ProductInfo("transition_3dlike_vol2", "transition_3dlike_vol2","Transition",  "https://youtu.be/7DtneouD4_k"));
        productCatalog.put("transition_camera_vol1",
                new ProductInfo("transition_camera_vol1", "transition_camera_vol1","Transition",  "https://youtu.be/NXrBMp8vByI"));
        productCatalog.put("transition_camera_vol2",
                new ProductInfo("transition_camera_vol2", "transition_camera_vol2","Transition",  "https://youtu.be/7DtneouD4_k"));
        productCatalog.put("sticker_travel_vol1",
                new ProductInfo("sticker_travel_vol1", "sticker_travel_vol1", "Sticker", "https://youtu.be/m9amOtkrXdQ"));
        productCatalog.put("sticker_travel_vol2",
                new ProductInfo("sticker_travel_vol2", "sticker_travel_vol2", "Sticker", "https://youtu.be/0YR-uh9oyv0"));
        productCatalog.put("title_popup_vol1",
                new ProductInfo("title_popup_vol1", "title_popup_vol1", "Title", "https://youtu.be/PZS0F4FvhdQ"));
        productCatalog.put("title_slide_vol1",
                new ProductInfo("title_slide_vol1", "title_slide_vol1", "Title", "https://youtu.be/W-IlCO7dCjk"));
    }

    /**
     * Static accessor for the callback field, used by ItemAdapter.
     */
    public static BaseActivity getCallback(RemindPurchaseDialog dialog) {
        return dialog.callback;
    }

    /**
     * Entry point that lets RefreshDialogTask rerun checkPurchasesAndShow.
     */
    public static void checkPurchasesAndShowFor(RemindPurchaseDialog dialog) {
        dialog.checkPurchasesAndShow();
    }

    public void setCallback(BaseActivity activity) {
        callback = activity;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setOnRemindOkListener(DialogInterface.OnClickListener listener) {
        onRemindOkListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // request for hiding the title bar
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, so this is done as soon as the
        // base dialog exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remind_purchase, null);
        // Without items the empty layout is returned and rootView stays null; onStart then
        // dismisses the dialog.
        if (items == null) {
            return view;
        }

        bindItemList(view);
        rootView = view;
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After dismissal the dialog no longer holds the activity or the view.
        callback = null;
        rootView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (items == null) {
            // This dismissal tolerates state loss, because onStart may run after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    public final void onOkPressed() {
        // The dialog is cancelled first; the listener then receives the same Dialog with
        // btn_remind_ok as the button id.
        getDialog().cancel();
        if (onRemindOkListener != null)
            // invoke callback function
            onRemindOkListener.onClick(getDialog(), R.id.btn_remind_ok);
    }

    public final void checkPurchasesAndShow() {
        // This is an AND over all SKUs and needs callback and rootView set. An empty list counts
        // as all purchased. With items a and b where only a is bought, the result is false and the
        // list is rebuilt.
        boolean allPurchased = true;
        for (String sku : items) {
            allPurchased &= callback.isPurchased(sku);
        }
        if (allPurchased) {
            onOkPressed();
        } else {
            // A new adapter replaces the old one, so each row reads isPurchased again.
            ItemAdapter adapter = new ItemAdapter(App.getAppContext());
            adapter.addAll(items);

            // initialize purchase item list view
            ListView purchaseItems = (ListView) rootView.findViewById(R.id.purchase_item_list_view);
            purchaseItems.setAdapter(adapter);
        }
    }

    /**
     * Makes the dialog cancelable and fills the list from items; it is called only when items is
     * non-null.
     */
    public final void bindItemList(View rootView) {
        this.setCancelable(true);

        ItemAdapter adapter = new ItemAdapter(App.getAppContext());
        adapter.addAll(items);

        // initialize purchase item list view
        ListView purchaseItems = (ListView) rootView.findViewById(R.id.purchase_item_list_view);
        purchaseItems.setAdapter(adapter);
    }

    // Returns the string resource with the given name, or def if there is none.
    public String localizedString(String name, String def) {
        // getIdentifier returns 0 when the app package has no string of that name, and that
        // selects def.
        int resId = App.getAppResources().getIdentifier(name, "string", App.getAppContext().getPackageName());
        if(resId == 0) {
            return def;
        } else {
            return App.getAppResources().getString(resId);
        }
    }
}
