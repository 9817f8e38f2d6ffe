package com.torletro.powerdirector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Plays a help or promotion video by its YouTube id (extra "YouTubeVideoId"): opens the video's
 * page in the YouTube app or the browser, then closes.
 */
public class YouTubeActivity extends Activity {
    public static final String TAG = "YouTubeActivity";

    /** The video id of a watch, short (youtu.be) or embed link, or null when there is none. */
    public static String getYouTubeIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String id = null;
        if (uri.isHierarchical()) {
            id = uri.getQueryParameter("v");
        }
        if (id == null && uri.getHost() != null && uri.getPath() != null) {
            String path = uri.getPath();
            if (uri.getHost().endsWith("youtu.be")) {
                id = path.substring(1);
            } else if (path.startsWith("/embed/")) {
                id = path.substring("/embed/".length());
            }
        }
        return id == null || id.isEmpty() ? null : id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra("YouTubeVideoId");
        if (videoId != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId))));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app opens the video " + videoId);
            }
        }
        finish();
    }
}
