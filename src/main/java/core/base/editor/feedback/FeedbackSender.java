package core.base.editor.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.diagnostics.UriPathUtils;

import com.torletro.powerdirector.feedback.NetworkFeedback;
import com.torletro.powerdirector.feedback.PreviewFeedbackActivity;

import java.util.ArrayList;

/**
 * Hands a filled feedback form to the preview page, which shows it and posts it. The page answers
 * the form with RESULT_OK (request 48160) once the server accepted the feedback.
 */
public class FeedbackSender {
    public static final String EXTRA_DESCRIPTION = "FeedbackDescription";
    public static final String EXTRA_EMAIL = "FeedbackEmail";
    public static final String EXTRA_IMAGES = "FeedbackImages";

    public static void send(Activity activity, NetworkFeedback.FeedbackConfig config, String description,
                            String email, ArrayList<Uri> images, String projectId) {
        config.projectId = projectId;
        config.attachmentPaths = null;
        if (images != null) {
            config.attachmentPaths = new ArrayList<>();
            for (Uri image : images)
                config.attachmentPaths.add(UriPathUtils.getPathFromUri(activity, image));
        }
        Intent intent = new Intent(activity, PreviewFeedbackActivity.class);
        intent.putExtra("FeedbackConfig", config);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        activity.startActivityForResult(intent, 48160);
    }
}
