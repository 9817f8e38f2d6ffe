/*
 * A click listener that builds an error report from the produce activity's state and starts
 * sending it.
 */
package app.produce;

import android.view.View;

import app.media.render.ErrorHandler;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.ProduceActivity;

public class ErrorReportClickListener implements View.OnClickListener {
    public final ProduceActivity activity;
    public final String projectName;
    public final String message;
    public final ErrorHandler.ErrorInfo outputProfile;

    public ErrorReportClickListener(ProduceActivity activity, String projectName, String message, ErrorHandler.ErrorInfo outputProfile) {
        this.activity = activity;
        this.projectName = projectName;
        this.message = message;
        this.outputProfile = outputProfile;
    }

    @Override
    public void onClick(View v) {
        // The activity's movie serves as the timeline and its selected profile as the profile. The
        // message becomes the header, the error info's string becomes the detail, and the app
        // version becomes the footer.
        new ErrorReportSender(activity.movie, projectName, activity.selectedProfile, message, outputProfile.toString(), App.getVersionName()).sendReport(activity);
    }
}
