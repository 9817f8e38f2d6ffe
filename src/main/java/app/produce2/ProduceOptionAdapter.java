/*
 * Array adapter that shows a produce dialog's DialogOption items, both in the collapsed view and
 * in the dropdown rows.
 */
package app.produce2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProduceOptionAdapter extends ArrayAdapter<ProduceDialogBase.DialogOption>
{
    private final ProduceDialogBase owner;

    public ProduceOptionAdapter(ProduceDialogBase owner, Context context, int id)
    {
        super(context, id);
        this.owner = owner;
    }

    /**
     * Sets the label from the option's string resource and tags the view with the option under the
     * produce_bitrate key, so code handling a row can read the option back. The base class
     * supplies or recycles the view, so each call rebinds it.
     */
    private View bindItem(View view, ProduceDialogBase.DialogOption option)
    {
        ((TextView) view.findViewById(android.R.id.text1)).setText(App.getStringRes(option.getLabelResId()));
        view.setTag(R.id.produce_bitrate, option);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return bindItem(super.getDropDownView(position, convertView, parent), getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return bindItem(super.getView(position, convertView, parent), getItem(position));
    }
}
