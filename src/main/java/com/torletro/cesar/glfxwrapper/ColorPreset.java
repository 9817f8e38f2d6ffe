/*
 * Applies a colour preset to a frame in two OpenGL ES 2.0 passes, optionally smoothing it first
 * with an edge-aware blur. loadProgram builds both shader programs by joining the GLSL string
 * snippets below, chosen by the filter, pre-process, table and post-process modes. set_table_file
 * uploads the lookup table as a texture. drawRenderObj reads the effect parameters on every draw
 * and recompiles when the selected filter type changes. It then renders pass 1 (horizontal
 * averaging) into the off-screen framebuffer and pass 2 (vertical averaging, blending with the
 * source, colour mapping and finishing) into the output framebuffer or the screen. init must run
 * first, because it creates the pass-1 quad and resets the filter type; release frees the table
 * texture and both programs.
 */
package com.torletro.cesar.glfxwrapper;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.IntParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class ColorPreset extends GLRenderObject {

    public static final String DEBUG_TAG = "ColorPreset";
    public static final boolean ENABLE_DEBUG_LOG = false;
    
    /**
     * Formats only when arguments are given, so a message with no arguments is logged verbatim
     * even if it contains a percent sign. While ENABLE_DEBUG_LOG is false the whole body is
     * skipped.
     */
    public static void debugLog(String fmt, Object... args) {
        if (ENABLE_DEBUG_LOG) {
            if (args.length > 0) {
                fmt = String.format(fmt, args);
            }
            Log.d(DEBUG_TAG, fmt);
        }
    }

    // Smooth Mode
    public enum FilterType {
        /**
         * LIVE_SMOOTH uses 2 samples per side (5 taps) with a reference step of 6 pixels, rounded
         * down to whole pixels. ENABLE_SMOOTH uses 6 per side (13 taps) with a step of 2 and a
         * 1.15 strength boost. DISABLE_SMOOTH writes zero in pass 1, and its pass 2 reads the
         * source pixel directly.
         */
        LIVE_SMOOTH,
        ENABLE_SMOOTH,
        DISABLE_SMOOTH,
        /**
         * init resets m_filter_type to NONE_SET, and an unrecognised selection also maps to it.
         * While both are NONE_SET, drawRenderObj never calls loadProgram, so the program ids stay
         * -1 and drawing returns early.
         */
        NONE_SET
    }

    /**
     * Selects which colour-mapping snippet loadProgram inserts and the size of texture
     * set_table_file uploads: TABLE_3D a 256x128 tiled table, TABLE_1D a 256x1 per-channel curve,
     * TABLE_NONE no texture, with the colour passing through unmapped.
     */
    public enum TableMode {
        TABLE_NONE,
        TABLE_3D,
        TABLE_1D,
    }

    /**
     * PRE_WHITEN inserts m_pre_process_whiten between the smoothing and the colour mapping;
     * PRE_NONE inserts an empty string.
     */
    public enum PreProcessMode {
        PRE_NONE,
        PRE_WHITEN,
    }
    
    /**
     * Chooses the tail of the pass-2 fragment shader, which writes gl_FragColor and closes main().
     * Every mode except POST_NONE blends the result back toward blend_source by color_strength.
     */
    public enum PostProcessMode {
        POST_NONE,
        POST_NORMAL,
        POST_VIGNETTE,
        POST_SOURCE,
        POST_FADE,
    }

    /**
     * Applies only the model matrix, so pass 1 draws its quad into the off-screen target without
     * view or projection.
     */
    public static final String m_DisableSmooth_first_vertex =
        "   attribute vec4 a_position;"
      + "   attribute vec2 a_texCoords;"
      + "    uniform mat4 u_MMatrix;"
      + "   varying vec2 texture_coordinate;"
      + "   void main()"
      + "    {"
      + "        gl_Position = u_MMatrix * a_position;"
      + "        texture_coordinate = a_texCoords;"
      + "   } ";

    /**
     * Outputs all-zero colour; the pass-2 opening for this mode never samples inputImageTexture,
     * so the pass-1 result goes unused.
     */
    public static final String m_DisableSmooth_first_fragment =
        "   precision mediump float;"
      + "    uniform vec2 sampling_offset_start;"
      + "    uniform vec2 sampling_step;"
      + "    varying vec2 texture_coordinate;"
      + "   void main()"
      + "    {"
      + "        gl_FragColor = vec4(0);"
      + "    } ";

    /**
     * Applies the full projection-view-model transform; drawRenderObj supplies u_PMatrix and
     * u_VMatrix on each draw from the caller's matrices.
     */
    public static final String m_DisableSmooth_second_vertex =
        "   attribute vec4 a_position;"
      + "    attribute vec2 a_texCoords;"
      + "    uniform mat4 u_MMatrix;"
      + "   uniform mat4 u_VMatrix;"
      + "   uniform mat4 u_PMatrix;"
      + "   varying vec2 texture_coordinate;"
      + "    void main()"
      + "    {"
      + "       gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;"
      + "        texture_coordinate = a_texCoords;"
      + "    } ";

    /**
     * Opens main() and leaves it open, defining blend_source and effect_source from the unsmoothed
     * source pixel for the snippets appended after it. rootImageTexture is declared by the header
     * that loadProgram prepends, either as samplerExternalOES or as sampler2D.
     */
    public static final String m_DisableSmooth_second_fragment =
        "   precision mediump float;"
      + "    varying vec2 texture_coordinate;"
      + "    uniform sampler2D inputImageTexture;"
      + "    uniform vec2 sampling_offset_start;"
      + "    uniform vec2 sampling_step;"
      + "    uniform float smooth_strength;"
      + "    uniform float color_strength;"
      + "    uniform float fade_strength;"
      + "    uniform sampler2D mapping_table_texture;"
      + "   void main()"
      + "    {"
      + "        vec4 root_source = texture2D(rootImageTexture, texture_coordinate);"
      + "       vec3 blend_source = root_source.rgb;"
      + "       vec3 effect_source = root_source.rgb;";

    public static final String m_EnableSmooth_first_vertex =
        "   attribute vec4 a_position;"
      + "   attribute vec2 a_texCoords;"
      + "   uniform mat4 u_MMatrix;"
      + "   varying vec2 texture_coordinate;"
      + "   void main()"
      + "   {"
      + "       gl_Position = u_MMatrix * a_position;"
      + "       texture_coordinate = a_texCoords;"
      + "   }";

    /**
     * Horizontal half of a box filter: averages the centre and 6 samples on each side (13 taps)
     * and stores the mean of green squared in alpha, so pass 2 can derive green variance. Taps
     * start at sampling_offset_start and move by sampling_step. For a 1080-pixel short side the
     * step is 3 and the start 2.5, so taps sit at ±2.5, 5.5, 8.5, 11.5, 14.5 and 17.5 pixels.
     * u_texture0 is declared by the prepended header.
     */
    public static final String m_EnableSmooth_first_fragment =
        "   precision mediump float;"
      + "   varying vec2 texture_coordinate;"
      + "   uniform vec2 sampling_offset_start;"
      + "   uniform vec2 sampling_step;"
      + "   void main()"
      + "   {"
      + "       vec4 center = texture2D(u_texture0, texture_coordinate);"
      + "       center.a = center.g * center.g;"
      + "       vec4 average_info = center;"
      + "       const int one_side_sampling_number = 6;"
      + "       vec2 sampling_offset = sampling_offset_start;"
      + "       for (int i = 0; i < one_side_sampling_number; i++)"
      + "       {"
      + "           vec4 surround_0 = texture2D(u_texture0, texture_coordinate + sampling_offset);"
      + "           surround_0.a = surround_0.g * surround_0.g;"
      + "           vec4 surround_1 = texture2D(u_texture0, texture_coordinate - sampling_offset);"
      + "           surround_1.a = surround_1.g * surround_1.g;"
      + "           average_info += surround_0 + surround_1;"
      + "           sampling_offset += sampling_step;"
      + "       }"
      + "       average_info /= float(2 * one_side_sampling_number + 1);"
      + "       gl_FragColor = average_info;"
      + "   }";

    public static final String m_EnableSmooth_second_vertex =
        "   attribute vec4 a_position;"
      + "   attribute vec2 a_texCoords;"
      + "   uniform mat4 u_MMatrix;"
      + "   uniform mat4 u_VMatrix;"
      + "   uniform mat4 u_PMatrix;"
      + "   varying vec2 texture_coordinate;"
      + "   void main()"
      + "   {"
      + "       gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;"
      + "       texture_coordinate = a_texCoords;"
      + "   }";

    /**
     * Vertical half of the same 13-tap filter run over the pass-1 output, so rgb holds the 2D
     * window mean and alpha the mean of green squared. Green variance on a 0-100 scale, floored at
     * 0.0001, gives src_weight = variance / (variance + epsilon²), with epsilon = 100 ×
     * smooth_strength. The weight is then raised to at least 0.2 and pulled toward 1 where mean
     * green is below 0.4. With smooth_strength 0.067, a flat patch at green 0.5 gets weight 0.2
     * (80% blurred); variance 100 gives about 0.75. main() stays open.
     */
    public static final String m_EnableSmooth_second_fragment =
        "   precision mediump float;"
      + "   varying vec2 texture_coordinate;"
      + "   uniform sampler2D inputImageTexture;"
      + "   uniform vec2 sampling_offset_start;"
      + "   uniform vec2 sampling_step;"
      + "   uniform float smooth_strength;"
      + "   uniform float color_strength;"
      + "   uniform float fade_strength;"
      + "   uniform sampler2D mapping_table_texture;"
      + "   void main()"
      + "   {"
      + "       vec4 average_info = texture2D(inputImageTexture, texture_coordinate);"
      + "       const int one_side_sampling_number = 6;"
      + "       vec2 sampling_offset = sampling_offset_start;"
      + "       for (int i = 0; i < one_side_sampling_number; i++)"
      + "       {"
      + "           vec4 surround_0 = texture2D(inputImageTexture, texture_coordinate + sampling_offset);"
      + "           vec4 surround_1 = texture2D(inputImageTexture, texture_coordinate - sampling_offset);"
      + "           average_info += surround_0 + surround_1;"
      + "           sampling_offset += sampling_step;"
      + "       }"
      + "       average_info /= float(2 * one_side_sampling_number + 1);"

      + "       const float RANGE_ADJUST = 100.0;"
      + "       const float RANGE_ADJUST_SQUARE = RANGE_ADJUST * RANGE_ADJUST;"
      + "       float mean = RANGE_ADJUST * average_info.g;"
      + "       float sqaure_mean = RANGE_ADJUST_SQUARE * average_info.a;"
      + "       float variance = max(0.0001, sqaure_mean - mean * mean);"
      + "       float epsilon = RANGE_ADJUST * smooth_strength;"
      + "       float src_weight = variance / (variance + (epsilon * epsilon));"
      + "       const float base_src_weight = 0.2;"
      + "       src_weight = src_weight + base_src_weight - src_weight * base_src_weight;"
      + "       src_weight = 1.0 - ((1.0 - src_weight) * min(1.0, average_info.g * 2.5));"

      + "       vec4 root_source = texture2D(rootImageTexture, texture_coordinate);"
      + "       average_info = mix(average_info, root_source, src_weight);"
      + "       vec3 blend_source = average_info.rgb;"
      + "       vec3 effect_source = average_info.rgb;";

    public static final String m_LiveSmooth_first_vertex =
        "   attribute vec4 a_position;"
      + "   attribute vec2 a_texCoords;"
      + "   uniform mat4 u_MMatrix;"
      + "   varying vec2 texture_coordinate;"
      + "   void main()"
      + "   {"
      + "       gl_Position = u_MMatrix * a_position;"
      + "       texture_coordinate = a_texCoords;"
      + "   }";

    /**
     * Same horizontal averaging as ENABLE_SMOOTH pass 1, but with 2 samples per side (5 taps) and
     * the whole-pixel step set in drawRenderObj. For a 1080-pixel short side the step is 9 and the
     * start 8.5, so taps sit at ±8.5 and ±17.5 pixels.
     */
    public static final String m_LiveSmooth_first_fragment =
        "   precision mediump float;"
      + "   varying vec2 texture_coordinate;"
      + "   uniform vec2 sampling_offset_start;"
      + "   uniform vec2 sampling_step;"
      + "   void main()"
      + "   {"
      + "      vec4 center = texture2D(u_texture0, texture_coordinate);"
      + "      center.a = center.g * center.g;"
      + "      vec4 average_info = center;"
      + "      const int one_side_sampling_number = 2;"
      + "      vec2 sampling_offset = sampling_offset_start;"
      + "      for (int i = 0; i < one_side_sampling_number; i++)"
      + "      {"
      + "          vec4 surround_0 = texture2D(u_texture0, texture_coordinate + sampling_offset);"
      + "          surround_0.a = surround_0.g * surround_0.g;"
      + "          vec4 surround_1 = texture2D(u_texture0, texture_coordinate - sampling_offset);"
      + "          surround_1.a = surround_1.g * surround_1.g;"
      + "          average_info += surround_0 + surround_1;"
      + "          sampling_offset += sampling_step;"
      + "      }"
      + "      average_info /= float(2 * one_side_sampling_number + 1);"
      + "      gl_FragColor = average_info;"
      + "   }";

    public static final String m_LiveSmooth_second_vertex =
        "   attribute vec4 a_position;"
      + "   attribute vec2 a_texCoords;"
      + "   uniform mat4 u_MMatrix;"
      + "   uniform mat4 u_VMatrix;"
      + "   uniform mat4 u_PMatrix;"
      + "   varying vec2 texture_coordinate;"
      + "   void main()"
      + "   {"
      + "       gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;"
      + "       texture_coordinate = a_texCoords;"
      + "   }";

    /**
     * Vertical 5-tap counterpart of the LIVE_SMOOTH pass. The variance weighting and source blend
     * that follow match ENABLE_SMOOTH pass 2, and main() is likewise left open for the appended
     * snippets.
     */
    public static final String m_LiveSmooth_second_fragment =
        "   precision mediump float;"
      + "   varying vec2 texture_coordinate;"
      + "   uniform sampler2D inputImageTexture;"
      + "   uniform vec2 sampling_offset_start;"
      + "   uniform vec2 sampling_step;"
      + "   uniform float smooth_strength;"
      + "   uniform float color_strength;"
      + "   uniform float fade_strength;"
      + "   uniform sampler2D mapping_table_texture;"
      + "   void main()"
      + "   {"
      + "      vec4 average_info = texture2D(inputImageTexture, texture_coordinate);"
      + "      const int one_side_sampling_number = 2;"
      + "      vec2 sampling_offset = sampling_offset_start;"
      + "      for (int i = 0; i < one_side_sampling_number; i++)"
      + "      {"
      + "          vec4 surround_0 = texture2D(inputImageTexture, texture_coordinate + sampling_offset);"
      + "          vec4 surround_1 = texture2D(inputImageTexture, texture_coordinate - sampling_offset);"
      + "          average_info += surround_0 + surround_1;"
      + "          sampling_offset += sampling_step;"
      + "      }"
      + "      average_info /= float(2 * one_side_sampling_number + 1);"

      + "      const float RANGE_ADJUST = 100.0;"
      + "      const float RANGE_ADJUST_SQUARE = RANGE_ADJUST * RANGE_ADJUST;"
      + "      float mean = RANGE_ADJUST * average_info.g;"
      + "      float sqaure_mean = RANGE_ADJUST_SQUARE * average_info.a;"
      + "      float variance = max(0.0001, sqaure_mean - mean * mean);"
      + "      float epsilon = RANGE_ADJUST * smooth_strength;"
      + "      float src_weight = variance / (variance + (epsilon * epsilon));"
      + "      const float base_src_weight = 0.2;"
      + "      src_weight = src_weight + base_src_weight - src_weight * base_src_weight;"
      + "      src_weight = 1.0 - ((1.0 - src_weight) * min(1.0, average_info.g * 2.5));"

      + "      vec4 root_source = texture2D(rootImageTexture, texture_coordinate);"
      + "      average_info = mix(average_info, root_source, src_weight);"
      + "      vec3 blend_source = average_info.rgb;"
      + "      vec3 effect_source = average_info.rgb;";

    /**
     * Red × 31 picks one of 32 slices tiled 8 across and 4 down in the 256x128 table; each tile is
     * 32x32 texels, or 0.125 by 0.25 of the texture. Green and blue index within the tile, inset
     * half a texel on each edge so linear filtering never reaches a neighbouring tile. The two
     * nearest slices are sampled and mixed by the fractional part of red. Example: red 0.5 gives
     * 15.5, so slice 15 at tile (7,1) and slice 16 at tile (0,2) are mixed 50/50.
     */
    public static final String m_color_effect_3d_lut =
        "    mediump float red_color = effect_source.r * 31.0;"
      + "    mediump vec2 quad1;"
      + "    quad1.y = floor(floor(red_color) * 0.125);"
      + "    quad1.x = floor(red_color) - (quad1.y * 8.0);"
      + "    mediump vec2 quad2;"
      + "    quad2.y = floor(ceil(red_color) * 0.125);"
      + "    quad2.x = ceil(red_color) - (quad2.y * 8.0);"
      + "    mediump vec2 texPos1;"
      + "    texPos1.x = (quad1.x * 0.125) + 0.5/256.0 + ((0.125 - 1.0/256.0) * effect_source.g);"
      + "    texPos1.y = (quad1.y * 0.250) + 0.5/128.0 + ((0.250 - 1.0/128.0) * effect_source.b);"
      + "    mediump vec2 texPos2;"
      + "    texPos2.x = (quad2.x * 0.125) + 0.5/256.0 + ((0.125 - 1.0/256.0) * effect_source.g);"
      + "    texPos2.y = (quad2.y * 0.250) + 0.5/128.0 + ((0.250 - 1.0/128.0) * effect_source.b);"
      + "    lowp vec4 newColor1 = texture2D(mapping_table_texture, texPos1);"
      + "    lowp vec4 newColor2 = texture2D(mapping_table_texture, texPos2);"
      + "    lowp vec4 newColor = mix(newColor1, newColor2, fract(red_color));"
      + "    vec3 color_effect = newColor.rgb;";

    /**
     * Scales each channel into the texel-centre range 0.5/256 to 255.5/256 and looks it up in the
     * 256x1 table. Only the matching channel of each fetch is kept, so the table holds three
     * independent curves.
     */
    public static final String m_color_effect_1d_lut =
        "    vec3 index = effect_source * vec3(1.0 - 1.0 / 256.0) + vec3(0.5 / 256.0);"
      + "    vec4 color_r = texture2D(mapping_table_texture, vec2(index.r, 0.5));"
      + "    vec4 color_g = texture2D(mapping_table_texture, vec2(index.g, 0.5));"
      + "    vec4 color_b = texture2D(mapping_table_texture, vec2(index.b, 0.5));"
      + "    vec3 color_effect = vec3(color_r.r, color_g.g, color_b.b);";

    /**
     * With no table the effect colour is the smoothed, and possibly whitened, source.
     */
    public static final String m_color_effect_none =
        "    vec3 color_effect = effect_source;";
    
    /**
     * Writes the mapped colour unblended. Like every post-process snippet, it supplies the closing
     * brace of main() that the pass-2 opening leaves out.
     */
    public static String m_post_process_none =
        "    gl_FragColor = vec4(color_effect, 1.0);} ";
        
    /**
     * Blends the effect over blend_source by color_strength × 1.43, capped at 1. The default 0.7
     * gives 1.001, which caps at full effect; 0.35 gives about 0.5.
     */
    public static String m_post_process_normal =
        "    color_effect = mix(blend_source, color_effect, min(1.0, color_strength * 1.43));"
      + "    gl_FragColor = vec4(color_effect, 1.0);} ";

    /**
     * Darkens toward half brightness with distance from the centre. The smoothstep starts at 0.4
     * and reaches full at 0.707, about the centre-to-corner distance, so a side midpoint at
     * distance 0.5 gets about 25% of the darkening. The result is then strength-blended as in
     * POST_NORMAL.
     */
    public static String m_post_process_vignette_dark =
        "    vec3 vignette_result = color_effect * vec3(0.5);"
      + "    float dist = distance(texture_coordinate, vec2(0.5, 0.5));"
      + "    float ratio = smoothstep(0.4, 0.707, dist);"
      + "    color_effect = mix(color_effect, vignette_result, vec3(ratio));"
      + "    color_effect = mix(blend_source, color_effect, vec3(min(1.0, color_strength * 1.43)));"
      + "    gl_FragColor = vec4(color_effect, 1.0);} ";

    /**
     * Same falloff as the dark vignette, but toward the edges the colour fades back to
     * effect_source, the colour before table mapping, instead of darkening.
     */
    public static String m_post_process_vignette_source =
        "    float dist = distance(texture_coordinate, vec2(0.5, 0.5));"
      + "    float ratio = smoothstep(0.4, 0.707, dist);"
      + "    color_effect = mix(color_effect, effect_source, vec3(ratio));"
      + "    color_effect = mix(blend_source, color_effect, vec3(min(1.0, color_strength * 1.43)));"
      + "    gl_FragColor = vec4(color_effect, 1.0);} ";

    /**
     * Evaluates two fixed cubics per channel in nested form, (a·x² + b·x + c)·x + d, and clamps
     * each to [0,1]. Their weights against the unfaded colour are piecewise linear and sum to 1
     * for fade_strength in [0,1]. At 0 the colour is kept, at 0.5 only half_result is used, and at
     * 1 only full_result. Example: 0.75 gives full 0.5, half 0.5, orig 0; 0.25 gives half 0.5,
     * orig 0.5. The strength blend follows.
     */
    public static String m_post_process_fade =
        "    vec3 par3_full = vec3(-0.9541);"
      + "    vec3 par2_full = vec3(1.6947);"
      + "    vec3 par1_full = vec3(-0.1714);"
      + "    vec3 par0_full = vec3(0.2822);"

      + "    vec3 par3_half = vec3(-0.6449);"
      + "    vec3 par2_half = vec3(1.0856);"
      + "    vec3 par1_half = vec3(0.3272);"
      + "    vec3 par0_half = vec3(0.139);"

      + "    vec3 square_effect = color_effect * color_effect;"
      + "    vec3 full_result = (par3_full * square_effect + par2_full * color_effect + par1_full) * color_effect + par0_full;"
      + "    vec3 half_result = (par3_half * square_effect + par2_half * color_effect + par1_half) * color_effect + par0_half;"
      + "    full_result = clamp(full_result, 0.0, 1.0);"
      + "    half_result = clamp(half_result, 0.0, 1.0);"

      + "    float full_weight = clamp((fade_strength - 0.5) * 2.0, 0.0, 1.0);"
      + "    float half_weight = clamp(1.0 - 2.0 * abs(fade_strength - 0.5), 0.0, 1.0);"
      + "    float orig_weight = clamp((0.5 - fade_strength) * 2.0, 0.0, 1.0);"
      + "    color_effect = full_result * vec3(full_weight) + half_result * vec3(half_weight) + color_effect * orig_weight;"

      + "    color_effect = mix(blend_source, color_effect, vec3(min(1.0, color_strength * 1.43)));"
      + "    gl_FragColor = vec4(color_effect, 1.0);} ";

    /**
     * Empty, so PRE_NONE leaves effect_source unchanged.
     */
    public static final String m_pre_process_none =
        "";

    /**
     * Stretches effect_source by ×1.032 − 0.016 and clamps it, then moves each channel toward the
     * curve 1 − (1 − x)². The per-channel weight ramps from 0 at color_strength 0.7 to full at
     * 1.0. The factor 1 − max(1 − 8x, 0) is 0 at x = 0 and 1 from x = 0.125 up, so near-black
     * values are left alone. Example: color_strength 0.85 and red 0.5 (unchanged by the stretch)
     * give weight 0.45 × 0.5 = 0.225 toward 0.75, ending at about 0.556.
     */
    public static final String m_pre_process_whiten =
        "    effect_source = clamp(effect_source * 1.032 - 0.016, 0.0, 1.0);"
      + "    vec3 whiten_multiply = vec3(0.45, 0.39, 0.39) * vec3(clamp((color_strength - 0.7) * 10.0 / 3.0, 0.0, 1.0));"
      + "    vec3 effect_source_multiply = vec3(8.0) * effect_source;"
      + "    vec3 whiten_weight = (vec3(1.0) - max(vec3(1.0) - effect_source_multiply, vec3(0.0))) * whiten_multiply;"
      + "    effect_source = mix(effect_source, vec3(1.0) - (vec3(1.0) - effect_source) * (vec3(1.0) - effect_source), whiten_weight);"
      + "    effect_source = clamp(effect_source, 0.0, 1.0);";

    /**
     * Short side, in pixels, that smooth strength and sampling step are scaled against; a
     * 720-pixel short side gives a ratio of 1.
     */
    public final float REFERENCE_SHORT_LENGTH = 720.0f;
    /**
     * Must match both the shader snippets' texel maths and the table data's byte layout: 256 × 128
     * × 3 = 98304 bytes for 3D, and 256 × 1 × 3 = 768 for 1D.
     */
    public final int TABLE_LOOKUP_WIDTH_3D = 256;
    public final int TABLE_LOOKUP_HEIGHT_3D = 128;
    public final int TABLE_LOOKUP_WIDTH_1D = 256;
    public final int TABLE_LOOKUP_HEIGHT_1D = 1;
    public final int TABLE_LOOKUP_CHANNELS = 3;

    /**
     * drawRenderObj recomputes m_smooth_strength and m_color_strength from the parameters on every
     * draw before uploading them; m_fade_strength is uploaded as held.
     */
    public float m_smooth_strength = 70.0f;
    public float m_color_strength = 0.7f;
    public float m_fade_strength = 0.0f;

    /**
     * Base sampling step in pixels at the 720 reference, set by loadProgram: 6 for LIVE_SMOOTH, 2
     * otherwise.
     */
    public float m_reference_sampling_step;

    /**
     * -1 means no program. drawRenderObj skips rendering while either id is -1, and loadProgram
     * and release delete only ids above 0.
     */
    public int mPass1ProgramID = -1;
    public int mPass2ProgramID = -1;

    /**
     * Single-element array so it can be handed to glGenTextures and glDeleteTextures; -1 means no
     * texture has been generated.
     */
    public int[] m_mapping_table_texture = new int[]{-1};
    /**
     * Default quad drawn in pass 1. It is separate from the cropped, rotated shapes in
     * mGLShapeList that pass 2 draws.
     */
    public QuadRenderer mLocalShape;
    /**
     * Uniform locations looked up after each link. The "1" pair belongs to the pass-1 program and
     * the "2" pair to pass 2, because the same names can have different locations in each program.
     */
    public int m_sampling_offset_start1;
    public int m_sampling_step1;
    public int m_sampling_offset_start2;
    public int m_sampling_step2;
    /**
     * Any of these can be -1 when the uniform is inactive in the compiled variant; drawRenderObj
     * checks for that before uploading.
     */
    public int m_smooth_strength_location;
    public int m_color_strength_location;
    public int m_fade_strength_location;
    public int m_mapping_table_texture_location;

    /**
     * Read by loadProgram and set_table_file. drawRenderObj sets m_filter_type from the parameter,
     * and a change in it triggers recompilation.
     */
    public FilterType m_filter_type;
    public PreProcessMode m_pre_process_mode;
    public PostProcessMode m_post_process_mode;
    public TableMode m_table_lookup_mode;

    /**
     * m_table_array is used only in TABLE_1D mode; in every other table mode the asset named
     * m_table_name is read. m_is_table_encoded asks for the bit order of every byte to be reversed
     * before upload.
     */
    public String m_table_name;
    public byte[] m_table_array;
    public boolean m_is_table_encoded;
	
    /**
     * Builds one plane from the crop rectangle and the X, Y and Z rotation parameters and adds it
     * to the inherited shape list. Pass 2 draws that list with the caller's view and projection
     * matrices.
     */
    public ColorPreset(Map<String, Object> initParams) {
        super(initParams);
        List<QuadRenderer> mGLShapeList = this.mGLShapeList;
        Plane.PlaneBuilder b = new Plane.PlaneBuilder();
        b.setBounds(
            mGLFX.getParameter("cropLeft"),
            mGLFX.getParameter("cropTop"),
            mGLFX.getParameter("cropWidth"),
            mGLFX.getParameter("cropHeight"));
        b.setRotation(
            mGLFX.getParameter("rotateAngleX"),
            mGLFX.getParameter("rotateAngleY"),
            mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(b.build());
    }

    /**
     * Reverses the bits of each byte in place through reverse_bit; applying it twice restores the
     * data.
     */
    private void decodeTable(byte[] table) {
        for (int i = 0; i < table.length; i++)
            table[i] = reverse_bit(table[i]);
    }

    @Override
    public void drawRenderObj(Map<String, Object> initParams) {
        // Each entry is cast directly, so every key must be present with these types. A missing
        // renderToFBO throws on unboxing, and a missing renderMode throws at the equals call.
        boolean renderToFBO = (boolean)initParams.get("renderToFBO");
        String[] oesNameList = (String[])initParams.get("oesNameList");
        int[] oesTexIDList = (int[])initParams.get("oesTexIDList");
        String[] fboNameList = (String[])initParams.get("fboNameList");
        int[] fboTexIDList = (int[])initParams.get("fboTexIDList");
        float[] projectionMatrix = (float[])initParams.get("projectionMatrix");
        float[] viewMatrix = (float[])initParams.get("viewMatrix");
        String renderMode = (String)initParams.get("renderMode");

        // Maps the option text to a FilterType; any other text yields NONE_SET. Both programs are
        // rebuilt only when the type differs from the last one compiled, so steady frames skip
        // compilation.
        SelectionParam type_param = (SelectionParam)mGLFX.getParameter("IDS_Vi_Param_Color_Filter_Type");
        String type = type_param.getSelectedOption();
        FilterType new_filter_type = FilterType.NONE_SET;
        if (type.equals("LiveSmooth"))
            new_filter_type = FilterType.LIVE_SMOOTH;
        else if (type.equals("EnableSmooth"))
            new_filter_type = FilterType.ENABLE_SMOOTH;
        else if (type.equals("DisableSmooth"))
            new_filter_type = FilterType.DISABLE_SMOOTH;
        if (new_filter_type != m_filter_type) {
            m_filter_type = new_filter_type;
            loadProgram();
        }
        
        IntParam color_strength_param = (IntParam)mGLFX.getParameter("IDS_Vi_Param_Color_Strength");
        // The integer parameter is divided by 100, so 70 gives 0.7.
        m_color_strength = color_strength_param.getValue() / 100.0f;

        IntParam smooth_strength_param = (IntParam)mGLFX.getParameter("IDS_Vi_Param_Smooth_Strength");
        float tmp_smooth_strength = smooth_strength_param.getValue();
        // Values above 70 count double: 50 gives 0.5, 80 gives (80 + 10) / 100 = 0.9, and 100
        // gives 1.3.
        tmp_smooth_strength = (tmp_smooth_strength + Math.max(0.0f, (tmp_smooth_strength - 70.0f))) / 100.0f;
        if (m_filter_type == FilterType.ENABLE_SMOOTH)
            tmp_smooth_strength *= 1.15f;
        float side_length_constraint, adjust_ratio;
        // Clamps the short side to [480, 1080] and maps it to a factor of 0.04 at 480, 0.05 at 720
        // and 0.065 at 1080. Example: a 1080 short side in ENABLE_SMOOTH with parameter 80 gives
        // 0.9 × 1.15 × 0.065 ≈ 0.0673.
        side_length_constraint = Math.max(480, Math.min(1080, Math.min(mViewWidth, mViewHeight)));
        adjust_ratio = (side_length_constraint / REFERENCE_SHORT_LENGTH - 1.0f) * 0.03f + 0.05f;
        m_smooth_strength = tmp_smooth_strength * adjust_ratio;

        // The step scales with the unclamped short side and is at least 1. LIVE_SMOOTH rounds it
        // down to whole pixels. At 1080 the ratio is 1.5, giving 9 for LIVE_SMOOTH and 3
        // otherwise; at 480 the ratio is 0.667, giving 4 and 1.333.
        float reference_ratio = Math.min(mViewWidth, mViewHeight) / REFERENCE_SHORT_LENGTH;
        float sampling_step;
        if (m_filter_type == FilterType.LIVE_SMOOTH)
            sampling_step = (float)Math.max(1.0, Math.floor(reference_ratio * m_reference_sampling_step));
        else
            sampling_step = (float)Math.max(1.0, reference_ratio * m_reference_sampling_step);
        // The first tap sits half a pixel short of one step; a step of 3 gives 2.5.
        float sampling_offset = sampling_step - 0.5f;
        // The values above are computed first, but rendering is skipped until both programs exist,
        // for example before any recognised filter type has been selected.
        if (mPass1ProgramID == -1 || mPass2ProgramID == -1)
            return;

        // Saves the caller's viewport, because pass 1 sets its own to the view size and must
        // restore it before pass 2.
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        // configure for Pass1
        bindFrameBuffer(mOffScreenFBObj, mOffScreenFBTexID);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // textureUnit
        GLRenderThread.setActiveCount(0);

        // use shader program for pass-1
        GLES20.glUseProgram(mPass1ProgramID);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mPass1ProgramID);

        // Handler doWork
        for(UniformTextureBinding it : mHandlerMap.keySet()) {
            it.bindToProgram(mPass1ProgramID);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // bind texture
        for(int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++)
            attachOESTex(mPass1ProgramID, oesNameList[i], oesTexIDList[i]);

        // bind texture
        for(int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++)
            attach2DTex(mPass1ProgramID, fboNameList[i], fboTexIDList[i]);

        //set value for uniform
        GLES20.glUniform2f(m_sampling_offset_start1, sampling_offset / (float)mViewWidth, 0.0f);
        GLES20.glUniform2f(m_sampling_step1, sampling_step / (float)mViewWidth, 0.0f);

        // configure for drawing
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        mLocalShape.drawWithMatrix(mPass1ProgramID, true);
        GLES20.glFlush();
        // Restores the saved viewport so pass 2 draws with the caller's viewport.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

        // configure for Pass2
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:" + 0);
        }

        // textureUnit
        GLRenderThread.setActiveCount(0);

        // use shader program for pass-2
        GLES20.glUseProgram(mPass2ProgramID);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mPass2ProgramID);

        // Handler doWork
        for(UniformTextureBinding it : mHandlerMap.keySet()) {
            it.bindToProgram(mPass2ProgramID);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // bind texture2D pass-1 FBO Tex from attach index 0
        attach2DTex(mPass2ProgramID, "inputImageTexture", mOffScreenFBTexID[0]);

        // bind table texture
        if (m_table_lookup_mode != TableMode.TABLE_NONE)
            attach2DTex(mPass2ProgramID, "mapping_table_texture", m_mapping_table_texture[0]);

        // bind texture from ihv oes texture
        if(oesTexIDList.length > 0)
            attachOESTex(mPass2ProgramID, "rootImageTexture", oesTexIDList[0]);

        // bind texture from fbo texture
        if(fboTexIDList.length > 0)
            attach2DTex(mPass2ProgramID, "rootImageTexture", fboTexIDList[0]);

        // set smooth, color and fade strength
        if (m_smooth_strength_location >= 0)
            GLES20.glUniform1f(m_smooth_strength_location, m_smooth_strength);
        if (m_color_strength_location >= 0)
            GLES20.glUniform1f(m_color_strength_location, m_color_strength);
        if (m_fade_strength_location >= 0)
            GLES20.glUniform1f(m_fade_strength_location, m_fade_strength);
        // set value for uniform var
        GLES20.glUniform2f(m_sampling_offset_start2, 0.0f, sampling_offset / (float)mViewHeight);
        GLES20.glUniform2f(m_sampling_step2, 0.0f, sampling_step / (float)mViewHeight);

        // Only pass 2 receives view and projection matrices; the pass-1 vertex shaders use the
        // model matrix alone.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mPass2ProgramID, "u_PMatrix"), 1, false, projectionMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mPass2ProgramID, "u_VMatrix"), 1, false, viewMatrix, 0);

        // Draws every shape in the list, including the one built in the constructor, with the
        // pass-2 program.
        for (QuadRenderer shape : mGLShapeList) {
            // Render Vertex
            shape.drawWithMatrix(mPass2ProgramID, renderToFBO);
        }
    }

    @Override
    public void init(Map<String, Object> initParams) {
        // Runs GL calls through set_table_file, so it needs a current GL context.
        // setEffectParameter runs before set_table_file, so any mode or table fields it assigns
        // are in place before the table is loaded.
        super.init(initParams);
        mLocalShape = new Plane.PlaneBuilder().build();
        mLocalShape.resetVertices();

        // Resetting to NONE_SET makes the first draw with a recognised type differ from it and
        // compile the programs.
        m_filter_type = FilterType.NONE_SET;

        setEffectParameter();
        set_table_file();
    }

    /**
     * Empty here; init calls it after the local quad is built and before the table is loaded.
     */
    public void setEffectParameter() {
    }

    /**
     * Rebuilds both programs from the current modes and looks up their uniforms. It makes GL
     * calls, so it must run with the context current.
     */
    public void loadProgram() {
        // delete previous ProgramObject
        if (mPass1ProgramID > 0) {
            GLES20.glDeleteProgram(mPass1ProgramID);
            mPass1ProgramID = -1;
        }
        if (mPass2ProgramID > 0) {
            GLES20.glDeleteProgram(mPass2ProgramID);
            mPass2ProgramID = -1;
        }

        if (m_filter_type == FilterType.LIVE_SMOOTH)
            m_reference_sampling_step = 6.0f;
        else
            m_reference_sampling_step = 2.0f;

        String main_pre_param_str = "";
        String main_effect_write_str = "";
        String oes_ext_dec_str = "";
        String oes_main_param_str = "";

        // External OES textures need the extension directive and samplerExternalOES. The directive
        // ends in a newline because a preprocessor directive must be on its own line, and it is
        // placed ahead of every declaration.
        if (mExternalOESTexure) {
        	oes_ext_dec_str = "   #extension GL_OES_EGL_image_external : require \n";
            oes_main_param_str = "   uniform samplerExternalOES u_texture0;";
            main_pre_param_str = "   uniform samplerExternalOES rootImageTexture;";
        } else {
            oes_main_param_str = "   uniform sampler2D u_texture0;";
            main_pre_param_str = "   uniform sampler2D rootImageTexture;";
        }
        
        // smooth related shader code merge
        String main_pass1_vertex_str = "";
        // The pass-1 header declares u_texture0, which the pass-1 bodies sample; the pass-2 header
        // declares rootImageTexture instead.
        String main_pass1_fragment_str = oes_ext_dec_str + oes_main_param_str;
        String main_pass2_vertex_str = "";
        String main_pass2_fragment_str = oes_ext_dec_str + main_pre_param_str;

        if (m_filter_type == FilterType.LIVE_SMOOTH) {
            main_pass1_vertex_str += m_LiveSmooth_first_vertex;
            main_pass1_fragment_str += m_LiveSmooth_first_fragment;

            main_pass2_vertex_str += m_LiveSmooth_second_vertex;
            main_pass2_fragment_str += m_LiveSmooth_second_fragment;
        }
        else if (m_filter_type == FilterType.ENABLE_SMOOTH) {
            main_pass1_vertex_str += m_EnableSmooth_first_vertex;
            main_pass1_fragment_str += m_EnableSmooth_first_fragment;

            main_pass2_vertex_str += m_EnableSmooth_second_vertex;
            main_pass2_fragment_str += m_EnableSmooth_second_fragment;
        }
        else if (m_filter_type == FilterType.DISABLE_SMOOTH) {
            main_pass1_vertex_str += m_DisableSmooth_first_vertex;
            main_pass1_fragment_str += m_DisableSmooth_first_fragment;

            main_pass2_vertex_str += m_DisableSmooth_second_vertex;
            main_pass2_fragment_str += m_DisableSmooth_second_fragment;
        }
        else {
            // With NONE_SET both vertex strings stay empty and the fragment strings hold only the
            // header.
            Log.v("Aphrodite Log", "Invalid filter_type");
        }

        if (m_pre_process_mode == PreProcessMode.PRE_NONE) {
            main_pass2_fragment_str += m_pre_process_none;
        }
        else if (m_pre_process_mode == PreProcessMode.PRE_WHITEN) {
            main_pass2_fragment_str += m_pre_process_whiten;
        }
        else {
            Log.v("Aphrodite Log", "Invalid pre_process_mode");
        }

        // Snippets are joined in a fixed order: pass-2 opening, pre-process, colour mapping,
        // post-process. Each uses variables declared by the earlier ones, and only the
        // post-process closes main(), so the order must not change.
        if (m_table_lookup_mode == TableMode.TABLE_1D) { // 1D table custom mapping
            main_effect_write_str += main_pass2_fragment_str + m_color_effect_1d_lut;
        }
        else if (m_table_lookup_mode == TableMode.TABLE_3D) { // 3D table custom mapping
            main_effect_write_str += main_pass2_fragment_str + m_color_effect_3d_lut;
        }
        else {
            main_effect_write_str += main_pass2_fragment_str + m_color_effect_none;
        }

        if (m_post_process_mode == PostProcessMode.POST_NONE) {
            main_effect_write_str += m_post_process_none;
        }
        else if (m_post_process_mode == PostProcessMode.POST_NORMAL) {
            main_effect_write_str += m_post_process_normal;
        }
        else if (m_post_process_mode == PostProcessMode.POST_VIGNETTE) { // dark vignette
            main_effect_write_str += m_post_process_vignette_dark;
        }
        else if (m_post_process_mode == PostProcessMode.POST_SOURCE) {
            main_effect_write_str += m_post_process_vignette_source;
        }
        else if (m_post_process_mode == PostProcessMode.POST_FADE) {
            main_effect_write_str += m_post_process_fade;
        }
        else {
            Log.v("Aphrodite Log", "Invalid post_process_mode");
        }

        // The ids start at -1 so the finally block deletes only shaders loadShader returned. A 0
        // from a failed compile passes the >= 0 test, and glDeleteShader ignores 0.
        int VertexShaderObject = -1;
        int FragmentShaderObject = -1;
        // Shaders are deleted right after linking. GL keeps an attached shader alive until its
        // program is deleted, so the linked program remains usable.
        try {
            // 1. Load shader Object
            //compile VertexShader
            VertexShaderObject = loadShader(GLES20.GL_VERTEX_SHADER, main_pass1_vertex_str);
            if (VertexShaderObject == GLES20.GL_FALSE ) {
                Log.e("Aphrodite Log", "loadShaderAndLinkProgram: invalid vertexShaders");
            }
            //compile FragmentShader
            FragmentShaderObject = loadShader(GLES20.GL_FRAGMENT_SHADER, main_pass1_fragment_str);
            if ( FragmentShaderObject == GLES20.GL_FALSE ) {
                Log.e("Aphrodite Log", "loadShaderAndLinkProgram: invalid fragmentShader");
            }
            //link shader program
            mPass1ProgramID = linkProgram(VertexShaderObject, FragmentShaderObject);
            if (mPass1ProgramID == -1) {
                Log.e("Aphrodite Log", "loadShaderAndLinkProgram: invalid ProgramObject");
            }
        }
        finally {
            // release the shader
            if (VertexShaderObject >= 0) {
                debugLog("releaseResource: VertexShaderObject=%d", VertexShaderObject);
                GLES20.glDeleteShader(VertexShaderObject);
                VertexShaderObject = -1;
            }
            if (FragmentShaderObject >= 0) {
                debugLog("releaseResource: FragmentShaderObject=%d", FragmentShaderObject);
                GLES20.glDeleteShader(FragmentShaderObject);
                FragmentShaderObject = -1;
            }
        }

        // Looked up only when the link produced a program id.
        if (mPass1ProgramID >= 0) {
            m_sampling_offset_start1 = GLES20.glGetUniformLocation(mPass1ProgramID,"sampling_offset_start");
            m_sampling_step1 = GLES20.glGetUniformLocation(mPass1ProgramID,"sampling_step");
        }

        // The second build reuses the shader id variables, which the first finally block reset to
        // -1.
        try {
            // 1. Load shader Object
            //compile VertexShader
            VertexShaderObject = loadShader(GLES20.GL_VERTEX_SHADER, main_pass2_vertex_str);
            if (VertexShaderObject == GLES20.GL_FALSE ) {
                Log.e("Aphrodite Log", "loadShaderAndLinkProgram: invalid vertexShaders");
            }
            //compile FragmentShader
            FragmentShaderObject = loadShader(GLES20.GL_FRAGMENT_SHADER, main_effect_write_str);
            if ( FragmentShaderObject == GLES20.GL_FALSE ) {
                Log.e("Aphrodite Log", "loadShaderAndLinkProgram: invalid fragmentShader");
            }
            // 2.link shader program
            mPass2ProgramID = linkProgram(VertexShaderObject, FragmentShaderObject);
            if (mPass2ProgramID == -1) {
                Log.e("Aphrodite Log", "loadShaderAndLinkProgram: invalid ProgramObject");
            }
        }
        finally {
            // release the shader
            if (VertexShaderObject >= 0) {
                debugLog("releaseResource: VertexShaderObject=%d", VertexShaderObject);
                GLES20.glDeleteShader(VertexShaderObject);
            }
            if (FragmentShaderObject >= 0) {
                debugLog("releaseResource: FragmentShaderObject=%d", FragmentShaderObject);
                GLES20.glDeleteShader(FragmentShaderObject);
            }
        }

        // Stores the pass-2 uniform locations that drawRenderObj uploads to.
        if (mPass2ProgramID >= 0) {
            m_sampling_offset_start2 = GLES20.glGetUniformLocation(mPass2ProgramID, "sampling_offset_start");
            m_sampling_step2 = GLES20.glGetUniformLocation(mPass2ProgramID, "sampling_step");
            m_smooth_strength_location = GLES20.glGetUniformLocation(mPass2ProgramID, "smooth_strength");
            m_color_strength_location = GLES20.glGetUniformLocation(mPass2ProgramID, "color_strength");
            m_fade_strength_location = GLES20.glGetUniformLocation(mPass2ProgramID, "fade_strength");
            m_mapping_table_texture_location = GLES20.glGetUniformLocation(mPass2ProgramID, "mapping_table_texture");
        }
    }
	
    @Override
    public void release() {
        // Resets each freed id to -1, so a repeated call skips them.
        super.release();

        if (m_mapping_table_texture[0] >= 0) {
            GLES20.glDeleteTextures(1, m_mapping_table_texture, 0);
            m_mapping_table_texture[0] = -1;
        }

        if (mPass1ProgramID > 0) {
            GLES20.glDeleteProgram(mPass1ProgramID);
            mPass1ProgramID = -1;
        }
        if (mPass2ProgramID > 0) {
            GLES20.glDeleteProgram(mPass2ProgramID);
            mPass2ProgramID = -1;
        }
    }

    /**
     * Swaps nibbles, then bit pairs, then adjacent bits. The int masks keep only the low 8 bits,
     * so a negative byte's sign extension does not leak in. Example: 0x01 becomes 0x10, then 0x40,
     * then 0x80.
     */
    private byte reverse_bit(byte val) {
         val = (byte)(((val & 0x0F) << 4) | ((val & 0xF0) >> 4));
         val = (byte)(((val & 0x33) << 2) | ((val & 0xCC) >> 2));
         val = (byte)(((val & 0x55) << 1) | ((val & 0xAA) >> 1));
         return val;
    }

    /**
     * Returns at once for TABLE_NONE; otherwise it fills a byte buffer and uploads it as a new RGB
     * texture, which needs a current GL context.
     */
    public void set_table_file() {

        if (m_table_lookup_mode == TableMode.TABLE_NONE)
            return;

        int source_width = 0, source_height = 0;
        if (m_table_lookup_mode == TableMode.TABLE_3D) {
            source_width = TABLE_LOOKUP_WIDTH_3D;
            source_height = TABLE_LOOKUP_HEIGHT_3D;
        }
        else if (m_table_lookup_mode == TableMode.TABLE_1D) {
            source_width = TABLE_LOOKUP_WIDTH_1D;
            source_height = TABLE_LOOKUP_HEIGHT_1D;
        }
        else {
            Log.v("Aphrodite Log", "Invalid table_lookup_mode");
        }
        // Zero-initialised, so any bytes not copied or read stay 0.
        byte[] table_byte_array = new byte[source_width * source_height * TABLE_LOOKUP_CHANNELS];
        // The in-memory array is used only in TABLE_1D mode, and at most the buffer's length is
        // copied.
        if ((m_table_array != null) && (m_table_lookup_mode == TableMode.TABLE_1D)) {
            // table data array
            int byte_copy_len = Math.min(table_byte_array.length, m_table_array.length);
            System.arraycopy(m_table_array, 0, table_byte_array, 0, byte_copy_len);
        }
        else {
            // table file
            try {
                // An IOException is logged, and the zero-filled buffer is still uploaded.
                Resources resource = mGLFX.getResources();
                try (InputStream in_stream = resource.getAssets().open(m_table_name)) {
                    in_stream.read(table_byte_array, 0, table_byte_array.length);
                }
            } catch (IOException e) {
                Log.e("ColorPreset", e.toString());
            }
        }

        // Decoding applies to data from either source.
        if (m_is_table_encoded)
            decodeTable(table_byte_array);

        // Rewound to position 0 so glTexImage2D reads from the first byte.
        ByteBuffer srcBuf = ByteBuffer.allocate(table_byte_array.length);
        srcBuf.put(table_byte_array, 0, table_byte_array.length);
        srcBuf.position(0);

        // texture prepare
        GLES20.glGenTextures(1, m_mapping_table_texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_mapping_table_texture[0]);

        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // Set wrapping mode
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Load the texture
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, source_width, source_height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, srcBuf);
    }
}
