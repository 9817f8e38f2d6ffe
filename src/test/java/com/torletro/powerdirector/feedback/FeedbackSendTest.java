/*
 * Drives the feedback flow end to end under Robolectric. The edit screen gets a description, an
 * address padded with spaces and two PNG pictures returned from the picker. Its right top-bar
 * button starts the preview screen for a result, and the preview's right button sends the feedback
 * to the content server rule. The test then polls the main looper until the preview finishes,
 * checks the OK result and the sent toast, and reads back the single folder the server wrote to
 * compare the fields and the picture bytes.
 */
package com.torletro.powerdirector.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.network.ContentServerRule;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

/** Feedback with two pictures, sent to the server stand-in, which keeps what it got. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {
    /**
     * JUnit builds a fresh rule for each test; its run directory is where received feedback is
     * written, and the later checks read from it.
     */
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Writes an 8x8 bitmap of one solid color into the app cache directory as a PNG at quality
     * 100, so each color gives the two files different bytes to compare against the server's
     * copies.
     */
    private static File picture(String name, int color) throws Exception {
        File file = new File(App.getAppContext().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void feedbackWithTwoPicturesIsSentAndItsOkShown() throws Exception {
        // Granted at the splash; every other screen closes without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and filled in.
        EditFeedbackActivity edit = Robolectric.buildActivity(EditFeedbackActivity.class).setup().get();
        ((TextView) edit.findViewById(R.id.edit_feedback_text)).setText("The preview stutters.");
        ((TextView) edit.findViewById(R.id.edit_feedback_email)).setText(" user@example.com ");
        File[] pictures = {picture("red.png", 0xffff0000), picture("blue.png", 0xff0000ff)};
        ShadowActivity shadow = shadowOf(edit);
        for (File picture : pictures) {
            // The user picks a picture in the system's picker.
            edit.findViewById(R.id.edit_feedback_image_btn).performClick();
            // Each click starts the picker for a result. The shadow records that intent, and
            // receiveResult hands back a file Uri as if the user had chosen that picture.
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // The preview is started for a result, which is why the next line reads it with
        // getNextStartedActivityForResult.
        edit.findViewById(R.id.top_bar_right_btn).performClick();

        Intent previewIntent = shadow.getNextStartedActivityForResult().intent;
        // Robolectric does not launch started activities by itself, so the preview is built by
        // hand from the captured intent.
        PreviewFeedbackActivity preview = Robolectric.buildActivity(PreviewFeedbackActivity.class, previewIntent).setup().get();
        assertEquals("The preview stutters.", ((TextView) preview.findViewById(R.id.preview_feedback_text)).getText().toString());
        preview.findViewById(R.id.top_bar_right_btn).performClick();
        // Up to 200 rounds of 50 ms (about 10 seconds): the real sleep lets any work on other
        // threads progress, and idling the main looper runs what it posts back, until the preview
        // finishes.
        for (int i = 0; i < 200 && !preview.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(App.getStringRes(R.string.bc_feedback_sent), ShadowToast.getTextOfLatestToast());

        // The server holds the text, the trimmed address and both pictures as sent.
        File[] sent = new File(server.run, "feedback").listFiles();
        assertNotNull(sent);
        assertEquals(1, sent.length);
        Properties fields = new Properties();
        // The server stores the form fields as a properties file keyed description and
        // contactEmail, next to the pictures.
        try (FileInputStream in = new FileInputStream(new File(sent[0], "fields.properties"))) {
            fields.load(in);
        }
        assertEquals("The preview stutters.", fields.getProperty("description"));
        assertEquals("user@example.com", fields.getProperty("contactEmail"));
        for (File picture : pictures) {
            // Each picture is stored under its own file name. A byte-for-byte match shows it
            // arrived exactly as written.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(sent[0], picture.getName()).toPath()));
        }
    }
}
