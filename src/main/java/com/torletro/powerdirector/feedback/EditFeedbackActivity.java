/*
 * Collects a feedback description, a contact email and any number of attached images, then
 * validates them and hands them to FeedbackSender with the feedback configuration and project file
 * name. The configuration comes from the launching intent, or is built here from app and locale
 * defaults. Each picked image gets its own PostImageWidget panel, appended both to imagePanels and
 * to the image container view. Their URIs are copied into attachedImages when state is saved and
 * turned back into panels in onCreate. Leaving the screen returns straight to the parent only when
 * nothing was entered; otherwise a confirmation dialog is shown first.
 */
package com.torletro.powerdirector.feedback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.feedback.post.DismissDialogClickListener;
import app.feedback.post.EditFeedbackClickListener;
import app.feedback.post.FeedbackActionClickListener;
import app.feedback.post.FeedbackActivity;
import core.base.editor.feedback.FeedbackSender;
import app.feedback.post.PostImageWidget;
import app.network.NetworkManager;
import app.project.ui.ClipInfo;
import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.Locale;

public class EditFeedbackActivity extends FeedbackActivity {
    public TextView descriptionView = null;
    public TextView emailView = null;
    public View imageButton = null;
    /**
     * One panel per attached image, in the order the panels were added; the first one is the only
     * panel onBack inspects.
     */
    public ArrayList<PostImageWidget> imagePanels = new ArrayList<>();

    /**
     * Used only to carry image URIs across a state save and restore; between those two points it
     * is not kept in step with imagePanels.
     */
    public ArrayList<Uri> attachedImages = new ArrayList<>();
    public String ATTACHED_IMAGES_KEY = "FeedbackAttachedImages";

    public View.OnClickListener imageButtonListener = new EditFeedbackClickListener(this);
    /**
     * Cached copies of the view text, refreshed by onBack and onRightBtnClick just before use;
     * after the trim in onRightBtnClick, email holds the trimmed value.
     */
    public String description = null;
    public String email = null;

    public ClipInfo projectInfo;
    /**
     * Taken from the "FeedbackConfig" intent extra, or built with defaults in onCreate when that
     * extra is absent, so it is non-null once onCreate has run.
     */
    public NetworkFeedback.FeedbackConfig feedbackConfig;

    /**
     * Asks the system for any image via ACTION_GET_CONTENT. A null activity makes this a no-op.
     * When a fragment is given, the result goes to that fragment's onActivityResult instead of the
     * activity's.
     */
    public static void startImagePicker(Activity activity, Fragment fragment, int requestCode) {
        if (null == activity)
            return;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (null != fragment)
            fragment.startActivityForResult(intent, requestCode);
        else
            activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requires the content view to be set, since the new panel's view is added to the
     * edit_feedback_image_panel container. The panel starts without an image; callers set one on
     * the returned widget.
     */
    public final PostImageWidget addImagePanel() {
        PostImageWidget imagePanel = new PostImageWidget(this, false);
        imagePanels.add(imagePanel);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.edit_feedback_image_panel);
        viewGroup.addView(imagePanel.onCreateView(LayoutInflater.from(this), viewGroup, null));

        return imagePanel;
    }

    /**
     * The test-server check picks between the developing and production URL string resources; the
     * result becomes the endpoint of the default configuration.
     */
    public String getFeedbackUrl() {
        if (NetworkManager.isTestServer()) {
            return getString(R.string.FEEDBACK_DEVELOPING_URL);
        }
        return getString(R.string.FEEDBACK_PRODUCTION_URL);
    }

    public ConfirmDialog createDialog(String title, String content)
    {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setContent(content);
        return dialog;
    }

