/*
 * Shows two key-frame images, a start frame and an end frame, and lets the user pick one and pan
 * or zoom its region of interest (ROI), which is kept as fractions of the frame from 0 to 1. Every
 * value lives both in fields and in the arguments Bundle. newInstance writes the Bundle, onCreate
 * reads it back, and selectType and storeRoi write changes into it again so the two stay in step.
 * onAttach requires the host activity to provide a RoiListener. bindViews, called from
 * onCreateView, needs that listener, and the listener is cleared on detach. show and dismiss add
 * and remove the fragment over the activity content, guarded by the shown and dismissed flags.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.iap.AppLogger;
import app.iap.TextFitUtil;
import app.network.LocaleUtils;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.PanZoomView;
import com.torletro.powerdirector.widget.RegionFocusImageView;

public class KenBurnsFragment extends Fragment {

    /**
     * Host callbacks: mapRoi and adjustRoi are reached through the fragment's wrappers of the same
     * names, and onTypeSelected is called from selectType on each selection.
     */
    public interface RoiListener {

        RectF adjustRoi(KeyFrameType type, PointF point, RectF roi);

        RectF mapRoi(KeyFrameType type, PointF point, RectF roi);

        void onTypeSelected(KeyFrameType type);
    }

    public interface RoiListenerProvider {

        RoiListener getRoiListener();
    }

    public static enum KeyFrameType {
        KEY_FRAME_START_TIME,
        KEY_FRAME_END_TIME
    }

    public final String TAG = KenBurnsFragment.class.getSimpleName();

    public Bitmap startBitmap;
    public Bitmap endBitmap;
    public RectF startRoi;
    public RectF endRoi;
    public KeyFrameType selectedType;
    public RegionFocusImageView startImageView;
    public RegionFocusImageView endImageView;
    public View startFrame;
    public View endFrame;
    public PanZoomView startPanZoom;
    public PanZoomView endPanZoom;
    /**
     * Gesture state of the selected frame's pan/zoom view. canPreviewRoi needs it to be NONE, and
     * selectType, onCreate and onDestroy reset it to NONE.
     */
    public PanZoomView.GestureState panZoomState = PanZoomView.GestureState.NONE;

    public RoiListener listener;
    /**
     * shown is set by show, and dismissed makes any repeated dismissInternal call a no-op.
     */
    public boolean shown;
    public boolean dismissed;

    //////////////////////////////////////////////////////////////////////////////////////////////
    /** new, show & dismiss */

    public static KenBurnsFragment newInstance(Bitmap startBitmap, Bitmap endBitmap, KeyFrameType selectedType, RectF startRoi, RectF endRoi) {
        // The fragment keeps everything in its arguments. The fields are only filled later, in
        // onCreate.
        KenBurnsFragment frag = new KenBurnsFragment();
        Bundle args = new Bundle();
        writeStartRoi(args, startRoi);
        writeEndRoi(args, endRoi);
        writeSelectedType(args, selectedType);
        writeStartImage(args, startBitmap);
        writeEndImage(args, endBitmap);
        frag.setArguments(args);
        return frag;
    }

    public void show(FragmentManager fragmentManager) {
        // The flags are reset before committing, so a later dismiss is not skipped by a stale
        // dismissed flag. commitAllowingStateLoss lets show run even after the activity has saved
        // its state.
        dismissed = false;
        shown = true;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.animator.panel_slide_in,
                R.animator.panel_slide_out);
        ft.add(android.R.id.content, KenBurnsFragment.this, KenBurnsFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    public void dismiss() {
        dismissInternal(true);
    }

    /**
     * Only the first call after a show removes the fragment. dismiss always uses the
     * state-loss-tolerant commit.
     */
    public void dismissInternal(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        shown = false;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.panel_slide_in,
                R.animator.panel_slide_out);
        ft.remove(KenBurnsFragment.this);
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement RoiListenerProvider, the cast fails and the exception
        // is rethrown naming the required interface. When the fragment attaches without show
        // having been called, dismissed is cleared so a later dismiss still works.
        try {
            listener = ((KenBurnsFragment.RoiListenerProvider) activity).getRoiListener();
            if (!shown) {
                dismissed = false;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + KenBurnsFragment.RoiListenerProvider.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A fragment that detaches without being shown is marked dismissed. Clearing the listener
        // makes mapRoi and adjustRoi return their input unchanged.
        if (shown == false && dismissed == false) {
            dismissed = true;
        }
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there are no arguments, the readers give a full-frame ROI, null bitmaps and the start
        // frame.
        Bundle args = getArguments();
        startRoi = readStartRoi(args);
        endRoi = readEndRoi(args);
        startBitmap = readStartImage(args);
        endBitmap = readEndImage(args);
        selectedType = readSelectedType(args);
        panZoomState = PanZoomView.GestureState.NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_kenburns, container, false);
        bindViews(rootView);

        // applyRoi converts through the pan/zoom view's width and height, which stay 0 until
        // layout has run. The listener registered here receives the fragment and root view when
        // the view tree is laid out.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new TimelineLayoutListener(KenBurnsFragment.this, rootView));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These are the same defaults the readers use: a full-frame ROI (0,0,1,1) and the start
        // frame selected.
        startBitmap = null;
        endBitmap = null;
        startRoi = new RectF(0f, 0f, 1f, 1f);
        endRoi = new RectF(0f, 0f, 1f, 1f);
        selectedType = KeyFrameType.KEY_FRAME_START_TIME;
        panZoomState = PanZoomView.GestureState.NONE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the image views are dropped here. The frame and pan/zoom fields keep the old views
        // until the next bindFrame replaces them.
        startImageView = null;
        endImageView = null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /** UI editing */

    public final void bindViews(View rootView) {
        // Without a listener nothing is bound: no images, no click or gesture listeners, and no
        // selection state.
        if (listener == null) {
            return;
        }

        bindFrame(rootView, KeyFrameType.KEY_FRAME_START_TIME, startBitmap);
        bindFrame(rootView, KeyFrameType.KEY_FRAME_END_TIME, endBitmap);

        scaleTextViews(rootView);
        selectType(selectedType);
    }

    /**
     * Each type finds its own image, frame and pan/zoom views by layout id and stores them in the
     * matching fields. Any type that is not END is treated as START.
     */
    public final void bindFrame(View rootView, KeyFrameType type, Bitmap bmp) {
        RegionFocusImageView imageView;
        View layoutFrame;
        PanZoomView panZoomView;
        switch (type) {
            case KEY_FRAME_END_TIME:
                endImageView = (RegionFocusImageView) rootView.findViewById(R.id.imageview_end_roi);
                endFrame = rootView.findViewById(R.id.layout_frame_end_roi);
                endPanZoom = (PanZoomView) rootView.findViewById(R.id.panzoomview_end_roi);
                imageView = endImageView;
                layoutFrame = endFrame;
                panZoomView = endPanZoom;
                break;
            case KEY_FRAME_START_TIME:
            default:
                startImageView = (RegionFocusImageView) rootView.findViewById(R.id.imageview_start_roi);
                startFrame = rootView.findViewById(R.id.layout_frame_start_roi);
                startPanZoom = (PanZoomView) rootView.findViewById(R.id.panzoomview_begin_roi);
                imageView = startImageView;
                layoutFrame = startFrame;
                panZoomView = startPanZoom;
                break;
        }
        setImage(type, bmp, imageView);
        bindFrameClick(type, layoutFrame);
        bindPanZoom(type, imageView, panZoomView);
    }

    public final void setImage(KeyFrameType type, Bitmap bmp, RegionFocusImageView imageView) {
        if (imageView == null) {
            return;
        }

        imageView.setImageBitmap(bmp);
    }

    public final void bindFrameClick(KeyFrameType type, View layoutFrame) {
        if (layoutFrame == null) {
            return;
        }

        layoutFrame.setOnClickListener(new ModeClickListener(this, type));
    }

    /**
     * The choice is written into the arguments so that a recreated fragment reads it in onCreate.
     * Exactly one frame is marked selected, and any gesture in progress is forgotten.
     */
    public void selectType(KeyFrameType type) {
        Bundle args = getArguments();
        selectedType = type;
        writeSelectedType(args, type);

        switch (type) {
            case KEY_FRAME_END_TIME:
                if (startFrame != null) {
                    startFrame.setSelected(false);
                }
                if (endFrame != null) {
                    endFrame.setSelected(true);
                }
                if (listener != null) {
                    listener.onTypeSelected(KeyFrameType.KEY_FRAME_END_TIME);
                }
                break;
            case KEY_FRAME_START_TIME:
            default:
                if (startFrame != null) {
                    startFrame.setSelected(true);
                }
                if (endFrame != null) {
                    endFrame.setSelected(false);
                }
                if (listener != null) {
                    listener.onTypeSelected(KeyFrameType.KEY_FRAME_START_TIME);
                }
                break;
        }

        panZoomState = PanZoomView.GestureState.NONE;
    }

    public final void bindPanZoom(KeyFrameType type, RegionFocusImageView imageView, PanZoomView panZoomView) {
        if (panZoomView == null) {
            return;
        }
        panZoomView.setOnActionListener(new RegionFocusListener(KenBurnsFragment.this, type, panZoomView, imageView));
    }

    /**
     * A ROI can be previewed only on the frame that is not being edited, and only while no gesture
     * is active. For example, with START selected and state NONE, canPreviewRoi(END) is true and
     * canPreviewRoi(START) is false.
     */
    public final boolean canPreviewRoi(KeyFrameType type) {
        return selectedType != type && panZoomState == PanZoomView.GestureState.NONE;
    }

    /**
     * updateRoi both stores and shows the ROI, while previewRoi only moves the view and leaves the
     * fields and arguments as they were.
     */
    public void updateRoi(KeyFrameType type, RectF normalizedRoi) {
        storeRoi(type, normalizedRoi);
        applyRoi(type, normalizedRoi);
    }

    // Applies the ROI to the view without storing it
    public void previewRoi(KeyFrameType type, RectF normalizedRoi) {
        applyRoi(type, normalizedRoi);
    }

    /**
     * Each ROI is stored as a copy, so later changes to the caller's rect do not alter the stored
     * one. The copy is also written to the arguments.
     */
    public final void storeRoi(KeyFrameType type, RectF normalizedRoi) {
        Bundle args = getArguments();

        switch (type) {
            case KEY_FRAME_END_TIME:
                endRoi = new RectF(normalizedRoi);
                writeEndRoi(args, endRoi);
                break;
            case KEY_FRAME_START_TIME:
            default:
                startRoi = new RectF(normalizedRoi);
                writeStartRoi(args, startRoi);
                break;
        }
    }

    public final void applyRoi(KeyFrameType type, RectF normalizedRoi) {
        PanZoomView panZoomView;

        switch (type) {
            case KEY_FRAME_END_TIME:
                panZoomView = endPanZoom;
                break;
            case KEY_FRAME_START_TIME:
            default:
                panZoomView = startPanZoom;
                break;
        }

        if (panZoomView == null) {
            return;
        }

        // The fractional ROI becomes pixels inside the pan/zoom view's own bounds, with the origin
        // at 0,0, and is then set as that view's content layout.
        Rect layoutRect = toPixelRect(normalizedRoi, getViewBounds(panZoomView));
        // toPixelRect returns null after logging an exception; the layout is then left as it is.
        if (layoutRect == null) {
            return;
        }

        panZoomView.setContentLayout(layoutRect.left, layoutRect.top, layoutRect.width(), layoutRect.height());
    }

    public final void scaleTextViews(View rootView) {
        TextView startTextView = (TextView) rootView.findViewById(R.id.textview_start_roi);
        if (startTextView == null) {
            return;
        }

        TextView endTextView = (TextView) rootView.findViewById(R.id.textview_end_roi);
        if (endTextView == null) {
            return;
        }

        // Both labels must be present. Under a Russian locale their text is shrunk to 90% of its
        // size.
        if (LocaleUtils.isRussian()) {
            float scale = 0.90F;
            TextFitUtil.scaleTextSize(startTextView, scale);
            TextFitUtil.scaleTextSize(endTextView, scale);
        }
    }

    public final RectF getViewBounds(PanZoomView panZoomView) {
        return new RectF(0, 0, panZoomView.getWidth(), panZoomView.getHeight());
    }

    /**
     * With no listener attached, both wrappers return the rect they were given.
     */
    public final RectF mapRoi(KeyFrameType type, PointF containerSize, RectF cropRatio) {
        if (listener == null) {
            return cropRatio;
        }

        return listener.mapRoi(type, containerSize, cropRatio);
    }

    public final RectF adjustRoi(KeyFrameType type, PointF containerSize, RectF panZoomRatio) {
        if (listener == null) {
            return panZoomRatio;
        }

        return listener.adjustRoi(type, containerSize, panZoomRatio);
    }

    /**
     * Only gestures on the selected frame change the state. Reports from the other frame are
     * ignored.
     */
    public final void setPanZoomState(KeyFrameType type, PanZoomView.GestureState state) {
        if (selectedType != type) {
            return;
        }

        panZoomState = state;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /** read/write parameters */

    public static RectF readStartRoi(Bundle args) {
        // If args is non-null but has no "roiBegin" entry, getParcelable returns null. The
        // full-frame default is used only when there is no Bundle at all.
        if (args == null) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        return args.getParcelable("roiBegin");
    }

    public static void writeStartRoi(Bundle args, RectF startRoi) {
        if (args == null) {
            return;
        }
        // A copy is stored, and a null ROI is stored as the full frame (0,0,1,1).
        args.putParcelable("roiBegin", startRoi != null ? new RectF(startRoi) : new RectF(0f, 0f, 1f, 1f));
    }

    public static RectF readEndRoi(Bundle args) {
        if (args == null) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        return args.getParcelable("roiEnd");
    }

    public static void writeEndRoi(Bundle args, RectF endRoi) {
        if (args == null) {
            return;
        }
        args.putParcelable("roiEnd", endRoi != null ? new RectF(endRoi) : new RectF(0f, 0f, 1f, 1f));
    }

    public static Bitmap readStartImage(Bundle args) {
        if (args == null) {
            return null;
        }

        return args.getParcelable("startImage");
    }

    public static void writeStartImage(Bundle args, Bitmap bmp) {
        if (args == null) {
            return;
        }

        args.putParcelable("startImage", bmp);
    }

    public static Bitmap readEndImage(Bundle args) {
        if (args == null) {
            return null;
        }

        return args.getParcelable("endImage");
    }

    public static void writeEndImage(Bundle args, Bitmap bmp) {
        if (args == null) {
            return;
        }

        args.putParcelable("endImage", bmp);
    }

    public static KeyFrameType readSelectedType(Bundle args) {
        if (args == null) {
            return KeyFrameType.KEY_FRAME_START_TIME;
        }

        // The type is stored as its enum name and restored with valueOf.
        return KeyFrameType.valueOf(args.getString("selectedType"));
    }

    public static void writeSelectedType(Bundle args, KeyFrameType selectedType) {
        if (args == null) {
            return;
        }

        args.putString("selectedType", selectedType.name());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /** utils */

    public static Rect toPixelRect(RectF rect, RectF boundary) {
        // First the fractions are scaled and offset into the boundary. For example, (0,0,0.5,1) in
        // a 400x200 boundary becomes (0,0,200,200). If anything throws, for instance on a null
        // argument, the exception is logged and null is returned.
        try {
            Rect pixelRect = new Rect();
            pixelRect.left = Math.round(rect.left * boundary.width() + boundary.left);
            pixelRect.top = Math.round(rect.top * boundary.height() + boundary.top);
            pixelRect.right = Math.round(rect.right * boundary.width() + boundary.left);
            pixelRect.bottom = Math.round(rect.bottom * boundary.height() + boundary.top);

            // When both heights are positive, the box is stretched about its center to match the
            // view's aspect ratio. In the example, box 1 and view 2 give a 2x widening, so
            // (0,0,200,200) becomes (-100,0,300,200), which is 400x200 and may extend past the
            // boundary. A box with zero height is returned unscaled.
            if (pixelRect.height() > 0 && boundary.height() > 0) {
                float boxAspect = (float) pixelRect.width() / (float) pixelRect.height();
                float viewAspect = boundary.width() / boundary.height();

                RectF scaleRect = scaleRect(null, new RectF(pixelRect), boxAspect, viewAspect);
                Rect rect2 = new Rect();
                scaleRect.round(rect2);

                return rect2;
            }
            return pixelRect;
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Reverse of the first step of toPixelRect; the aspect widening is not undone. On a
     * zero-width or zero-height boundary those coordinates stay 0.
     */
    public static RectF normalizeRect(Rect pixelRect, RectF boundary) {
        RectF rect = new RectF();
        if (boundary.width() > 0) {
            rect.left = (pixelRect.left - boundary.left) / boundary.width();
            rect.right = (pixelRect.right - boundary.left) / boundary.width();
        }

        if (boundary.height() > 0) {
            rect.top = (pixelRect.top - boundary.top) / boundary.height();
            rect.bottom = (pixelRect.bottom - boundary.top) / boundary.height();
        }
        return rect;
    }

    /**
     * The result is the point as fractions of the boundary. For example, (100,50) in (0,0,400,200)
     * gives (0.25,0.25). An axis of zero size leaves that coordinate at 0.
     */
    public static PointF normalizePoint(PointF point, RectF boundary) {
        PointF normalizedPoint = new PointF();

        if (boundary.width() > 0) {
            normalizedPoint.x = (point.x - boundary.left) / boundary.width();
        }

        if (boundary.height() > 0) {
            normalizedPoint.y = (point.y - boundary.top) / boundary.height();
        }
        return normalizedPoint;
    }

    /**
     * Scale a frame according to box/view aspect ratios.
     * @param zoomCenter pivot of the scaling, the rect's center if null
     * @param zoomRect rect to be scaled
     * @param objectAspectRatio aspect ratio of box
     * @param viewAspectRatio aspect ratio of view
     * @return the scaled rect
     */
    public static RectF scaleRect(PointF zoomCenter, RectF zoomRect, float objectAspectRatio, float viewAspectRatio) {
        RectF scaledRect = new RectF(zoomRect);

        if (zoomCenter == null) {
            zoomCenter = new PointF(zoomRect.centerX(), zoomRect.centerY());
        }

        Matrix matrix = new Matrix();
        // For positive ratios the factor is at least 1, so one axis is only ever widened. A box
        // narrower than the view grows in x, and a wider or equal one grows in y; equal ratios
        // give scale 1 and leave the rect unchanged.
        if (objectAspectRatio < viewAspectRatio) {
            float scale = viewAspectRatio / objectAspectRatio;
            matrix.postScale(scale, 1f, zoomCenter.x, zoomCenter.y);
        } else {
            float scale = objectAspectRatio / viewAspectRatio;
            matrix.postScale(1f, scale, zoomCenter.x, zoomCenter.y);
        }
        matrix.mapRect(scaledRect);
        return scaledRect;
    }

    /**
     * These return the fragment's field objects themselves, not copies.
     */
    public static RectF getStartRoi(KenBurnsFragment fragment) {
        return fragment.startRoi;
    }

    public static RectF getEndRoi(KenBurnsFragment fragment) {
        return fragment.endRoi;
    }
}
