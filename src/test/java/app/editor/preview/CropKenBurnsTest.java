/*
 * Robolectric tests of the editor's Crop and Ken Burns tools. open() saves a project holding a 2 s
 * video followed by a 3 s photo on the first track, opens the editor, hands the preview a surface
 * and waits for the player. pick() selects a clip and taps a tool in the edit menu. Each test then
 * drives the region view with a synthetic two-finger pinch and checks the clip's RoiSetting, its
 * JSON in the saved project, and that undo removes it. Other tests carry the dialog's arguments
 * through a Parcel and open Ken Burns on a deleted photo.
 */
package app.editor.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import app.clip.fx.VpTrack;
import app.editor.EventBus;
import app.iap.BitmapUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.RoiSetting;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.widget.MovieView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/**
 * PreviewPlayTest's extractor shadow gives the video's samples times at 30 fps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class) // the editor's landscape phone
public class CropKenBurnsTest {
    @Rule
    public final EditorHost host = new EditorHost();
    private EditorActivity activity;

    @Before
    public void host() {
        EditorHost.mountStorage();
        // The decoder ignores its buffers; these tests never look at frame contents.
        EditorHost.addAvcDecoder((in, out) -> { });
        BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
    }

    @After
    public void leave() {
        // maxTextureSize is static, so it is put back after each test rather than left at 2048 for
        // later tests.
        BitmapUtil.maxTextureSize = -1;
    }

    private void open() throws Exception {
        ProjectManager.getInstance().ensureProjectDir();
        TimelineEditor saved = TimelineEditor.create(1, 1);
        saved.setProjectName("Trip");
        // The video's samples all hold byte 1, and it ends at 2,000,000 µs, where the photo
        // begins.
        Clip video = new Clip(PreviewPlayTest.clip("a.mp4", (byte) 1), null);
        video.setMimeType("video/avc");
        video.setOutTimeUs(2_000_000L);
        TrackClip unit = new TrackClip();
        unit.setTimelineClip(video);
        unit.setEndUs(2_000_000L);
        // Both units go on the first track; the video is unit 0 and the photo unit 1 in every
        // later lookup and in the saved JSON.
        saved.insertEffect(TimelineEditor.getFirstIndex(), -1, unit);
        // A 320x240 photo of the device's camera, shown for 3 s after the video.
        File jpeg = new File(App.getAppContext().getExternalFilesDir(null), "p.jpg");
        // A real JPEG file is written; the gone-photo test relies on being able to delete it.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Clip photo = new Clip(jpeg.getPath(), null);
        photo.setMimeType("image/jpeg");
        TrackClip still = new TrackClip();
        still.setTimelineClip(photo);
        still.setBeginUs(2_000_000L);
        still.setEndUs(5_000_000L);
        saved.insertEffect(TimelineEditor.getFirstIndex(), -1, still);
        ClipInfo info = ProjectManager.createProjectInfo(null, saved);
        // Waits on an empty task, so on an executor that runs tasks in order, work queued there
        // earlier has finished before the editor opens; it is repeated after opening.
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        activity = host.open(EditorHost.savedProject(info, "Trip")).get();
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        // Runs the UI work the opening posted before the surface is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // The player is only polled for readiness after it has a surface.
        EditorHost.waitFor(activity::isPlayerReady);
    }

    /**
     * index is the child position in the video track's layout; label is the text of the menu item
     * to tap.
     */
    private void pick(int index, String label) {
        VpTrack track = activity.editorPanel.videoTrack;
        track.getContentLayout().getChildAt(index).performClick();
        activity.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditorHost.menuItem(activity, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropZoomsTheVideoIntoTheRegionThePinchLeavesSavesItAndUndoTakesItBack() throws Exception {
        open();
        pick(0, "Crop");
        // The clip's frame, decoded by the host's decoder, fills the crop view.
        View roi = activity.findViewById(R.id.pan_zoom_video_roi_view);
        // The region view becomes visible later, so its visibility is polled instead of asserted.
        EditorHost.waitFor(() -> roi.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        pinch(roi, 1.5f);
        // Back ends the crop session; the region reaches the clip asynchronously, hence the wait
        // on the next lines.
        activity.findViewById(R.id.video_cropping_session_btn_back).performClick();
        Clip clip = (Clip) activity.editorPanel.videoTrack.getUnitAt(0).getTimelineClip();
        EditorHost.waitFor(() -> clip.getRoi() != null);

        // The region is the middle of the frame, the same at the clip's start and end.
        RoiSetting.FloatRect region = clip.getRoi().getBeginRoi();
        // Crop is static: the begin and end regions are equal.
        assertEquals(region, clip.getRoi().getEndRoi());
        // Every edge at least 5% inside the frame shows the pinch zoomed in instead of keeping the
        // whole frame.
        assertTrue(region.left > 0.05f && region.top > 0.05f && region.right < 0.95f && region.bottom < 0.95f);
        // A pinch centred on the view keeps the region centred, so left plus right is 1, for
        // example 0.2 + 0.8.
        assertEquals(1f, region.left + region.right, 0.01f);
        // The saved project's path to the region is
        // tracks[0].timelineUnit[0].timelineClip.roi.beginROI.
        JSONObject begin = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit")
                .getJSONObject(0).getJSONObject("timelineClip").getJSONObject("roi").getJSONObject("beginROI");
        assertEquals(region.left, begin.getDouble("left"), 0.0001);
        assertEquals(region.bottom, begin.getDouble("bottom"), 0.0001);

        // The undo is dispatched synchronously; idling then runs the UI updates it posts.
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        shadowOf(Looper.getMainLooper()).idle();
        // The clip is read again from the track instead of reusing the reference held above.
        assertNull(((Clip) activity.editorPanel.videoTrack.getUnitAt(0).getTimelineClip()).getRoi());
    }

    @Test
    public void kenBurnsMovesThePhotoFromTheWholeFrameToTheEndRegionAppliesItToThePhotoOnlyAndUndoTakesItBack() throws Exception {
        open();
        pick(1, "Ken burns");
        // The photo shows in the preview's region view, its start and end frames in the key frame panel.
        View roi = activity.findViewById(R.id.pan_zoom_video_roi_view);
        EditorHost.waitFor(() -> roi.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_custom_kenburns_control_panel).getVisibility());
        KenBurnsFragment keyFrames = (KenBurnsFragment) activity.getFragmentManager()
                .findFragmentByTag(KenBurnsFragment.class.getName());
        // The end frame picked, a pinch zooms into it; back offers the motion, Apply gives it to the photo.
        keyFrames.getView().findViewById(R.id.layout_frame_end_roi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pinch(roi, 1.5f);
        // This back button sits inside the Ken Burns panel, not the crop session's.
        activity.findViewById(R.id.editor_custom_kenburns_control_panel).findViewById(R.id.session_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KenBurnsDialog dialog = (KenBurnsDialog) activity.getFragmentManager().findFragmentByTag(KenBurnsDialog.class.getName());
        // Changing a region leaves the dialog on its custom motion choice.
        assertEquals(R.id.radiobutton_kenburns_custom_motion,
                ((RadioGroup) dialog.getView().findViewById(R.id.radiogroup_kenburns_motion_effect)).getCheckedRadioButtonId());
        dialog.getView().findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Clip photo = (Clip) activity.editorPanel.videoTrack.getUnitAt(1).getTimelineClip();
        // The photo's roi type is checked here and again in the saved JSON.
        assertEquals(2, photo.getRoi().getType());
        assertEquals(new RoiSetting.FloatRect(0f, 0f, 1f, 1f), photo.getRoi().getBeginRoi());
        RoiSetting.FloatRect end = photo.getRoi().getEndRoi();
        assertTrue(end.left > 0.05f && end.top > 0.05f && end.right < 0.95f && end.bottom < 0.95f);
        // Only the photo gets the motion; the video before it keeps no region.
        assertNull(((Clip) activity.editorPanel.videoTrack.getUnitAt(0).getTimelineClip()).getRoi());
        JSONObject saved = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit")
                .getJSONObject(1).getJSONObject("timelineClip").getJSONObject("roi");
        assertEquals(2, saved.getInt("type"));
        assertEquals(end.right, saved.getJSONObject("endROI").getDouble("right"), 0.0001);

        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((Clip) activity.editorPanel.videoTrack.getUnitAt(1).getTimelineClip()).getRoi());
    }

    /** The Ken Burns dialog's motion, kept by the system in a parcel while the editor is away, reads back whole. */
    @Test
    public void kenBurnsDialogsMotionReadsBackFromTheParcelTheSystemKeepsItIn() throws Exception {
        open();
        pick(1, "Ken burns");
        View roi = activity.findViewById(R.id.pan_zoom_video_roi_view);
        EditorHost.waitFor(() -> roi.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        pinch(roi, 1.5f);
        activity.findViewById(R.id.editor_custom_kenburns_control_panel).findViewById(R.id.session_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KenBurnsDialog dialog = (KenBurnsDialog) activity.getFragmentManager().findFragmentByTag(KenBurnsDialog.class.getName());
        // The arguments go through a Parcel, as the system keeps them while the editor is away.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(dialog.getArguments());
        // Rewinds to the start; without it, readBundle would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        // The class loader is passed so the classes inside the bundle can be unmarshalled.
        RoiSetting motion = KenBurnsDialog.readEffect(parcel.readBundle(KenBurnsDialog.class.getClassLoader()));
        RoiSetting shown = KenBurnsDialog.readEffect(dialog.getArguments());
        assertEquals(shown.getBeginRoi(), motion.getBeginRoi());
        assertEquals(shown.getEndRoi(), motion.getEndRoi());
    }

    @Test
    public void kenBurnsOnAPhotoThatIsGoneSaysSoAndLeavesTheEditorReadyForTheNextTool() throws Exception {
        open();
        // The photo is deleted from the device; its decode fails as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // delete() returning true shows the file existed and is now gone.
        assertTrue(new File(((Clip) activity.editorPanel.videoTrack.getUnitAt(1).getTimelineClip()).getPath()).delete());
        pick(1, "Ken burns");
        EditorHost.waitFor(() -> activity.getString(R.string.text_message_error_image_kenburns).equals(ShadowToast.getTextOfLatestToast()));
        // No EffectApplyStep task is left pending, so the next tool can start.
        assertFalse(EditorActivity.isTaskOfClass(activity, EditorActivity.EffectApplyStep.class));
        assertNull(((Clip) activity.editorPanel.videoTrack.getUnitAt(1).getTimelineClip()).getRoi());
    }

    /** Two fingers near the view's corners (the movie, 35 x 20 mm on this phone, is not much wider than the least span the
     *  system takes for a pinch, 27 mm) spread apart by the factor, as a user zooms in. */
    private static void pinch(View view, float factor) {
        // The fingers start 40% of the size from the centre and end at 40% × factor. With a width
        // of 1000 and factor 1.5, they move from 100 and 900 out to −100 and 1100.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, dx = view.getWidth() * 0.4f, dy = view.getHeight() * 0.4f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0, and the second gets id 1.
        ids[1].id = 1;
        long t = SystemClock.uptimeMillis();
        // There are eleven steps: step 0 puts both fingers down, steps 1 to 9 move them, and step
        // 10 lifts them.
        for (int step = 0; step <= 10; step++) {
            // The spread grows linearly from 1 to factor; at step 5 with factor 1.5, f is 1.25.
            float f = 1 + (factor - 1) * step / 10f;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - dx * f; a.y = cy - dy * f; b.x = cx + dx * f; b.y = cy + dy * f;
            MotionEvent.PointerCoords[] at = {a, b};
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
                // Pointer index 1 is shifted into the action bits, and the pointer count becomes
                // 2.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            } else if (step < 10) {
                // Each step is 16 ms after the previous one.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            } else {
                // The second finger is lifted first with POINTER_UP; ACTION_UP, with a count of 1,
                // then ends the gesture on the first finger.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            }
        }
    }
}