    @Override
    public void onBack()
    {
        // If any view was not found there is nothing to compare, so the screen closes without
        // asking.
        if(descriptionView == null || emailView == null || imagePanels == null) {
            returnToParent();
            return;
        }
        description = descriptionView.getText().toString();
        email = emailView.getText().toString();

        // Only the first panel's image counts. For example, empty description, empty email and no
        // panels give isAllEmpty true, so the activity returns with no dialog. Typing one
        // character into the description instead shows the confirmation dialog.
        PostImageWidget imagePanel = imagePanels.isEmpty() ? null : imagePanels.get(0);
        Uri image = (imagePanel == null) ? null : imagePanel.getImageUri();
        boolean isAllEmpty = description.isEmpty() && email.isEmpty() && (image == null);
        if (isAllEmpty) {
            returnToParent();
        } else {
            ConfirmDialog dialog = createDialog(App.getStringRes(R.string.app_name), App.getStringRes(R.string.feedback_warning));
            dialog.setButtons(
                    new FeedbackActionClickListener(this),
                    new DismissDialogClickListener(this, dialog),
                    null, null);
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // a picked image gets its own panel
        if (requestCode == 48138) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                PostImageWidget imagePanel = addImagePanel();
                imagePanel.setImage(imageUri, true);
            }
        } else if (requestCode == 48160) {
            // A successful result for this request code closes the screen the same way as an empty
            // back press.
            if (resultCode == Activity.RESULT_OK) {
                returnToParent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feedback);

        // Restores the saved URIs before the panels are built further down. That works because
        // onSaveInstanceState writes this key only when at least one URI existed.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey(ATTACHED_IMAGES_KEY)) {
                attachedImages = savedInstanceState.getParcelableArrayList(ATTACHED_IMAGES_KEY);
            }
        }

        Intent intent = getIntent();
        projectInfo = intent.getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");
        feedbackConfig = (NetworkFeedback.FeedbackConfig) intent.getSerializableExtra("FeedbackConfig");

        // Defaults used when no configuration was passed: empty contact fields, and the app locale
        // from the default Locale, for example "en_US".
        if (feedbackConfig == null) {
            feedbackConfig = new NetworkFeedback.FeedbackConfig();
            feedbackConfig.endpointUrl = getFeedbackUrl();
            feedbackConfig.productName = "PowerDirector Mobile";
            feedbackConfig.productVersion = App.getVersionName();
            feedbackConfig.deviceInfo = App.getSrNumber();
            feedbackConfig.contactName = "";
            feedbackConfig.contactEmail = "";
            feedbackConfig.appLocale = Locale.getDefault().toString();
        }

        setTopBarTitle(R.string.send_feedback);
        TopBarFragment topBarFragment = getTopBarFragment();
        topBarFragment.applyButtonFlags(
                -469762048,
                R.drawable.bc_image_selector_top_bar_btn_back, R.drawable.bc_image_selector_top_bar_btn_preview);

        descriptionView = (TextView) findViewById(R.id.edit_feedback_text);
        if (descriptionView != null)
            descriptionView.setHint(R.string.bc_feedback_hint);

        // The views can be missing. onBack and onRightBtnClick test them for null before reading
        // them.
        emailView = (TextView) findViewById(R.id.edit_feedback_email);

        imageButton = findViewById(R.id.edit_feedback_image_btn);
        if (null != imageButton)
            imageButton.setOnClickListener(imageButtonListener);

        // Rebuilds one panel per saved URI in saved order, skipping null entries. This has to run
        // after setContentView, because addImagePanel looks up the container view.
        if (attachedImages != null && !attachedImages.isEmpty()) {
            for (Uri imageUri : attachedImages) {
                if (imageUri != null) {
                    PostImageWidget imagePanel = addImagePanel();
                    imagePanel.setImage(imageUri, true);
                }
            }
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        // Checks run in order (description, email present, email format), and the first failure
        // shows a toast and stops the send. The description is not trimmed, so whitespace alone
        // passes. An email of "  " is non-empty and passes the first email check, trims to "" and
        // then fails Patterns.EMAIL_ADDRESS with the invalid-format toast.
        if (descriptionView != null) {
            description = descriptionView.getText().toString();
            if (description.isEmpty()) {
                App.showShortToast(App.getStringRes(R.string.bc_feedback_dialog_missing_description));
                return;
            }
        }

        if (emailView != null) {
            email = emailView.getText().toString();
            if (email.isEmpty()) {
                App.showShortToast(App.getStringRes(R.string.bc_feedback_dialog_missing_email));
                return;
            }

            email = email.trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                App.showShortToast(App.getStringRes(R.string.bc_feedback_dialog_invalid_format_email));
                return;
            }
        }

        // Stays null when there are no panels. Otherwise it holds the non-null image URIs in panel
        // order, which may be an empty list.
        ArrayList<Uri> imageUriList = null;
        if (imagePanels != null && !imagePanels.isEmpty()) {
            imageUriList = new ArrayList<>();
            for (PostImageWidget imagePanel : imagePanels) {
                if (imagePanel != null && imagePanel.getImageUri() != null) {
                    imageUriList.add(imagePanel.getImageUri());
                }
            }
        }

        String projectId = null;
        if (projectInfo != null){
            projectId = projectInfo.getFilename();
        }
        FeedbackSender.send(this, feedbackConfig, description, email, imageUriList, projectId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Rebuilds the list from the panels in order. A panel without an image contributes a null
        // entry, which onCreate skips on restore.
        attachedImages.clear();
        if (imagePanels != null && !imagePanels.isEmpty()) {
            for (PostImageWidget imagePanel : imagePanels) {
                attachedImages.add(imagePanel.getImageUri());
            }
        }
        if (attachedImages == null || attachedImages.isEmpty())
            return;
        else
            outState.putParcelableArrayList(ATTACHED_IMAGES_KEY, attachedImages);
    }
}
