/*
 * Click listener for the storage size reminder dialog; its onClick takes no action for any button.
 */
package app.produce;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

    public final ProduceSizeReminder owner;

    public NoOpClickListener(ProduceSizeReminder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
