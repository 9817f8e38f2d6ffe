/*
 * Exercises keyframe sampling on the glfx parameter types. Float keys blend linearly and hold the
 * nearest key outside their span, bool keys step, and int keys blend then truncate. A null
 * progress mode keeps the set value, and KeyFrameList drops keys outside 0 to 1.
 */
package glfx.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyframeInterpolationTest {

    @Test
    public void floatBlendsBetweenKeysAndHoldsTheNearestOutside() {
        FloatParam param = new FloatParam(1f, 0f, 0f);
        param.addKeyframe(0.2f, 1f);
        param.addKeyframe(0.6f, 3f);

        // 0.3 lies a quarter of the way from the key at 0.2 to the key at 0.6, so the value is 1 +
        // 0.25 * (3 - 1) = 1.5.
        param.applyProgress(0.3f);
        assertEquals(1.5f, param.getValue(), 1e-5f);
        param.applyProgress(0.6f);
        assertEquals(3f, param.getValue(), 1e-5f);
        param.applyProgress(0.9f);
        assertEquals(3f, param.getValue(), 1e-5f);
        // Sampling backwards starts the search again from the first key.
        param.applyProgress(0.1f);
        assertEquals(1f, param.getValue(), 1e-5f);
    }

    @Test
    public void stepParamsKeepTheEarlierKeyUntilTheNextOne() {
        BoolParam flag = new BoolParam(false);
        flag.addKeyFrame(0f, true);
        flag.addKeyFrame(0.5f, false);
        // 0.49 is still before the key at 0.5, so the earlier true holds; at exactly 0.5 the later
        // key takes over.
        flag.applyProgress(0.49f);
        assertTrue(flag.getValue());
        flag.applyProgress(0.5f);
        assertFalse(flag.getValue());

        IntParam count = new IntParam(10, 0, 0, GlfxParam.ParamType.INT.typeCode);
        count.addKeyframe(0f, 0);
        count.addKeyframe(1f, 9);
        count.applyProgress(0.5f);
        // Integer blending truncates 4.5 toward zero.
        assertEquals(4, count.getValue());
    }

    @Test
    public void progressModeNoneLeavesTheValueAlone() {
        FloatParam param = new FloatParam(1f, 0f, 7f);
        param.addKeyframe(0f, 1f);
        // The third constructor argument, 7, stays the value even though the key at 0 holds 1.
        param.setProgressMode(null);
        param.applyProgress(0.5f);
        assertEquals(7f, param.getValue(), 0f);
    }

    @Test
    public void keysOutsideTheUnitRangeAreDropped() {
        KeyFrameList<Float> list = new KeyFrameList<>();
        list.addKeyFrame(-0.1f, 1f);
        list.addKeyFrame(1.1f, 1f);
        list.addKeyFrame(0.5f, 2f);
        assertEquals(1, list.size());
        // With only the key at 0.5 left, sampling at 0.25 has no start key, and the fraction runs
        // from 0 to that key: 0.25 / 0.5 = 0.5.
        KeyFrameList<Float>.Sample sample = list.sample(0.25f);
        assertEquals(null, sample.startValue);
        assertEquals(2f, sample.endValue, 0f);
        assertEquals(0.5f, sample.fraction, 1e-6f);
    }
}
