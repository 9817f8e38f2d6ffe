/*
 * Starts the cloud export on click: it reads and validates the project name, builds a target file,
 * then asks the panel to ensure sign-in before PdmExportTask runs.
 */
package app.produce2;

import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

public class SignInClickListener implements View.OnClickListener {
    public final ProduceDialog panel;

    public SignInClickListener(ProduceDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated clicks are ignored.
        if (TextFitUtil.isRapidClick()) return;
        panel.fileName = panel.fileNameEditText.getText().toString();
        if (!TextFitUtil.validateProjectName(panel.fileName, panel.fileNameEditText))
            return;

        panel.produceTypeGroup = (RadioGroup)panel.rootView.findViewById(R.id.export_destination_option);

        // Appending System.nanoTime() keeps names distinct: "Trip" becomes "Trip" followed
        // directly by digits, with no separator or extension.
        final File file = new File(panel.getOutputDirectory().getPath()
                + File.separator + panel.fileName + System.nanoTime());
        Log.v(ProduceDialog.getTag(), "Try to sign in Example Cloud");
        panel.ensureSignedIn(new PdmExportTask(this, file));
    }
}
