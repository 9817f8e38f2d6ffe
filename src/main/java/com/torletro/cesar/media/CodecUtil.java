package com.torletro.cesar.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class exposes useful multimedia codec internals.
 */
public final class CodecUtil {

	private static final String TAG = "CodecUtil";

	/**
	 * This list contains encoder that should not be used, or present in this list.
	 */
	private static final Set<String> ENCODER_BLACKLIST;
	static {
		// Entries are compared exactly, case included, against MediaCodecInfo.getName().
		Set<String> blacklist = new HashSet<String>(Arrays.asList(
			"OMX.google.h264.encoder"
			));
		ENCODER_BLACKLIST = Collections.unmodifiableSet(blacklist);
	}

	private CodecUtil() {
		// Utility class
	}

	/**
	 * Get a list of all encoders that support the specified mimetype.
	 * @param mimeType MIME type of the requested encoder(s).
	 * @return A list containing all matching encoders. Might be empty.
	 */
	public static List<MediaCodecInfo> getEncodersForType(String mimeType) {
		List<MediaCodecInfo> encoders = new ArrayList<MediaCodecInfo>();
		int count = MediaCodecList.getCodecCount();

		for (int i = 0; i < count; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			// We check for encoders only
			if (!codecInfo.isEncoder()) {
				continue;
			}
			// Skip encoders that are not OpenMAX (OMX)
			// and those that are specifically blacklisted
			String name = codecInfo.getName();
			// Any codec whose name lacks the "OMX." prefix is dropped, even if it supports the
			// type.
			if (!name.startsWith("OMX.") || ENCODER_BLACKLIST.contains(name)) {
				Log.v(TAG, "skipping '"+name+"'.");
				continue;
			}
			// Check if encoder supports requested MIME type
			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				// MIME types are compared ignoring case.
				if (!type.equalsIgnoreCase(mimeType)) {
					continue;
				}
				// If we get here, then the type is valid
				encoders.add(codecInfo);
				Log.v(TAG, "Got encoder: "+name);
				// Stops at the first match so a codec listing the same type twice is added once.
				break;
			}
		}
		return encoders;
	}
}
