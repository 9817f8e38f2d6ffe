/*
 * Lays out the quads of an animated text overlay for one frame: each glyph gets a transform matrix
 * and a text-color alpha, written to consecutive shape slots of the renderer. Slots fill in a
 * fixed order: shadows on path 0, shadows on path 1, glyphs on path 0, glyphs on path 1. Shadow
 * passes run only when dualPass is set, and path-1 passes only when the overlay's maximum path
 * length exceeds 1. One running index feeds both shapeAt and the textColor<index> parameter, so
 * quad n and color parameter n always belong to the same glyph.
 */
package app.media.render;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import app.gl.render.GLRenderObj;
import app.gl.render.QuadRenderer;
import glfx.param.ColorParam;
import app.media.MediaTitle;
import app.render.BitmapUtils;

public class OverlayDrawer implements FrameDrawer {
        public MediaTitle overlay;
        public final boolean dualPass;

        public OverlayDrawer(MediaTitle overlay, boolean dualPass) {
            this.overlay = overlay;
            this.dualPass = dualPass;
        }

        @Override
        public void draw(int width, int height, GLRenderObj renderer, float time) {

            // Maps the overlay center from 0..1 to -aspect..aspect on x and from top-down 0..1 to
            // 1..-1 on y; e.g. centerX 0.75 on 1920x1080 gives (1.5-1)*1920/1080 ≈ 0.889, and
            // centerY 0.25 gives 0.5.
            float centerX = (overlay.getCenterX() * 2f - 1f) * width / height;
            float centerY = 1f - overlay.getCenterY() * 2f;
            float rotation = -overlay.getRotation();

            // Not reset between the four loops, so with dualPass and two paths it ends at 4 ×
            // glyphCount.
            int index = 0;
            // Shadow glyphs, moved by the shadow offset
            for (int i = 0; dualPass && i < overlay.getGlyphCount(); i++) {
                // pos holds x and y offsets (0, 1), x and y scale (2, 3), the glyph's own rotation
                // (4), alpha (5) and two divisors of the surface size (6, 7), as read by
                // computeMatrix and the alpha call.
                float[] pos = overlay.getPathPosition(0, i, time);
                BitmapUtils.ShadowBitmap shadow = overlay.getShadowBitmap(i);
                // The shadow offset is added to the glyph's path position, so the shadow quad sits
                // displaced from the glyph drawn later.
                pos[0] += (float) shadow.offsetX;
                pos[1] += (float) shadow.offsetY;
                QuadRenderer target = renderer.getShapeModifier().shapeAt(index);
                // true selects the shadow bitmap, whose size, not the glyph's, sets the quad size;
                // alpha is truncated to int.
                Bitmap bitmap = overlay.getCharBitmapOrShadow(i, true);
                target.applyTransform(computeMatrix(width, height, pos, bitmap.getWidth(), bitmap.getHeight(),
                        centerX, centerY, rotation));
                ((ColorParam) renderer.getEffect().getParameter("textColor" + index)).setAlpha((int) pos[5]);
                index++;
            }

            if (dualPass && overlay.getMaxPathLength() > 1) {
                // pass stays 1 for the whole loop, so every glyph here reads path index 1.
                for (int i = 0, pass = 1; i < overlay.getGlyphCount(); i++) {
                    float[] pos = overlay.getPathPosition(pass, i, time);
                    BitmapUtils.ShadowBitmap shadow = overlay.getShadowBitmap(i);
                    pos[0] += (float) shadow.offsetX;
                    pos[1] += (float) shadow.offsetY;
                    QuadRenderer target = renderer.getShapeModifier().shapeAt(index);
                    Bitmap bitmap = overlay.getCharBitmapOrShadow(i, true);
                    target.applyTransform(computeMatrix(width, height, pos, bitmap.getWidth(), bitmap.getHeight(),
                            centerX, centerY, rotation));
                    ((ColorParam) renderer.getEffect().getParameter("textColor" + index)).setAlpha((int) pos[5]);
                    index++;
                }
            }

            // Glyphs
            for (int i = 0; i < overlay.getGlyphCount(); i++) {
                float[] pos = overlay.getPathPosition(0, i, time);
                QuadRenderer target = renderer.getShapeModifier().shapeAt(index);
                // false selects the glyph bitmap itself.
                Bitmap bitmap = overlay.getCharBitmapOrShadow(i, false);
                target.applyTransform(computeMatrix(width, height, pos, bitmap.getWidth(), bitmap.getHeight(),
                        centerX, centerY, rotation));
                ((ColorParam) renderer.getEffect().getParameter("textColor" + index)).setAlpha((int) pos[5]);
                index++;
            }

            if (overlay.getMaxPathLength() > 1) {
                for (int i = 0, pass = 1; i < overlay.getGlyphCount(); i++) {
                    float[] pos = overlay.getPathPosition(pass, i, time);
                    QuadRenderer target = renderer.getShapeModifier().shapeAt(index);
                    Bitmap bitmap = overlay.getCharBitmapOrShadow(i, false);
                    target.applyTransform(computeMatrix(width, height, pos, bitmap.getWidth(), bitmap.getHeight(),
                            centerX, centerY, rotation));
                    ((ColorParam) renderer.getEffect().getParameter("textColor" + index)).setAlpha((int) pos[5]);
                    index++;
                }
            }
        }

