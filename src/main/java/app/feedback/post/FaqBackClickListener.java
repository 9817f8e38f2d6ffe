/*
 * Back button handler for the FAQ screen. It ignores rapid repeated taps and taps that come after
 * the activity has begun finishing, and otherwise runs the normal back action.
 */
package app.feedback.post;

import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.feedback.FAQSendFeedbackActivity;

public class FaqBackClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        if (TextFitUtil.isRapidClick()) return;

        if (activity.isFinishing()) return;
        activity.onBackPressed();
    }

    public FaqBackClickListener(FAQSendFeedbackActivity activity) {
        this.activity = activity;
    }

    public final FAQSendFeedbackActivity activity;
}
