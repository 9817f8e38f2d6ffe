/*
 * Cuts a timeline into contiguous time segments and fills each segment with items describing what
 * plays there. Boundaries fall at every cut start and end and at both ends of every transition
 * that has an effect. buildAllSegments gives every stream the same end time, and buildSegments
 * walks each stream's groups in order, adding cut, transition and layer-effect items per layer.
 * Each group is then stacked on the previous one through blending items. Blending items built
 * without an effect are settled later by enableFormerBlending, and once all segments exist
 * resolveCutLinks links video and audio cuts to matching cuts of the preceding segment.
 */
package app.media;

import android.util.Log;

import app.effects.loader.EffectManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Splits media streams into time segments and builds the segment items
 * (cuts, transitions, layer effects and blendings) of each segment.
 */
public class SegmentBuilder {

    /**
     * Tag used when a duplicate virtual cut is logged as an error.
     */
    public final static String logTag = SegmentBuilder.class.getName();

    public static void logFormatted(String fmt, Object ... args) {
    }
    public static void logMessage(String msg) {
    }

    public static void checkSegments(List<List<TimeSegment>> segments) {
    }

    /**
     * Builds one segment list per stream, all ending at the largest cut end found across every
     * stream, so the lists cover the same span. Example: streams whose cuts end at 8000 and 12000
     * both get segments up to 12000. Output order matches input order.
     */
    public static List<List<TimeSegment>> buildAllSegments(List<MediaStream> mediaStreams) {
        long maxEndTime = 0l;
        for (MediaStream mediaStream : mediaStreams)
            maxEndTime = Math.max(maxEndTime, findMaxEndTime(mediaStream));
        // When no cut ends after 0 (no streams, no cuts, or only cuts ending at 0), the fixed end
        // 100000 is used so each list still gets a nonempty segment.
        if (maxEndTime == 0l)
            maxEndTime = 100000l;
        List<List<TimeSegment>> ret = new ArrayList<List<TimeSegment>>();
        for (MediaStream mediaStream : mediaStreams) {
            ret.add(buildSegments(mediaStream, maxEndTime));
        }

        checkSegments(ret);

        return ret;
    }

    /**
     * Returns the latest timeline end of any non-null cut on either track of the stream's layers.
     * Transitions and effects are not considered, and a null stream or one without cuts yields 0.
     */
    public static long findMaxEndTime(MediaStream mediaStream) {
        long ret = 0l;
        if (mediaStream == null) return ret;
        for (Group group : mediaStream.getGroups()) {
            if (group == null) continue;
            Layer layer = group.getLayer();
            if (layer == null) continue;
            if (layer.getTrack1() != null) {
                for (Cut cut : layer.getTrack1().getCuts()) {
                    if (cut == null) continue;
                    ret = Math.max(ret, cut.getTimelineEnd());
                }
            }
            if (layer.getTrack2() != null) {
                for (Cut cut : layer.getTrack2().getCuts()) {
                    if (cut == null) continue;
                    ret = Math.max(ret, cut.getTimelineEnd());
                }
            }
        }
        return ret;
    }