        /**
         * Builds a column-major 4x4 matrix with android.opengl.Matrix; the last call applies first
         * to vertices. Read from the end: the aspect stretch is undone, then the quad is scaled to
         * bitmap size in surface-height units and scaled by pos[2], pos[3] about the point
         * (-scaleY, scaleZ). It is then rotated by the glyph angle about its center, moved to the
         * glyph position, and turned with the whole overlay about (centerX, centerY).
         */
        public static float[] computeMatrix(int surfaceWidth, int surfaceHeight, float[] pos,
                                             int bitmapWidth, int bitmapHeight,
                                             float centerX, float centerY, float rotation) {
            float viewWidth = surfaceWidth / pos[6];
            float viewHeight = surfaceHeight / pos[7];
            float dx = pos[0];
            float dy = pos[1];
            float scaleY = bitmapWidth * 1.0f / surfaceHeight * viewWidth;
            float scaleZ = bitmapHeight * 1.0f / surfaceHeight * viewHeight;
            // Negated like the overlay rotation before going to rotateM.
            float localRotation = -pos[4];
            float[] matrix = new float[16];

            Matrix.setIdentityM(matrix, 0);
            // With the -centerX and -centerY folded into the translate below, this
            // translate-rotate-translate pivots the overlay rotation on the overlay center.
            Matrix.translateM(matrix, 0, centerX, centerY, 0f);
            Matrix.rotateM(matrix, 0, rotation, 0f, 0f, 1f);
            Matrix.translateM(matrix, 0,
                    (-1f * surfaceWidth / surfaceHeight) + (dx + bitmapWidth / 2f) * viewWidth
                            * 2f / surfaceHeight - centerX,
                    1f - (dy + bitmapHeight / 2f) * viewHeight * 2f / surfaceHeight - centerY, 0f);
            Matrix.rotateM(matrix, 0, localRotation, 0f, 0f, 1f);
            Matrix.translateM(matrix, 0, -scaleY, scaleZ, 0f);
            Matrix.scaleM(matrix, 0, pos[2], pos[3], 1f);
            Matrix.translateM(matrix, 0, scaleY, -scaleZ, 0f);
            Matrix.scaleM(matrix, 0, scaleY, scaleZ, 1f);
            // Applied first to every vertex: it undoes the quad's x stretched to the aspect ratio
            // (GLRenderObject.fitShapes), so the steps above place the unit quad in the
            // projection's space, x spanning -aspect..aspect and measured in units of surface height.
            Matrix.scaleM(matrix, 0, (float) surfaceHeight / surfaceWidth, 1f, 1f);
            return matrix;
        }
    }
