package app.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.editor.hint.HintManager;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.QuadRenderer;
import app.iap.FontManager;
import app.media.MediaTitle;
import app.media.render.OverlayDrawer;
import app.network.ContentServerRule;
import app.project.ui.ProjectManager;
import app.timeline.TextClip;
import app.editor.preview.PreviewPlayTest;
import glfx.param.GlTextureBinding;
import glfx.param.UniformTextureBinding;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.produce.ProduceMovieTest;
import com.torletro.powerdirector.widget.MovieView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** A title on its PiP track edited from its frame on the preview: its text typed, its font from the content server stand-in; the movie's frame draws it. */
@RunWith(RobolectricTestRunner.class)
// The JVM binds a native library to the first sandbox loading it: this native-graphics sandbox leaves the audio resampler's unloaded for the others'.
@Config(instrumentedPackages = "com.torletro.cesar.renderengine.audio")
public class TitleFontTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();
    @Rule
    public final EditorHost host = new EditorHost();
    private ActivityController<EditorActivity> editor;

    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectManager.getInstance().ensureProjectDir();
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.onWifi();
        // The system's spinner: a selection is told to its listener with the selected row after layout
        // (Robolectric's shadow tells it at once, with no row).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void leave() {
        ShadowChoreographer.setPaused(false);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void drain() throws Exception {
        EditorHost.drain(5, 50, 300);
    }

    private static void tapItem(EditorActivity activity, int position) throws Exception {
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        drain();
    }

    private EditorActivity addTitleAndSelectIt(boolean finger) throws Exception {
        editor = host.open(EditorHost.newProject("Titles"));
        EditorActivity activity = editor.get();
        drain();
        activity.onBackPressed();
        return addTitleAndSelectIt(activity, finger);
    }

    public static EditorActivity addTitleAndSelectIt(EditorActivity activity) throws Exception {
        return addTitleAndSelectIt(activity, false);
    }

    /**
     * Layer → Title → Title_Basic → Title_Default's add button, Back out of the library, then the title on its PiP track
     * tapped (by a finger through the window's root if finger is set: the second tap lands on the title's trim frame).
     */
    public static EditorActivity addTitleAndSelectIt(EditorActivity activity, boolean finger) throws Exception {
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        EditorHost.menuItem(activity, R.string.menu_title).performClick();
        drain();
        tapItem(activity, 0); // Get more
        tapItem(activity, 0); // Title_Basic
        ((AdapterView<?>) activity.findViewById(R.id.library_gridview)).getChildAt(0).findViewById(R.id.library_unit_add).performClick();
        drain();
        for (int i = 0; i < 3; i++) activity.onBackPressed(); // Title_Basic, Get more, the titles page
        drain();
        View unit = activity.editorPanel.pipTracks.get(0).getContentLayout().getChildAt(0);
        if (finger) EditorHost.tap(activity, unit); else unit.performClick();
        drain();
        // The first title selected brings the text track's hint, its sentence; OK closes it, then the title is tapped again.
        HintManager.HintDialog hint = (HintManager.HintDialog) activity.getFragmentManager().findFragmentByTag(HintManager.class.getName());
        assertEquals(HintManager.HintType.TEXT_TRACK, hint.type);
        assertEquals("Tap the title's frame in the preview to type its text.",
                ((TextView) hint.getDialog().findViewById(android.R.id.message)).getText().toString());
        View ok = ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        if (finger) EditorHost.fingerOn(ok.getRootView(), ok); else ok.performClick();
        drain();
        assertNull(activity.getFragmentManager().findFragmentByTag(HintManager.class.getName()));
        if (finger) EditorHost.tap(activity, unit); else unit.performClick();
        drain();
        return activity;
    }

    /** Runs the queues, the clock moving, until the condition holds (10 s at the most). */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) EditorHost.drain(1, 20, 30);
        assertTrue(condition.call());
    }

    private static TextClip title(EditorActivity activity) {
        return (TextClip) activity.editorPanel.pipTracks.get(0).getUnitAt(0).getTimelineClip();
    }

    /** A tap on the selected title's frame (through the window) opens the text dialog: the text typed, OK. */
    public static TextInputDialog typeInFrame(EditorActivity activity, String text) throws Exception {
        View frame = activity.findViewById(R.id.resizeable_title_view);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // Left of the corner buttons (a short title's frame is narrower than they are wide).
        float x = at[0] + (frame.getWidth() - frame.findViewById(R.id.title_design_corner_right_top).getWidth()) / 2f, y = at[1] + frame.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        until(() -> activity.getFragmentManager().findFragmentByTag("Text Input Dialog") != null);
        TextInputDialog input = (TextInputDialog) activity.getFragmentManager().findFragmentByTag("Text Input Dialog");
        until(() -> input.editText != null);
        input.editText.setText(text);
        input.confirmButton.performClick();
        return input;
    }

    /** The font drop-down opened, a finger (through the drop-down's window, the row topmost under it) on the row of that font. */
    private static FontManager.FontItem pickFont(TextEditDialog dialog, String name) throws Exception {
        dialog.typefaceSpinner.performClick();
        drain();
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(dialog.typefaceSpinner)).getListView();
        int position = list.getCount() - 1;
        while (!name.equals(((FontManager.FontItem) list.getItemAtPosition(position)).name)) position--;
        list.setSelection(position);
        drain();
        EditorHost.fingerOn(list.getRootView(), list.getChildAt(position - list.getFirstVisiblePosition()));
        return (FontManager.FontItem) list.getItemAtPosition(position);
    }

    /** The title's bitmap shown over the preview, if any. */
    private static Bitmap drawnTitle(EditorActivity activity) {
        Drawable shown = activity.findViewById(R.id.title_preview).getBackground();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    /** The bitmap (the preview's size, twice over) holds the two lines' glyphs inside the frame's area; their ink's bounds are given. */
    private static Rect assertTextDrawnInFrame(EditorActivity activity, Bitmap drawn) {
        View preview = activity.findViewById(R.id.title_preview), frame = activity.findViewById(R.id.resizeable_title_view);
        int[] origin = new int[2], at = new int[2];
        preview.getLocationInWindow(origin);
        frame.getLocationInWindow(at);
        float sx = drawn.getWidth() / (float) preview.getWidth(), sy = drawn.getHeight() / (float) preview.getHeight();
        Rect area = new Rect(Math.round((at[0] - origin[0]) * sx), Math.round((at[1] - origin[1]) * sy),
                Math.round((at[0] - origin[0] + frame.getWidth()) * sx), Math.round((at[1] - origin[1] + frame.getHeight()) * sy));
        Rect ink = new Rect(drawn.getWidth(), drawn.getHeight(), -1, -1);
        int upper = 0, lower = 0, outside = 0;
        for (int row = 0; row < drawn.getHeight(); row++) {
            for (int col = 0; col < drawn.getWidth(); col++) {
                if (Color.alpha(drawn.getPixel(col, row)) == 0) continue;
                ink.union(col, row);
                if (!area.contains(col, row)) outside++;
                else if (row < area.centerY()) upper++;
                else lower++;
            }
        }
        System.out.println("title bitmap " + drawn.getWidth() + "x" + drawn.getHeight() + ", frame " + area + ": "
                + upper + " + " + lower + " pixels set, " + outside + " outside, ink " + ink);
        assertTrue(upper > 50 && lower > 50);
        assertEquals(0, outside);
        return ink;
    }

    /**
     * Back drops the title's selection, so the preview draws the whole movie: a quad a letter of that text, each inside
     * the title's frame as it showed over the movie (the frame's box in the movie's width and height).
     */
    private static void movieQuads(EditorActivity activity, String text) throws Exception {
        View movie = activity.findViewById(R.id.movie_view), frame = activity.findViewById(R.id.resizeable_title_view);
        int[] m = new int[2], f = new int[2];
        movie.getLocationInWindow(m);
        frame.getLocationInWindow(f);
        float w = movie.getWidth(), h = movie.getHeight();
        RectF shown = new RectF((f[0] - m[0]) / w, (f[1] - m[1]) / h, (f[0] - m[0] + frame.getWidth()) / w, (f[1] - m[1] + frame.getHeight()) / h);
        activity.onBackPressed();
        assertEquals(text.replace("\n", "").length(), quadsAtGlyphs(text, shown));
    }

    /**
     * The movie's frame: the render thread's object whose drawer has placed the glyphs of the title of that text (a
     * quad's matrix is no longer the identity). Each quad, its vertices as the engine stretched them through its matrix
     * and the render thread's projection, covers its glyph's box as the title laid it out at the movie's size (its
     * bounds offset by the title's position), spans the glyph's bitmap, lies inside shown (a box in fractions of the
     * movie) and is bound to that bitmap in a texture of its own; the quad count is given.
     */
    private static int quadsAtGlyphs(String text, RectF shown) throws Exception {
        AtomicReference<GLRenderObj> found = new AtomicReference<>();
        AtomicReference<GLRenderThread> renderer = new AtomicReference<>();
        until(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!(thread instanceof GLRenderThread)) continue;
                for (GLRenderObj obj : new ArrayList<>(((GLRenderThread) thread).renderObjects)) {
                    if (obj.callback instanceof OverlayDrawer && text.equals(((OverlayDrawer) obj.callback).overlay.getTitle())
                            && obj.getShapeModifier().shapeAt(0).transformMatrix[0] != 1f) {
                        found.set(obj);
                        renderer.set((GLRenderThread) thread);
                    }
                }
            }
            return found.get() != null;
        });
        GLRenderObj obj = found.get();
        MediaTitle title = ((OverlayDrawer) obj.callback).overlay;
        // Only this text's quads, colours and textures are drawn: none are left from an earlier text.
        for (GLRenderObj other : new ArrayList<>(renderer.get().renderObjects)) {
            assertTrue(!(other.callback instanceof OverlayDrawer) || other.getBackend() == obj.getBackend());
        }
        int glyphs = 0, colors = 0;
        for (String name : obj.getEffect().getParameterList()) {
            if (name.matches("texture\\d+")) glyphs++;
            if (name.matches("textColor\\d+")) colors++;
        }
        System.out.println("'" + text + "': " + obj.getShapeModifier().shapeCount() + " quads, " + glyphs + " textures, "
                + colors + " colours, " + ((GLRenderObject) obj.getBackend()).mShapeTextures.size() + " bound");
        assertEquals(title.getGlyphCount(), obj.getShapeModifier().shapeCount());
        assertEquals(title.getGlyphCount(), glyphs);
        assertEquals(title.getGlyphCount(), colors);
        assertEquals(title.getGlyphCount(), ((GLRenderObject) obj.getBackend()).mShapeTextures.size());
        List<UniformTextureBinding> textures = new ArrayList<>(((GLRenderObject) obj.getBackend()).mShapeTextures);
        Set<Integer> textureIds = new HashSet<>();
        int width = renderer.get().getWidth(), height = renderer.get().getHeight();
        float[] projection = new float[16], mvp = new float[16];
        Matrix.frustumM(projection, 0, -(float) width / height, (float) width / height, -1f, 1f, 3f, 7f);
        Matrix.multiplyMM(projection, 0, projection.clone(), 0, GLRenderThread.sViewMatrix, 0);
        for (int i = 0; i < title.getGlyphCount(); i++) {
            QuadRenderer quad = obj.getShapeModifier().shapeAt(i);
            Matrix.multiplyMM(mvp, 0, projection, 0, quad.transformMatrix, 0);
            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE}, at = new float[4];
            for (int v = 0; v < 4; v++) {
                Matrix.multiplyMV(at, 0, mvp, 0, quad.vertices, v * 4);
                float x = (at[0] / at[3] + 1) / 2 * title.width, y = (1 - at[1] / at[3]) / 2 * title.height;
                box = new float[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
            Rect glyph = title.getGlyphLayout().getCharInfo(i).bounds;
            Bitmap bitmap = title.getCharBitmap(i);
            System.out.println("glyph " + i + " '" + title.getCharAt(i) + "' at " + glyph + " + (" + title.getPixelX() + ", "
                    + title.getPixelY() + "), " + bitmap.getWidth() + "x" + bitmap.getHeight() + ": quad " + Arrays.toString(box));
            assertEquals(glyph.left + title.getPixelX(), box[0], 1f);
            assertEquals(glyph.top + title.getPixelY(), box[1], 1f);
            assertEquals(bitmap.getWidth(), box[2] - box[0], 1f);
            assertEquals(bitmap.getHeight(), box[3] - box[1], 1f);
            assertTrue("frame " + shown, shown.contains(box[0] / title.width, box[1] / title.height, box[2] / title.width, box[3] / title.height));
            GlTextureBinding texture = (GlTextureBinding) textures.get(i);
            assertSame(bitmap, texture.param.bitmap);
            assertEquals("u_texture0", texture.uniformName);
            textureIds.add(texture.textureIds[0]);
        }
        assertEquals(title.getGlyphCount(), textureIds.size());
        return obj.getShapeModifier().shapeCount();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host draws text into bitmaps
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape phone
    public void textTypedInTheTappedTitleFrameIsSetOnTheTitleSavedAndUndone() throws Exception {
        EditorActivity activity = addTitleAndSelectIt(true);
        assertEquals("", title(activity).getText());
        // The selected title's frame shows over the preview; a tap on it (through the window) opens the text dialog.
        View frame = activity.findViewById(R.id.resizeable_title_view);
        assertTrue(frame.isShown() && frame.getWidth() > 0 && frame.getHeight() > 0);
        View preview = activity.findViewById(R.id.title_preview);
        until(() -> preview.getBackground() instanceof BitmapDrawable);
        Drawable before = preview.getBackground();
        TextInputDialog input = typeInFrame(activity, "Lighthouse\nat dusk");
        // The title on the track, the frame's text, the title drawn again over the preview and the saved project hold the text.
        until(() -> "Lighthouse\nat dusk".equals(title(activity).getText()));
        until(() -> preview.getBackground() != before && drawnTitle(activity) != null);
        TextView shown = (TextView) ((ViewGroup) frame.findViewById(R.id.view_auto_resize)).getChildAt(0);
        assertEquals("Lighthouse\nat dusk", shown.getText().toString());
        input.getDialog().onBackPressed();
        drain();
        assertTrue(EditorHost.save(activity).toString().contains("\"text\":\"Lighthouse\\nat dusk\""));
        // Undo gives the title its old text.
        activity.findViewById(R.id.btn_undo).performClick();
        until(() -> "".equals(title(activity).getText()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host draws text into bitmaps
    @Config(qualifiers = "w891dp-h411dp-land-xxhdpi") // the editor's landscape phone
    public void fontPickedInTheTitleDialogIsFetchedFromTheServerSetOnTheTitleSavedAndDrawn() throws Exception {
        EditorActivity activity = addTitleAndSelectIt(false);
        // A text typed in the title's frame, drawn in the default font.
        TextInputDialog input = typeInFrame(activity, "Lighthouse\nat dusk");
        until(() -> "Lighthouse\nat dusk".equals(title(activity).getText()) && drawnTitle(activity) != null);
        input.getDialog().onBackPressed();
        Bitmap plain = drawnTitle(activity);
        Rect plainInk = assertTextDrawnInFrame(activity, plain);
        // The title's Title design.
        activity.findViewById(R.id.resizeable_title_view).findViewById(R.id.title_design_corner_right_top).performClick();
        // The dialog lays itself out again on every layout pass; frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        until(() -> activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName()) != null);
        TextEditDialog dialog = (TextEditDialog) activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        until(() -> dialog.getDialog() != null && dialog.typefaceSpinner != null);
        // The window manager's part: the dialog's window is visible (the drop-down closes on a hidden one).
        Object root = dialog.getDialog().getWindow().getDecorView().getParent();
        Method visible = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
        visible.setAccessible(true);
        visible.invoke(root, true);
        drain();

        // A finger on the server's font, a row to download, in the font list's drop-down.
        FontManager.FontItem font = pickFont(dialog, "Noto Sans Mono");

        // Fetched as the server holds it, selected, and set on the title being edited.
        until(() -> font.typeface != null && font.path != null && font.path.equals(dialog.textStyle.getFontPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/fonts/NotoSansMono-Regular.ttf").toPath()),
                Files.readAllBytes(new File(font.path).toPath()));
        assertNotNull(font.typeface);
        assertSame(font, dialog.typefaceSpinner.getSelectedItem());
        assertEquals("Noto Sans Mono", dialog.textStyle.getFontName());
        // Fonts on disk, the default and now the server's, are set at once by a finger.
        pickFont(dialog, "Default");
        drain();
        assertEquals(FontManager.DEFAULT_PATH, dialog.textStyle.getFontPath());
        assertSame(font, pickFont(dialog, "Noto Sans Mono"));
        drain();
        assertEquals(font.path, dialog.textStyle.getFontPath());
        assertEquals(null, font.fontTask);

        // Back closes the dialog: the title on its PiP track takes the font, and Save writes it.
        dialog.getDialog().onBackPressed();
        until(() -> !dialog.isAdded());
        ShadowChoreographer.setPaused(false);
        until(() -> font.path.equals(title(activity).getFontPath()));
        // The text is drawn again over the preview, in the font picked (its size fitted to the title's frame, so a wider
        // font may come out smaller): a monospaced font's letters are wider for their height.
        until(() -> drawnTitle(activity) != null && !drawnTitle(activity).sameAs(plain));
        Rect monoInk = assertTextDrawnInFrame(activity, drawnTitle(activity));
        assertTrue(monoInk.width() / (float) monoInk.height() > 1.05f * plainInk.width() / plainInk.height());
        activity.findViewById(R.id.btn_save).performClick();
        drain();
        String saved = new String(Files.readAllBytes(new File(ProjectManager.getProjectDir(ProjectManager.getInstance()),
                activity.projectInfo.getFilename()).toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"fontName\":\"Noto Sans Mono\",") && saved.contains("\"fontPath\":\"" + font.path + "\""));
        // The system hands the preview its surface. Back lets the title go: the movie draws the text, a quad a letter (17).
        // The timeline's hint answered, the title tapped again, a shorter text typed in its frame, Back: the movie draws
        // that text's 10 quads only, none left from the longer text.
        TextureView movie = ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView();
        movie.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        movieQuads(activity, "Lighthouse\nat dusk");
        drain();
        HintManager.HintDialog hint = (HintManager.HintDialog) activity.getFragmentManager().findFragmentByTag(HintManager.class.getName());
        assertEquals(HintManager.HintType.TIMELINE, hint.type);
        ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.editorPanel.pipTracks.get(0).getContentLayout().getChildAt(0).performClick();
        drain();
        typeInFrame(activity, "Pier\nat six").getDialog().onBackPressed();
        movieQuads(activity, "Pier\nat six");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host draws text into bitmaps
    @Config(qualifiers = "w891dp-h411dp-land-xxhdpi", // the editor's landscape phone
            shadows = {ProduceMovieTest.FrameEgl.class, ProduceMovieTest.DrawingGles.class, PreviewPlayTest.FramedExtractor.class})
    public void aTitleOverTheVideoDrawsItsGlyphsOverTheVideoInThePreview() throws Exception {
        // Layer → Title, "Gulls" typed in its frame: the title at 0–5 s of the 6 s movie (clips of 320x240 frames).
        EditorHost.addAvcDecoder((in, out) -> { });
        EditorActivity activity = ProduceMovieTest.editor(host, "Tide Watch", PreviewPlayTest.clip("pier.mp4", (byte) 3),
                PreviewPlayTest.clip("boats.mp4", (byte) 4), PreviewPlayTest.clip("dock.mp4", (byte) 5));
        typeInFrame(addTitleAndSelectIt(activity), "Gulls").getDialog().onBackPressed();
        drain();
        activity.onBackPressed();
        assertEquals(5_000_000L, activity.editorPanel.pipTracks.get(0).getUnitAt(0).getEndUs());
        // After the title (5.5 s): the video alone onto the screen. Inside it (1 s): the video, then the title's 5
        // glyphs over it with alpha blending.
        ProduceMovieTest.previewAt(activity, 5500, "320x240[320x240 frame]>screen");
        ProduceMovieTest.previewAt(activity, 1000, "320x240[320x240 frame]>screen | Title_Default+alpha[glyph]>screen x5");
        // The timeline's hint answered, the title under the play head tapped by a finger, two and then three lines of
        // capitals typed in its frame: the frame grows inside the movie, every line's ink whole in the title's bitmap.
        ((AlertDialog) ((HintManager.HintDialog) activity.getFragmentManager().findFragmentByTag(HintManager.class.getName()))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorHost.tap(activity, activity.editorPanel.pipTracks.get(0).getContentLayout().getChildAt(0));
        drain();
        typeInFrame(activity, "LULL HILL\nELLE HALT").getDialog().onBackPressed();
        assertLinesWhole(activity, "LULL HILL\nELLE HALT");
        typeInFrame(activity, "TOP\nMID\nEND").getDialog().onBackPressed();
        assertLinesWhole(activity, "TOP\nMID\nEND");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host draws text into bitmaps
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape phone
    public void aTitleDraggedByAFingerTowardEachEdgeOfTheMovieStaysWholeInsideIt() throws Exception {
        // A 16:9 project: Layer → Title, three lines typed in its frame, then a finger on the frame moves it up (+40, -20), up
        // again by 17 px (its centre still inside the movie's inner area), in the middle, toward each edge.
        editor = host.open(EditorHost.savedProject(EditorHost.saveProject("Titles", 0, 0), "Titles"));
        drain();
        EditorActivity activity = editor.get();
        typeInFrame(addTitleAndSelectIt(activity, true), "TOP\nMID\nEND").getDialog().onBackPressed();
        View frame = activity.findViewById(R.id.resizeable_title_view), movie = activity.findViewById(R.id.movie_view);
        int[] at = new int[2], was = new int[2], box = new int[2];
        for (int[] move : new int[][] {{40, -20}, {0, -17}, {-20, 30}, {0, 200}, {-300, 0}, {300, 0}, {0, -200}}) {
            frame.getLocationInWindow(was);
            Bitmap before = drawnTitle(activity);
            dragFrame(activity, move[0], move[1]);
            frame.getLocationInWindow(at);
            movie.getLocationInWindow(box);
            String where = "moved " + Arrays.toString(move) + ": frame at " + Arrays.toString(at) + " " + frame.getWidth() + "x"
                    + frame.getHeight() + ", movie at " + Arrays.toString(box) + " " + movie.getWidth() + "x" + movie.getHeight();
            // In the middle it goes where the finger goes; toward an edge it stays inside the movie, its lines whole in the title's bitmap.
            if (move[1] == 30) assertArrayEquals(where, new int[] {was[0] - 20, was[1] + 30}, at);
            assertTrue(where, at[0] >= box[0] && at[1] >= box[1] && at[0] + frame.getWidth() <= box[0] + movie.getWidth()
                    && at[1] + frame.getHeight() <= box[1] + movie.getHeight());
            List<int[]> bands = new ArrayList<>();
            until(() -> drawnTitle(activity) != before && inkBands(drawnTitle(activity), bands) == 3 && bands.get(0)[0] > 0
                    && bands.get(2)[1] < drawnTitle(activity).getHeight() - 1);
        }
        // The system hands the preview its surface; Back lets the title go: the movie draws each letter inside it, as a produced movie does.
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        activity.onBackPressed();
        assertEquals(9, quadsAtGlyphs("TOP\nMID\nEND", new RectF(0, 0, 1, 1)));
    }

    /** A finger on the selected title's frame (where typeInFrame taps it, topmost there) moved by dx, dy and lifted, through the window's root. */
    private static void dragFrame(EditorActivity activity, int dx, int dy) throws Exception {
        EditorHost.frames(activity, 1); // the frame laid out where its last change put it
        View root = activity.getWindow().getDecorView(), frame = activity.findViewById(R.id.resizeable_title_view);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        float x = at[0] + (frame.getWidth() - frame.findViewById(R.id.title_design_corner_right_top).getWidth()) / 2f, y = at[1] + frame.getHeight() / 2f;
        EditorHost.assertTopmost(root, frame, x, y);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], x + (i > 0 ? dx : 0), y + (i > 0 ? dy : 0), 0));
        }
        drain();
    }

    /**
     * Once the title of that text (capitals only, a line each) is drawn over the preview: its bitmap's ink lies in a
     * band of rows a line, each as tall as the others (a round letter reaches a row further up and down), the first below
     * the bitmap's top row, the last above its bottom.
     */
    private static void assertLinesWhole(EditorActivity activity, String text) throws Exception {
        int lines = text.split("\n").length;
        List<int[]> bands = new ArrayList<>();
        for (int i = 0; i < 1000 && !(text.equals(title(activity).getText()) && inkBands(drawnTitle(activity), bands) == lines); i++) {
            EditorHost.drain(1, 20, 30);
        }
        Bitmap drawn = drawnTitle(activity);
        StringBuilder rows = new StringBuilder();
        for (int[] band : bands) rows.append(" ").append(band[0]).append("-").append(band[1]);
        System.out.println("'" + text + "': ink rows" + rows + " of " + drawn.getHeight());
        assertEquals(rows.toString(), lines, bands.size());
        assertTrue(rows.toString(), bands.get(0)[0] > 0 && bands.get(lines - 1)[1] < drawn.getHeight() - 1);
        for (int[] band : bands) assertEquals(rows.toString(), bands.get(0)[1] - bands.get(0)[0], band[1] - band[0], 2); // O's overshoot
        assertTextDrawnInFrame(activity, drawn);
    }

    /** The bitmap's runs of rows holding ink (first and last row of each) put in bands; their count. */
    private static int inkBands(Bitmap drawn, List<int[]> bands) {
        bands.clear();
        for (int row = 0; drawn != null && row < drawn.getHeight(); row++) {
            boolean ink = false;
            for (int col = 0; col < drawn.getWidth() && !ink; col++) ink = Color.alpha(drawn.getPixel(col, row)) != 0;
            if (ink && (bands.isEmpty() || bands.get(bands.size() - 1)[1] < row - 1)) bands.add(new int[] {row, row});
            if (ink) bands.get(bands.size() - 1)[1] = row;
        }
        return bands.size();
    }
}
