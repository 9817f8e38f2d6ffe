/*
 * Decides whether, and at what resolution, a library unit or a timeline clip may be added as PiP.
 * It uses per-device PiP track counts read once in the constructor and the number of PiPs already
 * at the insert time. A paywall check then sends the request either to the purchase flow, with an
 * upgrade subscriber carrying the request, or straight on: units to the import helper, clips back
 * to the caller's listener. It also owns the reverse and stabilize controllers and delegates to
 * them, and release tears down all three helpers.
 */
package app.editor.preview2;

import app.diagnostics.AsyncCallback;
import app.diagnostics.FileLogger;
import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.ProUtil;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.SoundClipUnit;
import app.editor.items.StickerItem;
import app.editor.items.VideoItem;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ContentTypeFragment;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TimelineEditor;
import app.timeline.TimelineEditor.PipResolution;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class UnitHandler {
    public static ImportConversionHelper getClipHandler(UnitHandler unitHandler) {
        return unitHandler.clipHandler;
    }

    public final ImportConversionHelper clipHandler;
    public final EditorPanel editor;
    public final ReverseController sourcePipHandler;
    public final StabilizeController secondaryPipHandler;
    public final PipResolution pipMode;
    /**
     * These counts are fixed for the handler's lifetime; the number of PiPs at the insert time is
     * compared against them to choose PIP_FHD, PIP_4K or PIP_NONE.
     */
    public final int mainUhdPipFhdCount;
    public final int pipFhdCount;
    public final int pipUhdCount;

    public UnitHandler(EditorPanel editor) {
        this.editor = editor;
        this.clipHandler = new ImportConversionHelper(editor);
        this.sourcePipHandler = new ReverseController(editor);
        this.secondaryPipHandler = new StabilizeController(editor);

        // PiP capability
        this.pipMode = DeviceCapabilityManager.getPipTrackType();
        this.mainUhdPipFhdCount = DeviceCapabilityManager.getPipTrackCount(PipResolution.MAIN_UHD_PIP_FHD);
        this.pipFhdCount = DeviceCapabilityManager.getPipTrackCount(PipResolution.PIP_FHD);
        this.pipUhdCount = DeviceCapabilityManager.getPipTrackCount(PipResolution.PIP_4K);

        FileLogger.verbose("UnitHandler", "supportedMainUHDPiPFHDTrackCount: " + String.valueOf(mainUhdPipFhdCount));
        FileLogger.verbose("UnitHandler", "supportedPiPFHDTrackCount: " + String.valueOf(pipFhdCount));
        FileLogger.verbose("UnitHandler", "supportedPiPUHDTrackCount: " + String.valueOf(pipUhdCount));
    }

    /**
     * The import converter is released, the reverse is cancelled and the stabilize work is
     * stopped.
     */
    public void release() {
        clipHandler.releaseConverter();
        sourcePipHandler.cancel();
        secondaryPipHandler.stop();
    }

    /**
     * Adds a library unit as PiP on the given track, prompting for an upgrade where needed.
     *
     * @param libraryUnit unit to add as PiP
     * @param track target track
     * @param listener completion callback
     * @param dropPointMode true to use the last seek time instead of the playback position
     */
    public void addVideoPiP(LibraryUnit libraryUnit, TimelineTrack track, AsyncCallback<LibraryUnit, Void> listener, boolean dropPointMode) {
        StickerItem sticker = null;
        boolean check = false;
        if (libraryUnit instanceof StickerItem) {
            sticker = (StickerItem) libraryUnit;
            if (sticker.isStickerDownloaded()) {
                // A downloaded sticker whose pip type is 4 gets the same first-add toast as a
                // ParticleUnit; other stickers do not.
                int type = sticker.getPipType();
                if (type == 4) {
                    check = true;
                }
            }
        }
        if (libraryUnit != null) {
            if (libraryUnit instanceof ParticleUnit || check) {
                TimelineEditor editor = this.editor.getTimelineState();
                // The toast shows and the flag is set only the first time a particle is added.
                if (editor != null && !editor.isFirstTimeAddParticle()) {
                    App.showShortToast(R.string.add_particle_to_timeline);
                    editor.setFirstTimeAddParticle(true);
                }
            }
        }

        PipResolution pipResolution = PipResolution.PIP_NONE;
        boolean isVideoUnit = libraryUnit instanceof VideoItem;

        // Non-video units get PIP_FHD, so only a VideoItem can be left at PIP_NONE.
        if (!isVideoUnit) {
            pipResolution = PipResolution.PIP_FHD;
        } else {
            int drawOriginal;
            // dropPointMode selects the last seek time, otherwise the playback position; the PiP
            // count and the fit check use the same time.
            long seekTime = dropPointMode ? this.editor.getLastSeekTime() : this.editor.getPlaybackPosition();
            int trackCount = this.editor.countPipsAt(libraryUnit, track, seekTime);

            VideoItem videoUnit = (VideoItem) libraryUnit;
            if (videoUnit.installed) {
                // The fit check requires a PipTimelineController track. Any other track type gets
                // PIP_FHD without counting, as in addPipIfAllowed.
                if (!(track instanceof PipTimelineController)) {
                    pipResolution = PipResolution.PIP_FHD;
                } else if (this.editor.fitsPipTrack(libraryUnit, (PipTimelineController) track, seekTime)) {
                    // With mainUhdPipFhdCount 2 and two PiPs already at the seek time, 2 < 2 fails
                    // and the resolution stays PIP_NONE.
                    if (trackCount < mainUhdPipFhdCount) {
                        pipResolution = PipResolution.PIP_FHD;
                    }
                } else {
                    if (trackCount < this.pipFhdCount) {
                        pipResolution = PipResolution.PIP_FHD;
                    }
                }
            } else {
                // An uninstalled video never stays at PIP_NONE: a fully fitted one gets PIP_4K
                // while the count is at most pipFhdCount (count 3 with pipFhdCount 3 gives PIP_4K,
                // count 4 gives PIP_FHD), and any other gets PIP_FHD.
                if (videoUnit.isFullyFitted()) {
                    drawOriginal = this.pipFhdCount;
                    if (trackCount <= drawOriginal) {
                        pipResolution = PipResolution.PIP_4K;
                    } else {
                        pipResolution = PipResolution.PIP_FHD;
                    }
                } else {
                    pipResolution = PipResolution.PIP_FHD;
                }
            }
        }

        boolean paywallStylePipForHEVC = false;
        boolean paywallPip = false;
        boolean paywallGeneric = false;

        // At most one paywall flag is set, chosen by unit type: installed video on a supported
        // track, a sound clip flagged new, or any other unit on an extra track.
        if (isVideoUnit) {
            paywallStylePipForHEVC = ((VideoItem) libraryUnit).installed
                    && isSupportedTrackType(track.getTrackType());
        } else if (libraryUnit instanceof SoundClipUnit) {
            paywallGeneric = ((SoundClipUnit) libraryUnit).isNewFlag();
        } else {
            paywallPip = isExtraTrackType(track.getTrackType());
        }

        // Because && binds tighter than ||, this reads as (no pro use and (paywallStylePipForHEVC
        // or (purchase required and paywallPip))) or (not subscribed and paywallGeneric), so the
        // sound-clip path ignores canUseProOnDevice.
        boolean paymentPromptNeeded = (!ProUtil.canUseProOnDevice() && (paywallStylePipForHEVC || IapManager.isPurchaseRequired() && paywallPip)
                || IapManager.isNotSubscribed() && paywallGeneric);
        if (paymentPromptNeeded) {
            // With extra PiP available the purchase source becomes From_Add_VideoPiP+; sound clips
            // open the CONTENT page and everything else opens the PIP page.
            String suffix = DeviceCapabilityManager.isPipExtraAvailable() ? "+" : "";
            ContentTypeFragment.ContentType suffix2;
            if (paywallGeneric) {
                suffix2 = ContentTypeFragment.ContentType.CONTENT;
            } else {
                suffix2 = ContentTypeFragment.ContentType.PIP;
            }
            // The chosen resolution, PIP_NONE included, travels with the upgrade subscriber; this
            // method never shows the exceeded dialog.
            editor.editorActivity.showPurchaseFlow(suffix2, new UpgradeSubscriber(this, libraryUnit, track, pipResolution, listener), "From_Add_VideoPiP" + suffix, null);
        } else {
            clipHandler.resolveImport(libraryUnit, track, pipResolution, listener);
        }
    }

    public final void showPipExceededDialog(AsyncCallback<TrackClip, Void> listener) {
        // The listener hears the error before the finishing check, so callers are notified even
        // when no dialog can be shown.
        listener.notifyErrorWithNull();
        if (this.editor.editorActivity.isFinishingOrDestroyed()) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(App.getStringRes(R.string.convert_title_pip_exceeded));
        confirmDialog.setContent(App.getStringRes(R.string.convert_failed_insert_any_videos));
        // There is a single OK button, whose listener is given the dialog; the other button slots
        // are null.
        confirmDialog.setButtons(new DismissDialogClickListener(this, confirmDialog), null, null, null);
        confirmDialog.setCancelable(true);
        confirmDialog.setButtonTextRes(Integer.valueOf(R.string.btn_ok), null, null, null);
        confirmDialog.show(this.editor.editorActivity.getFragmentManager(), "FragmentTagVideoDropping");
    }

    /**
     * Adds a clip as PiP on the given track if the PiP limits allow it, prompting for an upgrade where needed.
     *
     * @param clipView clip to add; nothing happens if it or its timeline clip is null
     * @param track target track
     * @param listener completion callback
     */
    public void addPipIfAllowed(TrackClip clipView, TimelineTrack track, AsyncCallback<TrackClip, Void> listener) {
        if (clipView == null) {
            return;
        }
        MediaClip timelineClip = clipView.getTimelineClip();
        if (timelineClip == null) {
            return;
        }
        boolean isVideoClip = timelineClip instanceof Clip;
        boolean isVideoPiP = false;

        // A clip is video PiP if it is a Clip or a MediaClip2 reporting isVideo; anything else
        // gets PIP_FHD without counting.
        if (isVideoClip || (timelineClip instanceof MediaClip2 && ((MediaClip2) timelineClip).isVideo())) {
            isVideoPiP = true;
        }

        int trackCount;

        PipResolution pipResolution = PipResolution.PIP_NONE;

        if (!isVideoPiP) {
            pipResolution = PipResolution.PIP_FHD;
        } else if (track instanceof PipTimelineController) {

            // Clips always count at the last seek time; this method has no playback-position mode.
            long seekTime = this.editor.getLastSeekTime();

            trackCount = this.editor.countPipsOfClip(clipView, track, seekTime);

            if (timelineClip instanceof MediaClip2) {
                if (this.editor.canAddPipOnTrack(clipView, seekTime, (PipTimelineController) track)) {
                    if (trackCount < mainUhdPipFhdCount) {
                        pipResolution = PipResolution.PIP_FHD;
                    }
                } else {
                    if (trackCount < this.pipFhdCount) {
                        pipResolution = PipResolution.PIP_FHD;
                    }
                }

            } else {
                // Reaching this branch means the Clip test set isVideoPiP, so the cast holds. The
                // test here is <= rather than <: with pipFhdCount 2, a UHD clip at count 2 still
                // gets PIP_4K.
                boolean is4kVideo =  ((Clip) timelineClip).isUltraHDVideo();
                if (is4kVideo) {
                    if (trackCount <= this.pipFhdCount) {
                        pipResolution = PipResolution.PIP_4K;
                    } else {
                        pipResolution = PipResolution.PIP_FHD;
                    }
                } else {
                    pipResolution =  PipResolution.PIP_FHD;
                }
            }
        } else {
            pipResolution =  PipResolution.PIP_FHD;
        }

        // PIP_NONE can only come from a MediaClip2 video on a PipTimelineController track whose
        // count reached the limit it was tested against, and it ends in the exceeded dialog.
        if (pipResolution != PipResolution.PIP_NONE) {
            boolean extraPipCount = isExtraTrackType(track.getTrackType());
            boolean paywallPip = false;

            timelineClip = clipView.getTimelineClip();

            // The grouping is: no pro use and a supported track, and then either a MediaClip2
            // video, or upgrade enabled, not unlocked, no active subscription and an extra track.
            if (!ProUtil.canUseProOnDevice() && isSupportedTrackType(track.getTrackType())
                    && (timelineClip instanceof MediaClip2 && ((MediaClip2) timelineClip).isVideo()
                    || IapManager.isIapUpgradeEnabled() && !IapManager.isUpgradeUnlocked()
                    && !IapManager.getInstance().hasActiveSubscription() && extraPipCount)) {
                paywallPip = true;
            }
            if (paywallPip) {
                String suffix = DeviceCapabilityManager.isPipExtraAvailable() ? "+" : "";
                editor.editorActivity.showPurchaseFlow(ContentTypeFragment.ContentType.PIP, new UpgradeSubscriberB(this, listener, clipView), "From_Add_VideoPiP" + suffix, null);
            } else {
                // Without a paywall, the clip goes straight back to the caller.
                listener.notifyComplete(clipView);
            }

        } else {
            showPipExceededDialog(listener);
        }
    }

    /**
     * Extra types are the PiP ids for index 2 and up, below getMaxPipTrackCount; with a maximum of
     * 4 only indexes 2 and 3 match, and a maximum of 2 or less matches nothing.
     */
    public final boolean isExtraTrackType(int trackType) {
        for (int index = 0; index < DeviceCapabilityManager.getMaxPipTrackCount(); index++) {
            if (index > 1 && trackType == TimelineEditor.getPipId(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Supported types are the PiP ids from index 1 up, so every extra type is also supported and
     * the id for index 0 is neither.
     */
    public final boolean isSupportedTrackType(int trackType) {
        for (int index = 0; index < DeviceCapabilityManager.getMaxPipTrackCount(); index++) {
            if (index != 0 && trackType == TimelineEditor.getPipId(index)) {
                return true;
            }
        }
        return false;
    }

    public void startReverseFrom(TrackClip trackClip, AsyncCallback<String, Void> completion) {
        sourcePipHandler.startReverse(trackClip, completion);
    }


    /**
     * Passes the clip to the stabilize controller together with the caller's listener.
     */
    public void dispatchOverlayRequest(final TrackClip trackClip, final AsyncCallback<String, Void> listener) {
        secondaryPipHandler.stabilize(trackClip, listener);
    }
}
