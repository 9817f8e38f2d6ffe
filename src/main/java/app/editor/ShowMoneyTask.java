/*
 * Runs on the store page's UI thread for StoreMoneyCallback and puts the fetched money text into
 * its label.
 */
package app.editor;

import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.iap.TextFitUtil;

public class ShowMoneyTask implements Runnable {
    public final StoreMoneyCallback owner;
    public final String text;

    public ShowMoneyTask(StoreMoneyCallback storeMoneyCallback, String str) {
        this.owner = storeMoneyCallback;
        this.text = str;
    }

    @Override
    public void run() {
        TextView textView = (TextView) this.owner.activity.findViewById(R.id.money_text);
        textView.setText(this.text);
        // Fitting comes after setText, so it measures the new text and keeps it to one line.
        TextFitUtil.fitTextToLines(textView, 1);
    }
}
