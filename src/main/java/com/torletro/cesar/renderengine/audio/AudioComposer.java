/*
 * Walks a segment's items and, for each cut whose media is MediaAudio, records a gain weight keyed
 * by that cut object. The result is null when the segment or its item list is null, and empty when
 * no audio cuts are found.
 */
package com.torletro.cesar.renderengine.audio;

import android.util.Log;

import app.media.Cut;
import com.torletro.cesar.movie.MediaAudio;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.movie.SegmentCut;
import com.torletro.cesar.movie.SegmentItem;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AudioComposer
{
	private static final String TAG = "AudioComposer";
	private static final boolean DEBUG_LOG = false;
	
	private AudioComposer() {}
	
	private static void debugLog(String msg) {
		if (DEBUG_LOG)
			Log.d(TAG, msg);
	}

	/**
	 * Builds a map from each audio cut of a segment to its gain weight.
	 * 
	 * @param mSegment
	 */
	public static Map<Cut, Double> compileAudioRendererMap(Segment mSegment, long mSegmentEnd) {
		double gainWeight=1.0;
		Map<Cut, Double> mAudioCutSegmentMap = null;
		List<SegmentItem> mt;
		if (mSegment == null) {
			Log.e(TAG, "getAudioRendererObjList: null segment");
		} else if ((mt = mSegment.getItemList()) == null) {
			Log.e(TAG, "getAudioRendererObjList: null segmentItemList");
		} else {
			// IdentityHashMap keys by reference, so distinct Cut objects that compare equal stay
			// separate entries, while the same cut seen twice keeps the later weight.
			mAudioCutSegmentMap = new IdentityHashMap<Cut, Double>();

			for (SegmentItem segmentItem : mt) {
				if (segmentItem instanceof SegmentCut) {
					SegmentCut sc = (SegmentCut) segmentItem;
					Cut cutObj = sc.getCut();

					// Audio cut
					if (!(cutObj.getMedia() instanceof MediaAudio)) {
						Log.e(TAG, "getAudioRendererObjList: cut.media is not MediaAudio... " + cutObj);
						continue;
					}
					
					// The weight is reset for each cut. The cut's own first effect is multiplied
					// in only when the segment cut also has an effect: for example, 0.5 and 0.8
					// give 0.4, while an effect on the cut alone leaves 1.0.
					gainWeight=1.0;
					if (sc.getEffectList()!=null && sc.getEffectList().size()>0 ){
						gainWeight = sc.getEffectList().get(0).getAudioEffect().getGainWeight();
						if (cutObj.getEffectList()!=null && cutObj.getEffectList().size()>0 ) {
							gainWeight = gainWeight *  cutObj.getEffectList().get(0).getAudioEffect().getGainWeight();
						}
					} 
					mAudioCutSegmentMap.put(cutObj, Double.valueOf(gainWeight));
					
					debugLog("SegmentCut: weight:"+gainWeight+" cut:"+cutObj);
				}
			}
		}
		return mAudioCutSegmentMap;
	}	
}
