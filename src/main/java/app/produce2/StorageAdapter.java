/*
 * Adapter for the storage choices. ArrayAdapter builds each row, collapsed or in the dropdown,
 * from the row layout. bindView then sets the row's text1 to the storage entry's localized name
 * and stores the ProduceFiles object as a tag.
 */
package app.produce2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.produce.profile.ProduceFiles;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class StorageAdapter extends ArrayAdapter<ProduceFiles> {
    public final ProduceDialogBase panel;

    /**
     * The adapter starts empty; entries are added later through the ArrayAdapter methods.
     */
    public StorageAdapter(ProduceDialogBase panel, Context context, int rowResId) {
        super(context, rowResId);
        this.panel = panel;
    }

    /**
     * The row layout must contain android.R.id.text1. The tag key R.id.produce_storage is the same
     * key StorageSelectListener reads from the checked radio button.
     */
    public final View bindView(View view, ProduceFiles storage) {
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(App.getStringRes(storage.getNameRes()));
        view.setTag(R.id.produce_storage, storage);
        return view;
    }

    @Override
    public View getDropDownView(final int position, View recycle, final ViewGroup root) {
        // Rebinding after ArrayAdapter returns the view means a recycled row never keeps an older
        // entry's text or tag.
        recycle = super.getDropDownView(position, recycle, root);
        return bindView(recycle, getItem(position));
    }

    @Override
    public View getView(final int position, View recycle, final ViewGroup root) {
        recycle = super.getView(position, recycle, root);
        return bindView(recycle, getItem(position));
    }
}
