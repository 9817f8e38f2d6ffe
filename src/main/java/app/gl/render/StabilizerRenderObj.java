/*
 * Connects the effect's StabilizerGLFX settings to one StabilizerProcessor: init builds the
 * processor once and reads its adjustment info, each prepare moves the processor to the frame's
 * media time and rebuilds the model matrix of the single shape, and release ends the processor.
 * The matrix depends on the view size, the cut margins and the per-frame offset and angle, so init
 * must run before prepare for any transform to be made.
 */
package app.gl.render;

import android.opengl.Matrix;

import com.torletro.stabilizer.StabilizerGLFX;
import com.torletro.stabilizer.StabilizerProcessor;

import java.util.Map;

/**
 * Backend of the stabilizer effect. The processor reads the effect's motion data file; for each
 * new media time it gives the frame's offset and angle, and the plane is moved back by them and
 * zoomed to the cut window so that the moved edges stay outside the view.
 */
public class StabilizerRenderObj extends GLRenderObject {

    public final StabilizerGLFX mStabilizer;
    public StabilizerProcessor mProcessor = null;
    public StabilizerProcessor.AdjustmentInfo mAdjustment = null;

    public StabilizerRenderObj(Map<String, Object> params) {
        super(params);
        mStabilizer = (StabilizerGLFX) mGLFX;
        // prepare transforms the shape at index 0, so the list must hold this default shape.
        mGLShapeList.add(buildDefaultShape());
    }

    @Override
    public void init(Map<String, Object> initMap) {
        super.init(initMap);
        // A second init keeps the existing processor and its adjustment info.
        if (mProcessor == null) {
            mProcessor = new StabilizerProcessor();
            mProcessor.initializeProcess(mStabilizer.getStabilizationCutLevel(),
                    mStabilizer.getStabilizationMaxAngle(), mStabilizer.getStrbilizationDataFileName());
            mAdjustment = mProcessor.getFrameAdjustmentInfo();
        }
    }

    @Override
    public void prepare(Map<String, Object> prepareMap) {
        super.prepare(prepareMap);
        if (mProcessor == null) {
            return;
        }
        // prepareMap must hold a Long under "timeUs".
        long mediaTime = mStabilizer.getMediaTime((Long) prepareMap.get("timeUs"));
        // The same media time as the last sample leaves the matrix and shape as they are.
        if (mediaTime == mStabilizer.getLastSampleTime()) {
            return;
        }
        mStabilizer.setLastSampleTime(mediaTime);
        mProcessor.setStartTime(mediaTime);
        StabilizerProcessor.StabilizationResult result = mProcessor.getAdjustedFrame();
        // With no result or no usable original size, the shape gets the identity matrix.
        Matrix.setIdentityM(mModelMatrix, 0);
        if (result != null && mAdjustment != null && mAdjustment.nOriginalWidth > 0 && mAdjustment.nOriginalHeight > 0) {
            // Zooms so the cut window fills the view: width 1920 with nCutX 96 gives 1920 / 1728,
            // about 1.11.
            float scaleX = (float) mAdjustment.nOriginalWidth / (mAdjustment.nOriginalWidth - 2f * mAdjustment.nCutX);
            float scaleY = (float) mAdjustment.nOriginalHeight / (mAdjustment.nOriginalHeight - 2f * mAdjustment.nCutY);
            float aspect = (float) mViewWidth / (float) mViewHeight;
            // Android Matrix calls multiply on the right, so a vertex is rotated, then translated,
            // then scaled.
            Matrix.scaleM(mModelMatrix, 0, scaleX, scaleY, 1f);
            // A pixel offset becomes GL units through 2 / width; x is negated and widened by the
            // aspect, for example mvx 19.2 at width 1920 and aspect 16:9 gives about -0.036.
            Matrix.translateM(mModelMatrix, 0, -2f * aspect * result.fOffset_mvx / mAdjustment.nOriginalWidth,
                    2f * result.fOffset_mvy / mAdjustment.nOriginalHeight, 0f);
            Matrix.rotateM(mModelMatrix, 0, (float) -result.dOffsetAngle, 0f, 0f, 1f);
        }
        mGLShapeList.get(0).applyTransform(mModelMatrix);
    }

    @Override
    public void release() {
        super.release();
        if (mProcessor != null) {
            mProcessor.uninitializeProcess();
            // Cleared so a later init builds a new processor.
            mProcessor = null;
        }
    }
}
