/*
 * Checks that copying a parameter carries over its name, GLSL name, storage type and index, yet
 * gives the copy its own keyframes. Later edits to the copy therefore leave the source untouched,
 * and colour keyframes are copied as new objects.
 */
package glfx.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParamCopyTest {

    @Test
    public void copyCarriesTheXmlSettingsAndOwnKeyframes() {
        FloatParam source = new FloatParam(2f, -1f, 0.5f);
        source.setName("strength");
        source.setGlslName("u_strength");
        source.setGlslType(GlfxParam.GlslType.fromName("uniform"));
        source.setAdjustable(true);
        source.setVisualRange(0, 100);
        source.addKeyframe(0.25f, 0.75f);

        FloatParam copy = (FloatParam) source.copy();
        // Adding a key and setting the visual value on the copy must not reach the source, which
        // keeps one key and the value 0.5.
        copy.addKeyframe(0.75f, 1f);
        copy.setVisual(100);

        assertEquals("strength", copy.getName());
        // getLabel returns the GLSL name and getStorage returns the GLSL type set above.
        assertEquals("u_strength", copy.getLabel());
        assertEquals(GlfxParam.GlslType.UNIFORM, copy.getStorage());
        assertEquals(source.getIndex(), copy.getIndex());
        assertEquals(2, copy.keyframeCount());
        assertEquals(1, source.keyframeCount());
        assertEquals(1f, copy.getValue(), 1e-6f);
        assertEquals(0.5f, source.getValue(), 0f);
    }

    @Test
    public void colorCopyDoesNotShareKeyframeObjects() {
        ColorParam2 source = new ColorParam2(255, 10, 20, 30, GlfxParam.ParamType.COLORPICKER.typeCode);
        source.addKeyframe(0.5f, 255, 10, 20, 30);

        ColorParam2 copy = (ColorParam2) source.copy();
        // Editing the copy's key in place shows up when the copy samples it (red 200 at 0.5),
        // while the source's key keeps red 10.
        copy.keyframeAt(0).red = 200;

        assertNotSame(source.keyframeAt(0), copy.keyframeAt(0));
        assertEquals(10, source.keyframeAt(0).red);
        copy.applyProgress(0.5f);
        assertEquals(200, copy.getRed());
    }

    @Test
    public void unknownGlslTypeIsNotAUniform() {
        // Any name other than the uniform one, and null as well, maps to NONE rather than failing.
        assertEquals(GlfxParam.GlslType.NONE, GlfxParam.GlslType.fromName("attribute"));
        assertEquals(GlfxParam.GlslType.NONE, GlfxParam.GlslType.fromName(null));
    }
}
