/*
 * Checks that Gson, with the effect serializer and deserializer registered, turns a loaded effect
 * into JSON and back while keeping a parameter's value, keyframes and animated flag. It also
 * checks that a parameter without keyframes is written without keyframe or progress-mode keys. The
 * effect list is static, so it is loaded once per process before the tests run, under a plain
 * Application.
 */
package app.effect.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.effects.loader.EffectManager;
import glfx.param.Effect;
import glfx.param.IntParam;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectSerializerTest {
    private static final String DEGREE = "IDS_Vi_Param_Degree_Name";

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Effect.class, new EffectSerializer())
            .registerTypeAdapter(Effect.class, new EffectDeserializer())
            .create();

    @Before
    public void loadEffects() {
        // The list is only loaded while still empty, and a false return from loadEffectList fails
        // the setup.
        if (EffectManager.effects.isEmpty()) {
            assertTrue(EffectManager.loadEffectList(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void roundTripsAnEffectWithKeyframedParameters() {
        Effect effect = EffectManager.getEffect("Fx", "GaussianBlur");
        IntParam degree = (IntParam) effect.getParameter(DEGREE);
        degree.setValue(70);
        degree.addKeyframe(0f, 20);
        degree.addKeyframe(0.5f, 80);
        degree.setAnimated(true);

        // Passing Effect.class as the type sends both directions through the registered adapters.
        Effect restored = gson.fromJson(gson.toJson(effect, Effect.class), Effect.class);

        assertEquals("GaussianBlur", restored.getName());
        IntParam back = (IntParam) restored.getParameter(DEGREE);
        assertEquals(70, back.value);
        assertEquals(2, back.keyframeCount());
        // Index 1 is the later of the two keyframes added: 0.5 with value 80.
        assertEquals(0.5f, back.keyframeTime(1), 0f);
        assertEquals(80, back.keyframeValue(1));
        assertTrue(back.isAnimated());
    }

    @Test
    public void leavesOutKeyframesThatAParameterDoesNotHave() {
        Effect effect = EffectManager.getEffect("Fx", "GaussianBlur");
        JsonObject json = gson.toJsonTree(effect, Effect.class).getAsJsonObject();
        JsonObject degree = null;
        // Params are matched by name; if none matches, degree stays null and the next assertion
        // throws.
        for (com.google.gson.JsonElement param : json.getAsJsonArray("params")) {
            if (DEGREE.equals(param.getAsJsonObject().get("name").getAsString())) {
                degree = param.getAsJsonObject();
            }
        }
        assertEquals(50, degree.get("value").getAsInt());
        // An unkeyframed parameter must omit these keys altogether rather than write empty ones.
        assertFalse(degree.has("keyFrames"));
        assertFalse(degree.has("progressMode"));
    }
}
