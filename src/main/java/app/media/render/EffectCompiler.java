package app.media.render;

import android.graphics.Color;

import app.effects.loader.EffectManager;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.media.BlendingSegment;
import app.media.Cut;
import app.media.CutSegment;
import app.media.LayerEffectSegment;
import app.media.MediaTitle;
import app.media.Segment;
import app.media.SegmentItemTransition;
import app.media.TimeSegment;
import app.media.TimedEffect;
import glfx.param.ColorParam;
import glfx.param.Effect;
import glfx.param.GlfxParam;
import glfx.param.TextureParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Turns one time segment into the render objects that draw it. A cut draws its texture through
 * its effects in turn (stabilizer first, then the cut's and the segment's effects, the private
 * Default effect when it has none), each effect taking the previous one's output; a title cut
 * draws its glyphs through the title's own effect, over its background child; a blending,
 * layer effect or transition draws its effect over its children's outputs (u_texture0, 1, ...).
 * Items that are children of another item are drawn only through it; the rest are returned in
 * the segment's order, later ones on top.
 */
public class EffectCompiler {

    public final boolean adrEnabled;
    public int width;
    public int height;

    public EffectCompiler(boolean adrEnabled) {
        this.adrEnabled = adrEnabled;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<GLRenderObj> compile(TimeSegment segment, CutLoader cutLoader, GLRenderThread renderThread) {
        List<GLRenderObj> result = new ArrayList<>();
        if (segment == null) {
            return result;
        }
        Set<Segment> nested = Collections.newSetFromMap(new IdentityHashMap<Segment, Boolean>());
        for (Segment item : segment.getChildren()) {
            nested.addAll(childrenOf(item));
        }
        for (Segment item : segment.getChildren()) {
            if (!nested.contains(item)) {
                GLRenderObj obj = compileItem(item, segment, cutLoader, renderThread);
                if (obj != null) {
                    result.add(obj);
                }
            }
        }
        return result;
    }

    public static List<Segment> childrenOf(Segment item) {
        List<Segment> children = null;
        if (item instanceof CutSegment) {
            children = ((CutSegment) item).getChildren();
        } else if (item instanceof BlendingSegment) {
            children = ((BlendingSegment) item).getChildren();
        } else if (item instanceof LayerEffectSegment) {
            children = ((LayerEffectSegment) item).getChildren();
        } else if (item instanceof SegmentItemTransition) {
            children = ((SegmentItemTransition) item).getItems();
        }
        return (children == null) ? Collections.<Segment>emptyList() : children;
    }

    public final GLRenderObj compileItem(Segment item, TimeSegment segment, CutLoader cutLoader, GLRenderThread renderThread) {
        if (item instanceof CutSegment) {
            CutSegment cutSegment = (CutSegment) item;
            Cut cut = cutSegment.getCut();
            if (cut.getMedia() instanceof MediaTitle) {
                GLRenderObj title = compileTitle((MediaTitle) cut.getMedia(), segment, renderThread);
                // The title's background child (the layers under it) draws first; the glyphs draw
                // into its target after it.
                for (Segment child : cutSegment.getChildren()) {
                    GLRenderObj background = compileItem(child, segment, cutLoader, renderThread);
                    if (background != null) {
                        background.addSingleFbRenderObj(title);
                        return background;
                    }
                }
                return title;
            }
            List<Effect> chain = new ArrayList<>();
            if (cut.getStabilizer() != null) {
                chain.add(cut.getStabilizer());
            }
            addVisualEffects(chain, cut.getEffects());
            addVisualEffects(chain, cutSegment.getEffects());
            if (chain.isEmpty()) {
                chain.add(EffectManager.getEffect("private_", "Default"));
            }
            GLRenderObj obj = null;
            for (Effect effect : chain) {
                GLRenderObj next = create(renderThread, effect, segment);
                if (obj == null) {
                    next.addMediaHandler(cutLoader.getOesHandler(cut));
                    next.setOesInput(!next.getMediaHandlers(true, false).isEmpty());
                    addChildren(next, cutSegment.getChildren(), 1, segment, cutLoader, renderThread);
                } else {
                    obj.setTexName("u_texture0");
                    next.addSubRenderObj(obj);
                }
                obj = next;
            }
            return obj;
        }
        Effect effect = null;
        if (item instanceof BlendingSegment) {
            effect = ((BlendingSegment) item).getVisualEffect();
        } else if (item instanceof LayerEffectSegment) {
            effect = ((LayerEffectSegment) item).getVisualEffect();
        } else if (item instanceof SegmentItemTransition) {
            effect = ((SegmentItemTransition) item).getBlendMode();
        }
        List<Segment> children = childrenOf(item);
        if (effect == null) {
            // Without an effect the item shows only its topmost child.
            for (int i = children.size() - 1; i >= 0; i--) {
                GLRenderObj obj = compileItem(children.get(i), segment, cutLoader, renderThread);
                if (obj != null) {
                    return obj;
                }
            }
            return null;
        }
        GLRenderObj obj = create(renderThread, effect, segment);
        addChildren(obj, children, 0, segment, cutLoader, renderThread);
        return obj;
    }

    /**
     * A title is laid out at the output size and drawn by its own effect: one quad and one
     * textColorN and textureN parameter a glyph and pass, placed before each frame by an OverlayDrawer.
     */
    public final GLRenderObj compileTitle(MediaTitle title, TimeSegment segment, GLRenderThread renderThread) {
        title.layoutTitle(width, height);
        if (title.getGlyphCount() == 0) {
            return null;
        }
        GLRenderObj obj = create(renderThread, title.getEffect(), segment);
        boolean dualPass = title.hasShadow();
        int quads = (dualPass ? 2 : 1) * (title.getMaxPathLength() > 1 ? 2 : 1) * title.getGlyphCount();
        MediaTitle.ColorStyle face = title.getFaceColor();
        for (int i = 0; i < quads; i++) {
            ColorParam color = new ColorParam(Color.alpha(face.color1), Color.red(face.color1),
                    Color.green(face.color1), Color.blue(face.color1));
            color.setName("textColor" + i);
            title.getEffect().addParameter(color);
            // Quad i samples its glyph's bitmap (the shadow's in the shadow passes) as u_texture0.
            TextureParam glyph = new TextureParam(title.getCharBitmapOrShadow(i % title.getGlyphCount(), dualPass && i < quads / 2));
            glyph.setStorage(GlfxParam.GlslType.UNIFORM);
            glyph.setLabel("u_texture0");
            glyph.setName("texture" + i);
            title.getEffect().addParameter(glyph);
        }
        // A backend shared with the title's object in a neighbouring segment has its quads already.
        while (obj.getShapeModifier().shapeCount() < quads) {
            obj.getShapeModifier().addShape(new Plane());
        }
        obj.setCallback(new OverlayDrawer(title, dualPass));
        return obj;
    }

    public final void addChildren(GLRenderObj parent, List<Segment> children, int firstInput, TimeSegment segment,
                                  CutLoader cutLoader, GLRenderThread renderThread) {
        int input = firstInput;
        for (Segment child : children) {
            GLRenderObj obj = compileItem(child, segment, cutLoader, renderThread);
            if (obj != null) {
                obj.setTexName("u_texture" + input++);
                parent.addSubRenderObj(obj);
            }
        }
    }

    public static void addVisualEffects(List<Effect> chain, List<TimedEffect> effects) {
        if (effects != null) {
            for (TimedEffect effect : effects) {
                if (effect != null && effect.getVisualEffect() != null) {
                    chain.add(effect.getVisualEffect());
                }
            }
        }
    }

    public static GLRenderObj create(GLRenderThread renderThread, Effect effect, TimeSegment segment) {
        GLRenderObj obj = renderThread.getResourceManager().createObj(effect);
        obj.setStartTime(segment.getStartTime());
        obj.setEndTime(segment.getEndTime());
        return obj;
    }
}
