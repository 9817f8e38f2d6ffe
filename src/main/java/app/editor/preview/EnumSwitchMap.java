/*
 * Builds lookup tables indexed by enum ordinal that turn TimelineSource.SourceType and
 * MovieController.PlayMode constants into consecutive case numbers starting at 1. Any ordinal not
 * assigned keeps the array default 0. Each assignment sits in its own try block that catches
 * NoSuchFieldError. If a named constant is missing from the enum at run time, only that entry
 * stays 0, and the class still finishes initialising. For example,
 * RENDER_MODE_MAP[MovieController.PlayMode.NORMAL.ordinal()] holds 11, and VIDEO_ONLY maps to 1.
 */
package app.editor.preview;

import app.timeline.source.TimelineSource;

// Ordinal lookup tables for switches over TimelineSource.SourceType and MovieController.PlayMode
public class EnumSwitchMap {

    /**
     * The array is sized from values().length, so every current ordinal is a valid index even if
     * the enum gains or reorders constants.
     */
    public static final int[] SOURCE_TYPE_MAP = new int[TimelineSource.SourceType.values().length];
    public static final int[] RENDER_MODE_MAP;

    static {
        try {
            SOURCE_TYPE_MAP[TimelineSource.SourceType.ROOM_LIBRARY.ordinal()] = 1;
        } catch (NoSuchFieldError error) {

        }
        try {
            SOURCE_TYPE_MAP[TimelineSource.SourceType.WHOLE_TIMELINE_ITEMS.ordinal()] = 2;
        } catch (NoSuchFieldError error) {

        }
        try {
            SOURCE_TYPE_MAP[TimelineSource.SourceType.TIMELINE_ITEM.ordinal()] = 3;
        } catch (NoSuchFieldError error) {

        }
        // Assigned only here, after the source-type entries, because the array is final and is
        // created inside the static block rather than at its declaration.
        RENDER_MODE_MAP = new int[MovieController.PlayMode.values().length];
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_ONLY.ordinal()] = 1;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP1_EFFECT.ordinal()] = 2;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP2_EFFECT.ordinal()] = 3;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP3_EFFECT.ordinal()] = 4;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP4_EFFECT.ordinal()] = 5;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP5_EFFECT.ordinal()] = 6;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP6_EFFECT.ordinal()] = 7;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP7_EFFECT.ordinal()] = 8;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP8_EFFECT.ordinal()] = 9;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.VIDEO_WITHOUT_PIP9_EFFECT.ordinal()] = 10;
        } catch (NoSuchFieldError error) {

        }
        try {
            RENDER_MODE_MAP[MovieController.PlayMode.NORMAL.ordinal()] = 11;
        } catch (NoSuchFieldError error) {

        }
    }
}
