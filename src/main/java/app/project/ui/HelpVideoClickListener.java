/*
 * Handles a tap on a help-screen entry. It logs the entry's key, then either opens the FAQ page or
 * opens the entry's video, and finally marks the item and hides its image. The path is fixed by
 * the faqLink flag given at construction. On older platform versions the video is opened with a
 * view intent for an app URI scheme, falling back to a web watch URL. Newer versions go through
 * HelpsActivity.openVideo.
 */
package app.project.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import app.iap.FlurryAnalytics;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.HelpsActivity;

import java.util.HashMap;
import java.util.Map;

public class HelpVideoClickListener implements View.OnClickListener {

    public final HelpsActivity.HelpVideoAdapter parent;
    public final HelpsActivity.HelpVideoItem item;
    public final boolean faqLink;
    public final ImageView imageView;

    public HelpVideoClickListener(HelpsActivity.HelpVideoAdapter parent,
                                  HelpsActivity.HelpVideoItem item,
                                  boolean faqLink,
                                  ImageView imageView) {
        this.parent = parent;
        this.item = item;
        this.faqLink = faqLink;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        // The analytics event carries the item key, not the video id.
        final Map<String, String> params = new HashMap<>();
        params.put("videoId", item.key);
        FlurryAnalytics.logEventWithParams("click_help_video_link",
                params);
        if (faqLink) {
            String faqUrl = parent.activity.getString(R.string.helps_link_faq_url);
            // When the FAQ string is null or empty, no activity is started; the item is still
            // marked and its image hidden below.
            if (faqUrl != null && !faqUrl.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(faqUrl));
                parent.activity.startActivity(i);
            }
        } else {
            // KITKAT_WATCH is API level 20, so this branch covers API 20 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                Intent appIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("vnd.youtube:" + item.videoId));
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + item.videoId));
                // The app intent is tried first. If no activity handles that scheme,
                // ActivityNotFoundException makes the web URL open instead.
                try {
                    parent.activity.startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    parent.activity.startActivity(webIntent);
                }
            } else {
                HelpsActivity.openVideo(parent.activity, item.videoId);
            }
        }
        // Runs after both paths, so every tap sets isNew to true and hides the image, even when no
        // activity was started.
        item.isNew = true;
        imageView.setVisibility(View.INVISIBLE);
    }
}
