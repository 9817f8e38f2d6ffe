/*
 * Manages the optional photo attachment on the feedback form: it inflates the image layout, tracks
 * the chosen image URI and switches the views between an add-photo state and an image-preview
 * state. onCreateView must run before the state is refreshed, because it looks up the views that
 * updateViews touches. setImage normalizes a URI and calls updateViews, which shows the preview
 * and clears any upload id and token. The two click listeners reach this widget through the static
 * helpers to set the image path or clear the URI, and generateImagePath builds the timestamped
 * file path for a new photo.
 */
package app.feedback.post;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.feedback.UICImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PostImageWidget {
    /**
     * In compact mode the preview is read-only: delete is hidden, the image is disabled and the
     * caption shows only when it has text.
     */
    public boolean compactMode = false;
    public final Activity activity;

    public Long mediaId = null;
    /**
     * Read only in initRequiredLabel, so it must be set before onCreateView to affect the label.
     */
    public boolean photoRequired = false;
    public String imagePath = null;
    public Uri imageUri = null;
    /**
     * Reset to null together with uploadToken whenever updateViews shows an image.
     */
    public Long uploadId = null;
    public String uploadToken = null;
    public View addPhotoLayout = null;
    public View addPhotoButton = null;
    public TextView requiredLabel = null;
    public View deleteButton = null;
    public TextView postText = null;
    public UICImageView imageView = null;
    public View separator = null;
    public View.OnClickListener addPhotoClickListener;
    public View.OnClickListener deleteClickListener;
    public View rootView;

    public PostImageWidget(Activity activity, boolean compactMode) {
        // Each listener holds this widget so its click can reach the static helpers below.
        this.addPhotoClickListener = new AddPhotoClickListener(this);
        this.deleteClickListener = new DeleteImageClickListener(this);
        this.activity = activity;
        this.compactMode = compactMode;
    }

    /**
     * Static helpers used by the click listeners; each setter returns the value it stored.
     */
    public static String setImagePath(PostImageWidget widget, String imagePath) {
        widget.imagePath = imagePath;
        return imagePath;
    }

    public static Activity getActivity(PostImageWidget widget) {
        return widget.activity;
    }

    public static Uri setImageUri(PostImageWidget widget, Uri imageUri) {
        widget.imageUri = imageUri;
        return imageUri;
    }

    /**
     * With no image and gone set to true, this hides the whole add-photo layout instead of
     * restoring the add button.
     */
    public static void refreshState(PostImageWidget widget, boolean gone, boolean manualUpdate) {
        widget.updateViews(gone, manualUpdate);
    }

    /**
     * Plain holder for media metadata; id starts at -1 and every other field starts null.
     */
    public static class MediaInfo {
        public long id = -1;
        public String name = null;
        public Integer width = null;
        public Integer height = null;
        public Uri thumbUri = null;
        public Uri fullUri = null;
        public Integer size = null;
        public String mimeType = null;
        public String caption = null;
    }

    public final void initAddPhotoButton(View layout) {
        addPhotoButton = layout.findViewById(R.id.write_post_add_photo);
        // A layout without this button is tolerated; when present it is made visible and wired to
        // the add-photo listener.
        if (addPhotoButton != null) {
            addPhotoButton.setVisibility(View.VISIBLE);
            addPhotoButton.setOnClickListener(addPhotoClickListener);
        }
    }

    public final void initRequiredLabel(View layout) {
        // The layout must contain this label, since it is used without a null check; its
        // visibility follows photoRequired at this moment.
        requiredLabel = (TextView) layout.findViewById(R.id.write_post_add_photo_required);
        requiredLabel.setVisibility((photoRequired) ? View.VISIBLE : View.GONE);
    }

    public final void initDeleteButton(View layout) {
        deleteButton = layout.findViewById(R.id.delete_image_btn);
        if (deleteButton != null) {
            // Hidden until updateViews shows an image outside compact mode.
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(deleteClickListener);
        }
    }

    public final void initImageView(View layout) {
        imageView = (UICImageView) layout.findViewById(R.id.image_container);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the caller adds the returned view.
        View layout = inflater.inflate(R.layout.bc_widget_feedback_image, container, false);

        View postLayout = layout;
        addPhotoLayout = postLayout.findViewById(R.id.write_post_add_photo_layout);

        // These lookups must come before updateViews below, which reads every one of these fields.
        initImageView(postLayout);
        initAddPhotoButton(postLayout);
        initRequiredLabel(postLayout);
        initDeleteButton(postLayout);

        separator = postLayout.findViewById(R.id.write_post_separator);
        postText = (TextView) postLayout.findViewById(R.id.write_post_text);

        // Renders the add-photo state, or the preview if imageUri was already set before the view
        // was created.
        updateViews(false, false);
        this.rootView = layout;
        return layout;
    }

    public final void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public final void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public final void updateViews(boolean gone, boolean manualUpdate) {
        Uri u = imageUri;
        // With an image: preview and delete button are shown, caption and add button hidden.
        if (u != null) {
            ImageUtils.loadBitmap(u);

            if (imageView != null) {
                imageView.setImageURI(imageUri);
            }

            setViewVisibility(imageView, View.VISIBLE);
            setViewVisibility(deleteButton, View.VISIBLE);
            setViewVisibility(postText, View.GONE);
            setViewVisibility(addPhotoButton, View.GONE);

            if (compactMode) {
                setViewVisibility(deleteButton, View.GONE);
                setViewEnabled(imageView, false);
                // length() is the caption's character count, so an empty caption stays hidden;
                // postText must exist in compact mode.
                if (postText.length() > 0) {
                    postText.setVisibility(View.VISIBLE);
                    postText.setEnabled(false);
                    // Resource id 0 clears the caption's background.
                    postText.setBackgroundResource(0);
                } else {
                    postText.setVisibility(View.GONE);
                }
            }

            // Showing any image drops the earlier upload id and token, so an upload has to be
            // redone after the image changes.
            uploadId = null;
            uploadToken = null;
        } else {
            // Without an image, gone hides the whole add-photo layout, which must then exist;
            // otherwise the views return to the add-photo state and the caption text is cleared.
            if (gone) {
                addPhotoLayout.setVisibility(View.GONE);
            } else {
                setViewVisibility(imageView, View.GONE);
                setViewVisibility(deleteButton, View.GONE);
                setViewVisibility(postText, View.GONE);
                setViewVisibility(separator, View.GONE);
                setViewVisibility(addPhotoButton, View.VISIBLE);
                postText.setText("");
            }
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImage(Uri uri, boolean manualUpdate) {
        // A null URI is ignored here, so clearing the image goes through setImageUri instead.
        if (uri == null) {
            return;
        }

        imageUri = normalizeUri(uri);
        updateViews(false, manualUpdate);
    }

    public final Uri normalizeUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        if ("file".equals(uri.getScheme())) {
            return Uri.parse("file://" + uri.getPath());
        }

        return uri;
    }

    public static String generateImagePath (Context context) {
        // A null context yields an empty string rather than a path.
        if(context == null)
            return "";

        String path = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DCIM).getAbsolutePath();

        // Gives a 17-digit timestamp from year down to milliseconds in the US locale; two calls
        // within the same millisecond produce the same name.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String date = dateFormat.format(new Date());
        String ext = ".jpg";

        // Result has the form <DCIM dir>/BC_<timestamp>.jpg; no file is created here.
        return path + File.separator + "BC_" + date + ext;
    }
}
