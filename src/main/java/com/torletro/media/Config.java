/*
 * Static flags saying which codecs and engines are available, with AVC the only one enabled.
 */
package com.torletro.media;

import lib.annotation.NativeAccess;
import app.marker.DocumentedTypeMarkerThree;

@NativeAccess
@DocumentedTypeMarkerThree
public final class Config {
    /**
     * These flags are not final, so they can be changed at runtime.
     */
    public static boolean HAVE_AVC = true;
    public static boolean HAVE_MPEG4_VIDEO = false;
    public static boolean HAVE_MPEG2_VIDEO = false;
    public static boolean HAVE_DTS = false;
    public static boolean HAVE_DTS_INAPP_PURCHASE = false;
    public static boolean HAVE_MPEG_AUDIO_LAYER_2 = false;
    public static boolean HAVE_AC3 = false;
    public static boolean HAVE_AC3_INAPP_PURCHASE = false;
    public static boolean HAVE_EAC3 = false;
    public static boolean HAVE_EAC3_INAPP_PURCHASE = false;
    /**
     * Final boolean constants are inlined by the compiler into the code that reads them.
     */
    public static final boolean SUPPORT_CLDVD_ENGINE = false;
    public static final boolean SUPPORT_CLSTREAMING_ENGINE = false;
}