    /**
     * Builds the segment list for one stream over [0, endTime). For each pair of neighbouring
     * boundaries a TimeSegment is filled group by group, and at the end cuts of successive
     * segments are linked by resolveCutLinks. A null stream gives a single segment with no items
     * spanning the whole range.
     */
    public static List<TimeSegment> buildSegments(MediaStream mediaStream, long endTime) {
        logFormatted("parse(), mediaStream %s, endTime %d", mediaStream, endTime);

        List<TimeSegment> ret = new ArrayList<TimeSegment>();
        if (mediaStream == null) {
            ret.add(new TimeSegment(0l, endTime));
            return ret;
        }

        // The TreeSet drops duplicate boundaries and iterates in ascending order. Example: cuts
        // 0–5000 and 3000–8000, a transition with an effect at 4000–6000, and endTime 10000 give
        // {0, 3000, 4000, 5000, 6000, 8000, 10000}, hence six segments from 0–3000 to 8000–10000.
        SortedSet<Long> time = new TreeSet<Long>();
        time.add(0l);
        time.add(endTime);
        for (Group group : mediaStream.getGroups()) {
            if (group == null) continue;
            Layer layer = group.getLayer();
            if (layer == null) continue;
            if (layer.getTrack1() != null) {
                for (Cut cut : layer.getTrack1().getCuts()) {
                    if (cut == null) continue;
                    addCutTimes(time, cut);
                }
            }
            if (layer.getTrack2() != null) {
                for (Cut cut : layer.getTrack2().getCuts()) {
                    if (cut == null) continue;
                    addCutTimes(time, cut);
                }
            }
            if (layer.getTransitions() != null) {
                for (Transition transition : layer.getTransitions()) {
                    if (transition == null) continue;
                    addTransitionTimes(time, transition);
                }
            }
        }
        // -1 marks that no boundary has been read yet. The first boundary only sets start, and
        // each later one closes the segment [start, end) before becoming the next start.
        long start = -1l;
        for (Long end : time) {
            if (start == -1l) {
                start = end;
            } else {
                // parse from @param start to @param end
                TimeSegment timeSegment = new TimeSegment(start, end);
                // Items for this segment are appended to the segment's children list fetched just
                // below.
                ret.add(timeSegment);
                List<Segment> segmentItemList = timeSegment.getChildren();
                // Maps each group that produced an item in this segment to its topmost item, keyed
                // by identity, so the next group can blend over it.
                Map<Group, Segment> groupRepresentation = new IdentityHashMap<Group, Segment>();
                logFormatted("parse(), new segment from (%d ~ %d)", start, end);
                // Last group that produced an item. Groups with nothing in this segment are
                // skipped, so blending reaches across them.
                Group prevGroup = null;
                // Groups are visited in stream order, and each later group is stacked above the
                // one before it.
                for (Group group : mediaStream.getGroups()) {
                    if (group == null) continue;
                    logFormatted("parse group %s", group);
                    Layer layer = group.getLayer();
                    // Records which cuts and which transitions fall under each layer effect in
                    // this segment; both maps are rebuilt for every group.
                    Map<TimedEffect, List<Cut>> layerEffectParticipants = new IdentityHashMap<TimedEffect, List<Cut>>();
                    Map<TimedEffect, List<Transition>> transitionEffectParticipants = new IdentityHashMap<TimedEffect, List<Transition>>();
                    // Topmost item of this group so far. Each cut, transition, layer effect or
                    // blending item added later replaces it, so the order of the blocks below
                    // decides what the group exposes.
                    Segment representation = null;
                    if (layer != null) {
                        // Both tracks are scanned, so the last matching cut of track 2, if any,
                        // ends up as the representation before transitions and effects.
                        for (Track track : new Track[] {layer.getTrack1(), layer.getTrack2()}) {
                            if (track == null) continue;
                            // find cuts in layer
                            for (Cut cut : track.getCuts()) {
                                if (cut == null) continue;
                                // overlaps is half-open, so a cut that ends exactly at start or
                                // begins exactly at end is left out of this segment.
                                if (overlaps(start, end, cut.getTimelineStart(), cut.getTimelineEnd())) {
                                    logFormatted("parse cut %s", cut);
                                    // if cut matches then find all layer effects containing cut and add cut to layerEffectParticipants
                                    if (layer.getEffects() != null) {
                                        for (TimedEffect effect : layer.getEffects()) {
                                            if (effect == null) continue;
                                            if (overlaps(start, end, effect.getStartTime(), effect.getEndTime())) {
                                                addCutToMap(layerEffectParticipants, effect, cut);
                                            }
                                        }
                                    }
                                    // add cut to segment if cut matches
                                    representation = addCutItem(segmentItemList, start, end, cut, null);
                                }
                            }
                        }
                        // find all transitions matching with start/end await
                        if (layer.getTransitions() != null) {
                            for (Transition transition : layer.getTransitions()) {
                                if (transition == null) continue;
                                if (!overlaps(start, end, transition.getStartTime(), transition.getEndTime()))
                                    continue;
                                // For each transition matching, find all existing cuts, including virtual cuts
                                List<Segment> transitionSegmentItems = new ArrayList<Segment>();
                                // Each cut of the transition needs an item in this segment to take
                                // part. The search runs over every item already in the segment,
                                // including those of earlier groups.
                                for (Cut cut : transition.getCuts()) {
                                    if (cut == null) continue;

                                    // Cleared once any existing item already shows this cut, so no
                                    // virtual cut is created for it.
                                    boolean isAdd = true;
                                    // if there exist a cut in segment
                                    for (Segment segmentItem : segmentItemList) {
                                        if (segmentItem instanceof CutSegment) {
                                            CutSegment segmentItemCut = (CutSegment) segmentItem;
                                            if (segmentItemCut.getCut() == cut) {
                                                transitionSegmentItems.add(segmentItem);
                                            }

                                            if (segmentItemCut.getCut() == cut) {
                                                isAdd = false;
                                            }
                                        }
                                    }

                                    // No item for this cut in the segment yet: add a virtual cut frozen at the
                                    // cut's media start or end, depending on which half of the transition
                                    // the segment lies in.
                                    if (isAdd) {
                                        // Chooses the frozen frame by comparing the segment start
                                        // with the transition midpoint. Example: a transition at
                                        // 4000–6000 has midpoint 5000, so segment 4000–5000
                                        // freezes the cut's media start and segment 5000–6000 its
                                        // media end.
                                        long frameTime = start < (transition.getStartTime() + transition.getEndTime()) / 2l
                                                ? cut.getMediaStart() : cut.getMediaEnd();

                                        Cut virtualCut = createVirtualCut(cut, frameTime, start, end);
                                        // The virtual item covers exactly this segment and is also
                                        // appended to the segment so later lookups find it.
                                        CutSegment cutVirtual = new CutSegment(virtualCut, start, end, null);
                                        transitionSegmentItems.add(cutVirtual);

                                        addToSegmentItemList(segmentItemList, start, end, cutVirtual);
                                    }
                                }

                                Transition transitionNew = transition;
                                // A transition spanning several segments gets a fresh copy, with a
                                // copied effect and cut list, in every segment except the one it
                                // starts in. Each segment therefore keeps its own percentage range
                                // instead of overwriting the one set on the original.
                                if (transition.getStartTime()!=start) {
                                    transitionNew = new Transition();
                                    transitionNew.setStartTime(transition.getStartTime());
                                    transitionNew.setEndTime(transition.getEndTime());
                                    if (transition.getEffect() != null)
                                        transitionNew.setEffect(transition.getEffect().copy());
                                    transitionNew.setCuts(new ArrayList(transition.getCuts()));
                                }

                                logFormatted("parse transition %s", transitionNew);
                                // Places this segment inside the transition as fractions of its
                                // length. Example: transition 4000–6000 and segment 5000–6000 give
                                // st 1000, et 2000 and width 2000, so the range is 0.5 to 1.0.
                                float width = transitionNew.getEndTime() - transitionNew.getStartTime();
                                float st = start - transitionNew.getStartTime();
                                float et = end - transitionNew.getStartTime();
                                transitionNew.setPercentageRange(st / width, et / width);
                                // find all layer effects containing transitions and add transitions to transitionEffectParticipants
                                if (layer.getEffects() != null) {
                                    for (TimedEffect effect : layer.getEffects()) {
                                        if (effect == null) continue;
                                        if (overlaps(start, end, effect.getStartTime(), effect.getEndTime())) {
                                            addTransitionToMap(transitionEffectParticipants, effect, transitionNew);
                                        }
                                    }
                                }
                                // add transition to segment along with list of existing sectionItems
                                representation = addTransitionItem(segmentItemList, start, end, transitionNew, transitionSegmentItems);
                            }
                        }
                        // find layer effects matching with start/end await
                        if (layer.getEffects() != null) {
                            for (TimedEffect effect : layer.getEffects()) {
                                if (effect == null) continue;
                                if (overlaps(start, end, effect.getStartTime(), effect.getEndTime())) {
                                    logFormatted("parse layer effect %s", effect);
                                    List<Segment> layerSegmentItems = new ArrayList<Segment>();
                                    // find a list of existing sectionItems containing effect
                                    List<Transition> layerTransitions = transitionEffectParticipants.get(effect);
                                    if (layerTransitions != null && layerTransitions.size() > 0) {
                                        for (Transition transition : layerTransitions) {
                                            if (transition == null) continue;
                                            for (Segment segmentItem : segmentItemList) {
                                                if (segmentItem instanceof SegmentItemTransition) {
                                                    SegmentItemTransition segmentItemTransition = (SegmentItemTransition) segmentItem;
                                                    if (segmentItemTransition.getTransition() == transition) {
                                                        layerSegmentItems.add(segmentItemTransition);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        List<Cut> layerCuts = layerEffectParticipants.get(effect);
                                        if (layerCuts != null) {
                                            for (Cut cut : layerCuts) {
                                                if (cut == null) continue;
                                                for (Segment segmentItem : segmentItemList) {
                                                    if (segmentItem instanceof CutSegment) {
                                                        CutSegment segmentItemCut = (CutSegment) segmentItem;
                                                        if (segmentItemCut.getCut() == cut) {
                                                            layerSegmentItems.add(segmentItemCut);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // add effect to segment along with list of existing sectionItems
                                    representation = addLayerEffectItem(segmentItemList, start, end, effect, layerSegmentItems);
                                }
                            }
                        }
                    }
                    // Item exposed by the nearest lower group that produced one.
                    Segment prevItem = null;
                    if (prevGroup != null) {
                        prevItem = groupRepresentation.get(prevGroup);
                    }
                    BlendingSegment blendingItem = null;
                    // Set when this group's exposed item is a particle or title cut. The lower
                    // item then becomes that cut's child, and no blending item is built for this
                    // group.
                    boolean findNewBlender = false;
                    // find GROUP EFFECT (BLENDER) in a segment
                    if (group.getEffects() != null) {
                        // We cannot assume that only one group blender can
                        // exist at the same time, so check for all blenders and create
                        // blending items for all of them:
                        for (TimedEffect blender : group.getEffects()) {
                            logFormatted("parse GroupBlendingEffect, effect %s", blender);
                            if (blender == null) continue;
                            // Every overlapping blender of the group is tried in list order.
                            if (overlaps(start, end, blender.getStartTime(), blender.getEndTime())) {
                                logFormatted("parse GroupBlendingEffect, for prev group %s and curr group %s", prevGroup, group);
                                List<Segment> blendingSegmentItems = new ArrayList<Segment>();
                                // Blending happens only when some lower group produced an item in
                                // this segment.
                                if (prevItem != null) {
                                    // add item to blending
                                    if (representation != null) {
                                        if (representation instanceof CutSegment) {
                                            CutSegment segmentItemCut = ((CutSegment) representation);
                                            // Particle and title cuts act as their own blender
                                            // over the layers below, so they take the previous
                                            // item directly.
                                            if (segmentItemCut.getCut().getMedia() instanceof ParticleMedia) {
                                                logFormatted("parse GroupBlendingEffect, find particle for curr group %s", group);
                                                findNewBlender = true;
                                            }
                                            else if (segmentItemCut.getCut().getMedia() instanceof MediaTitle) {
                                                logFormatted("parse GroupBlendingEffect, find Title for curr group %s", group);
                                                findNewBlender = true;
                                            }
                                        }
                                    }
                                    if (!findNewBlender) {
                                        // first blending item present
                                        if (prevItem != null) {
                                            // The lower item is settled first, so an undecided
                                            // blending item under it gets its effect, or collapses
                                            // into a particle or title, before being wrapped.
                                            blendingSegmentItems.add(enableFormerBlending(segmentItemList, prevItem));
                                            logFormatted("  item1: %s", prevItem.toString());
                                        }
                                        // second blending item present
                                        if (representation != null) {
                                            blendingSegmentItems.add(representation);
                                            logFormatted("  item2: %s", representation.toString());
                                        }
                                        // if previous and current blending item present the new blending item
                                        if (blendingSegmentItems.size() == 2) {
                                            blendingItem = addBlendingItem(segmentItemList, start, end, blender, blendingSegmentItems);
                                            // The blender's item becomes the group's top item, so
                                            // the next group blends over the whole stack built so
                                            // far.
                                            representation = blendingItem;
                                        }
                                    }
                                    else {
                                        logFormatted("parse GroupBlendingEffect, attach %s to particle/title %s as background", prevItem, representation);
                                        ((CutSegment) representation).addChild(enableFormerBlending(segmentItemList, prevItem));
                                        // Stops after the first attach, so the lower item is
                                        // attached to only one particle or title even if several
                                        // blenders overlap this segment.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Without a group blender, blend with the previous group using a blending item
                    // whose effect is decided later by enableFormerBlending.
                    if (blendingItem == null && prevGroup != null && !findNewBlender) {
                        logFormatted("parse GroupBlendingEffect (NULL), for prev group %s and curr group %s", prevGroup, group);
                        List<Segment> blendingSegmentItems = new ArrayList<Segment>();
                        if (prevItem != null) {
                            blendingSegmentItems.add(prevItem);
                            logFormatted("  item1: %s", prevItem.toString());
                        }
                        if (representation != null) {
                            blendingSegmentItems.add(representation);
                            logFormatted("  item2: %s", representation.toString());
                        }
                        // The effect stays null here. It is set when a later group's blender, or
                        // the end of this segment's groups, passes this item through
                        // enableFormerBlending.
                        if (blendingSegmentItems.size() == 2) {
                            // representation now points at the undecided blending item, which is
                            // what the next group receives as prevItem.
                            representation = addBlendingItem(segmentItemList, start, end, null, blendingSegmentItems);
                        }
                    }
                    // Only groups that produced an item become the next group's base. A group with
                    // none leaves prevGroup unchanged.
                    if (representation != null) {
                        groupRepresentation.put(group, representation);
                        logFormatted("parse group %s, done with representation %s", group, representation);
                        prevGroup = group;
                    } else {
                        logFormatted("parse group %s, ignored with null representation", group);
                    }
                }
                // The topmost group's item is resolved as a blender resolves the item under it.
                enableFormerBlending(segmentItemList, groupRepresentation.get(prevGroup));
                // The closing boundary becomes the next start, so the segments tile the range
                // without gaps.
                start = end;
            }
        }
        // find all Cuts in list which next variable is null
        resolveCutLinks(ret);
        logFormatted("parse(), mediaStream %s, endTime %d, done", mediaStream, endTime);
        return ret;
    }

    /**
     * Resolves a blending item whose effect is still undecided: a particle or title on top
     * takes the lower item as its child and replaces the blending item, otherwise the
     * default blending effect is set.
     */
    public static Segment enableFormerBlending(List<Segment> segmentItemList, Segment item) {

        // Holds the top cut while its media is a particle, and is cleared for any other kind of
        // top item.
        CutSegment cutSegmentItem = null;

        // A null item, as when no group produced anything in a segment, passes straight through.
        if (item == null) {
            return null;
        }

        logFormatted("parseAndEnableFormerBlending(), check Segment %s", item.toString());

        if (item instanceof BlendingSegment) {
            BlendingSegment blending = (BlendingSegment) item;

            // Only blending items still without an effect are settled. Items that already have an
            // effect, and all other item types, are returned unchanged.
            if (blending.getVisualEffect() == null) {

                // the second child is the top item
                Segment segmentItem = blending.getChildren().get(1);

                CutSegment titleSegmentItem = null;

                if (segmentItem != null) {

                    // Particle media keeps cutSegmentItem set, and title media moves it into
                    // titleSegmentItem. Any other top item clears both, which leads to normal
                    // blending.
                    if (segmentItem instanceof CutSegment) {
                        cutSegmentItem = (CutSegment) segmentItem;

                        if (cutSegmentItem.getCut().getMedia() instanceof ParticleMedia) {
                            titleSegmentItem = null;
                        }
                        else if (cutSegmentItem.getCut().getMedia() instanceof MediaTitle) {
                            titleSegmentItem = cutSegmentItem;
                            cutSegmentItem = null;
                        }
                        else {
                            cutSegmentItem = null;
                        }
                    }
                }

                // particles and titles take the lower item directly as their child
                if (cutSegmentItem != null) {

                    logFormatted("parseAndEnableFormerBlending(), found particle %s", cutSegmentItem.toString());

                    Segment blendingChild = blending.getChildren().get(0);

                    // The lower child is settled recursively, so a chain of undecided blending
                    // items is handled from top to bottom in one call.
                    blendingChild = enableFormerBlending(segmentItemList, blendingChild);

                    cutSegmentItem.addChild(blendingChild);

                    // The blending item is removed from the segment and the particle cut is
                    // returned in its place. Callers must use the returned item, not the one they
                    // passed in.
                    segmentItemList.remove(item);

                    return cutSegmentItem;
                }
                else if (titleSegmentItem != null) {

                    logFormatted("parseAndEnableFormerBlending(), found title %s", titleSegmentItem.toString());

                    Segment blendingChild = blending.getChildren().get(0);

                    blendingChild = enableFormerBlending(segmentItemList, blendingChild);

                    titleSegmentItem.addChild(blendingChild);

                    // As with particles, the title cut replaces the blending item in the segment
                    // and is returned to the caller.
                    segmentItemList.remove(item);

                    return titleSegmentItem;
                }
                else {
                    logFormatted("parseAndEnableFormerBlending(), enable Segment %s as normal blending", blending.toString());

                    // An undecided blending with an ordinary top item gets the effect registered
                    // as BlendingTransition.
                    blending.setVisualEffect(EffectManager.getEffect("private_", "BlendingTransition"));

                    Segment blendingChild = blending.getChildren().get(0);

                    blendingChild = enableFormerBlending(segmentItemList, blendingChild);

                    // The settled child may be a different object (a particle or title that
                    // replaced a blending item), so it is written back into slot 0.
                    blending.getChildren().set(0, blendingChild);
                }
            }
        }

        return item;
    }

    /**
     * For each segment after the first, links every video or audio cut whose next is unset to a
     * matching cut of the preceding segment found by findPreviousCut. A virtual cut is linked
     * through its source cut. The first list entry is read unconditionally, so the list needs at
     * least one segment. Example: cuts of the same video at 0–5000 and 5000–9000 lie in
     * neighbouring segments, and the second cut's next becomes the first.
     */
    public static void resolveCutLinks(List<TimeSegment> computedTimeSegments) {
        TimeSegment prevSegment = computedTimeSegments.get(0);
        Set<Cut> prevCutSet = new HashSet<Cut>();
        Set<Cut> currCutSet = new HashSet<Cut>();
        for (int i = 1; i < computedTimeSegments.size(); ++i) {
            final TimeSegment currSegment = computedTimeSegments.get(i);
            // The first pass records the cuts present in the current segment, with virtual ones
            // replaced by their source, so none of them is chosen as a link target.
            for (Segment item : currSegment.getChildren()) {
                if (item instanceof CutSegment) {
                    Cut cut = ((CutSegment) item).getCut();
                    Media media = cut.getMedia();
                    if (media instanceof VideoMedia || media instanceof AudioMedia) {
                        if (cut instanceof VirtualCut) {
                            cut = cut.getPrevious();
                            prevCutSet.add(cut);
                        } else {
                            prevCutSet.add(cut);
                        }
                    }
                }
            }
            for (Segment item : currSegment.getChildren()) {
                if (item instanceof CutSegment) {
                    Cut cut = ((CutSegment) item).getCut();
                    Media media = cut.getMedia();
                    if (media instanceof VideoMedia || media instanceof AudioMedia) {
                        if (cut instanceof VirtualCut) {
                            Cut cutPrevious = cut.getPrevious();
                            // The source of a virtual cut is linked only if its next is still
                            // unset; a source already linked in an earlier segment is left alone.
                            if (cutPrevious.getNext() == null) {
                                Cut prev = findPreviousCut(prevSegment, cutPrevious);
                                // currCutSet keeps two cuts of the same segment from linking to
                                // the same target.
                                if (prev != null && !prevCutSet.contains(prev) && !currCutSet.contains(prev)) {
                                    cutPrevious.setNext(prev);
                                    currCutSet.add(prev);
                                }
                            }
                        } else {
                            if (cut.getNext() == null) {
                                Cut prevCut = findPreviousCut(prevSegment, cut);
                                if (prevCut != null && !prevCutSet.contains(prevCut) && !currCutSet.contains(prevCut)) {
                                    cut.setNext(prevCut);
                                    currCutSet.add(prevCut);
                                }
                            }
                        }
                    }
                }
            }
            // Both sets apply to one segment only.
            prevCutSet.clear();
            currCutSet.clear();
            prevSegment = currSegment;
        }
    }

    /**
     * Scans the previous segment for a non-virtual cut other than curr, of the same kind per
     * isSameCutType, that ends at or before curr starts. If that cut already has a next, that next
     * is returned instead of the cut itself. The first match in item order wins, and a null
     * segment or no match gives null. Example: curr starts at 5000, and a same-path cut ending at
     * 5000 with no next is returned itself.
     */
    public static Cut findPreviousCut(TimeSegment prevSegment, Cut curr) {
        if (prevSegment == null) return null;
        for (Segment item : prevSegment.getChildren()) {
            if (item instanceof CutSegment) {
                Cut cut = ((CutSegment) item).getCut();
                if (!(cut instanceof VirtualCut)) {
                    if (cut != curr) {
                        // Equality counts as a match: a cut ending at 5000 precedes one starting
                        // at 5000.
                        if (isSameCutType(curr, cut) && curr.getTimelineStart() >= cut.getTimelineEnd()) {
                            Cut prev = cut.getNext();
                            if (prev != null) return prev;
                            return  cut;
                        }
                    }
                }
            }
        }
        return null;
    }

    // Video cuts match on path and stabilizer, audio cuts on path only
    public static boolean isSameCutType(Cut cut1, Cut cut2) {
        Media media1 = cut1.getMedia();
        Media media2 = cut2.getMedia();
        // The path comparison ignores case, and the stabilizer must be the same object.
        // Media other than video or audio never matches.
        if (media1 instanceof VideoMedia) {
            if (!(media2 instanceof VideoMedia)) {
                return false;
            }
            // check stabilizer
            return media1.getPath().equalsIgnoreCase(media2.getPath()) &&
                    (cut1.getStabilizer() == cut2.getStabilizer());
        } else if (media1 instanceof AudioMedia) {
            if (!(media2 instanceof AudioMedia)) {
                return false;
            }
            return media1.getPath().equalsIgnoreCase(media2.getPath());
        }
        else {
            return false;
        }
    }

    /**
     * Collects the cuts of all cut items across segments, virtual ones included, in order of first
     * appearance. Duplicates are dropped by equals through List.contains.
     */
    public static List<Cut> collectCutItems(List<TimeSegment> computedTimeSegments) {
        List<Cut> ret = new ArrayList<Cut>();
        for (TimeSegment timeSegment : computedTimeSegments) {
            for (Segment item : timeSegment.getChildren()) {
                if (item instanceof CutSegment) {
                    Cut cut = ((CutSegment) item).getCut();
                    if (cut != null) {
                        if (!ret.contains(cut)) {
                            ret.add(cut);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Collects the distinct virtual cuts across all segments in order of first appearance. A
     * virtual cut met twice is logged as an error and kept once.
     */
    public static List<VirtualCut> collectVirtualCuts(List<TimeSegment> computedTimeSegments) {
        List<VirtualCut> ret = new ArrayList<VirtualCut>();
        for (TimeSegment timeSegment : computedTimeSegments) {
            for (Segment item : timeSegment.getChildren()) {
                if (item instanceof CutSegment) {
                    CutSegment cutSegmentItem = (CutSegment) item;
                    if (cutSegmentItem.getCut() instanceof VirtualCut) {
                        VirtualCut virtualCut = (VirtualCut) cutSegmentItem.getCut();
                        if (ret.contains(virtualCut)) {
                            Log.e(logTag, "getAllCutVirtual: it exists duplicate CutVirtual.. " + virtualCut);
                        } else {
                            ret.add(virtualCut);
                        }
                    }
                }
            }
        }

        return  ret;
    }

    /**
     * Creates a virtual cut showing the frame at {@code frameTime} of {@code copyFromCut}
     * between {@code currStartTime} and {@code currEndTime}.
     *
     * @param copyFromCut from that cut metadata will be extracted
     */
    public static Cut createVirtualCut(Cut copyFromCut, long frameTime, long currStartTime, long currEndTime) {

        logMessage("createVirtualCut: " + currStartTime + "-" + currEndTime + " frameTimeUs:" + frameTime + " " + copyFromCut);

        // The virtual cut copies the source's media, media range and display flags but takes the
        // segment's timeline range, so it fills only this segment.
        VirtualCut ret = new VirtualCut();

        ret.setMedia(copyFromCut.getMedia());
        ret.setTimelineStart(currStartTime);
        ret.setTimelineEnd(currEndTime);
        ret.setFrameTime(frameTime);
        ret.setMediaStart(copyFromCut.getMediaStart());
        ret.setMediaEnd(copyFromCut.getMediaEnd());
        ret.setFrozen(copyFromCut.isFrozen());
        ret.setFlipped(copyFromCut.isFlipped());
        // previous points back to the source cut, and resolveCutLinks follows it when linking
        // virtual cuts.
        ret.setPrevious(copyFromCut);
        ret.setMuted(copyFromCut.isMuted());
        ret.setKenBurnsOption(copyFromCut.getKenBurnsOption());
        ret.setHidden(copyFromCut.isHidden());
        ret.setRotation(copyFromCut.getRotation());

        // roi effect present:
        //   - if the frame time is the cut's media start set both begin and end to begin
        //   - if the frame time is the cut's media end set both begin and end to end

        Cut.RoiEffect roiEffect = copyFromCut.getRoiEffect();

        if (roiEffect != null) {

            // A frame time that matches neither end keeps the source's ROI effect object as it is.
            if (frameTime == copyFromCut.getMediaStart()) {
                roiEffect = new Cut.RoiEffect(roiEffect.getBegin(), roiEffect.getBegin());
            }
            else if (frameTime == copyFromCut.getMediaEnd()) {
                roiEffect = new Cut.RoiEffect(roiEffect.getEnd(), roiEffect.getEnd());
            }
        }

        ret.setRoiEffect(roiEffect);

        // The virtual cut is also registered as a child of its source.
        copyFromCut.addChild(ret);
        if (copyFromCut.getEffects() != null) {
            List<TimedEffect> effectsCopy = new ArrayList<TimedEffect>();
            // Every source effect is copied with its times moved to the segment range, so it spans
            // the whole virtual cut. A source effect without a visual effect gives a copy without
            // one.
            for (TimedEffect effect : copyFromCut.getEffects()) {
                TimedEffect copy = new TimedEffect();
                if (effect.getVisualEffect() != null)
                    copy.setVisualEffect(effect.getVisualEffect().copy());
                copy.setStartTime(currStartTime);
                copy.setEndTime(currEndTime);
                effectsCopy.add(copy);
            }
            ret.setEffects(effectsCopy);
        }
        return ret;
    }

    /**
     * Appends the item unchanged; the start and end times are not stored.
     */
    public static void addToSegmentItemList(List<Segment> segmentItemList, long startTime, long endTime, CutSegment segmentItem) {
        segmentItemList.add(segmentItem);
        logMessage("addToSegmentItemList: " + segmentItem);
    }

    /**
     * Wraps the transition and the cut items it spans in one item, appends it to the segment and
     * returns it, so the caller can use it as the group's top item.
     */
    public static SegmentItemTransition addTransitionItem(List<Segment> segmentItemList, long startTime, long endTime, Transition transition, List<Segment> segmentItems) {
        SegmentItemTransition ret = new SegmentItemTransition(transition, segmentItems);
        segmentItemList.add(ret);
        logMessage("addToSegmentItemList: " + ret);
        return ret;
    }

    /**
     * A null timedEffect marks the blending as undecided until enableFormerBlending settles it.
     */
    public static BlendingSegment addBlendingItem(List<Segment> segmentItemList, long startTime, long endTime, TimedEffect timedEffect, List<Segment> segmentItems) {
        BlendingSegment ret = new BlendingSegment(timedEffect, segmentItems);
        segmentItemList.add(ret);
        logMessage("addToSegmentItemList: " + ret);
        return ret;
    }

    /**
     * buildSegments passes null for blendingEffects at its only call.
     */
    public static CutSegment addCutItem(List<Segment> segmentItemList, long startTime, long endTime, Cut cut, List<TimedEffect> blendingEffects) {
        CutSegment ret = new CutSegment(cut, startTime, endTime, blendingEffects);
        segmentItemList.add(ret);
        logMessage("addToSegmentItemList: " + ret);
        return ret;

    }

    /**
     * Appends a layer effect item wrapping the given items and returns it as the group's new top
     * item; an empty item list is passed through as is.
     */
    public static LayerEffectSegment addLayerEffectItem(List<Segment> segmentItemList, long startTime, long endTime, TimedEffect effect, List<Segment> segmentItems) {
        LayerEffectSegment ret = new LayerEffectSegment(effect, segmentItems);
        segmentItemList.add(ret);
        logMessage("addLayerEffectToSegmentItemList: " + ret);
        return ret;
    }

    /**
     * Adds the cut to the effect's list, creating the list on first use. A cut already listed (by
     * equals) is not added again. buildSegments passes an IdentityHashMap, so effects are told
     * apart by identity.
     */
    public static void addCutToMap(Map<TimedEffect, List<Cut>> layerEffectParticipants, TimedEffect effect, Cut cut) {
        List<Cut> cuts = layerEffectParticipants.get(effect);
        if (cuts == null) {
            cuts = new ArrayList<Cut>();
            layerEffectParticipants.put(effect, cuts);
        }
        if (!cuts.contains(cut))
            cuts.add(cut);
    }

    /**
     * Works like addCutToMap, but keeps the transitions that fall under each effect.
     */
    public static void addTransitionToMap(Map<TimedEffect, List<Transition>> layerEffectParticipants, TimedEffect effect, Transition transition) {
        List<Transition> transitions = layerEffectParticipants.get(effect);
        if (transitions == null) {
            transitions = new ArrayList<Transition>();
            layerEffectParticipants.put(effect, transitions);
        }
        if (!transitions.contains(transition))
            transitions.add(transition);
    }

    /**
     * Half-open test of whether [start1, end1) and [start2, end2) share any time. Example: (0,
     * 5000) against (5000, 8000) gives 0 < 8000 but 5000 > 5000 is false, so there is no overlap,
     * while (0, 5000) against (4999, 8000) overlaps.
     */
    public static boolean overlaps(long start1, long end1, long start2, long end2) {
        return start1 < end2 && end1 > start2;
    }

    /**
     * Adds the cut's timeline start and end as segment boundaries; equal times collapse in the
     * set.
     */
    public static void addCutTimes(SortedSet<Long> time, Cut cut) {
        logMessage("addTime: " + cut.getMedia().getClass().getSimpleName() + " " + cut.getTimelineStart());
        time.add(cut.getTimelineStart());
        logMessage("addTime: " + cut.getMedia().getClass().getSimpleName() + " " + cut.getTimelineEnd());
        time.add(cut.getTimelineEnd());
    }

    /**
     * A transition without an effect adds no boundaries, though it may still produce items in
     * segments it overlaps.
     */
    public static void addTransitionTimes(SortedSet<Long> time, Transition transition) {
        if (transition.getEffect() == null) return;
        if (!time.contains(transition.getStartTime())) {
            logMessage("addTime: " + transition.getStartTime() + " " + transition.getEffect().getName());
            time.add(transition.getStartTime());
        }
        if (!time.contains(transition.getEndTime())) {
            logMessage("addTime: " + transition.getEndTime() + " " + transition.getEffect().getName());
            time.add(transition.getEndTime());
        }
    }

}
