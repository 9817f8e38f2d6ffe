/*
 * Reads a Track through a private Gson whose TrackClip adapter chains down to clip and effect
 * parsing. Three fix-ups then run in order: clearing Ken Burns regions when the flag is off,
 * defaulting the audio gain, and removing clips of zero duration.
 */
package app.effect.serial;

import app.effects.loader.EffectManager;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.Track;
import app.timeline.TrackClip;
import app.timeline.Transition;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Customized deserializer for Track object.
 */
public class TrackDeserializer implements JsonDeserializer<Track>
{
	public final Gson gson;

	public TrackDeserializer()
	{
		gson = new GsonBuilder()
			.registerTypeAdapter(TrackClip.class, new TimelineClipDeserializer())
			.create();
	}

	/**
	 * Acts only for track type 1 with enableKenBurns stored as false: each clip with the video
	 * flag loses a roi of type 1, while other roi types remain. The cast relies on every clip with
	 * the video flag being a Clip.
	 */
	public final void applyEnableKenBurns(final Track track, final JsonObject root)
	{
		if (1 != track.getType())
			return;

		JsonElement value = root.get("enableKenBurns");
		if (value == null)
			return;

		final boolean enabled = value.getAsBoolean();
		if (enabled)
			return;

		final int N = track.getClipCount();
		for (int i = 0; i < N; ++i) {
			MediaClip clip = track.getClip(i).getTimelineClip();
			if (!MediaTypeChecks.hasVideoFlag(clip))
				continue;
			Clip vc = (Clip)clip;
			RoiSetting roi = vc.getRoi();
			if (roi == null)
				continue;
			if (roi.getType() == 1) {
				vc.setRoi(null);
			}
		}
	}

	/**
	 * A stored volume key leaves the parsed gain untouched. Otherwise the gain comes from
	 * audioGain, or is 0.25 when that key is missing too.
	 */
	public final void applyAudioGain(final Track track, final JsonObject root)
	{
		if (root.get("volume") != null)
			return;

		JsonElement value = root.get("audioGain");
		if (value == null)
			track.setGain(0.25f);
		else
			track.setGain(value.getAsFloat());
	}

	/**
	 * Interpret Json string to Track.
	 * Alter Clip object value if necessary
	 */
	@Override
	public Track deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context)
	{
		final JsonObject root = json.getAsJsonObject();
		final Track track = gson.fromJson(json, Track.class);
		applyEnableKenBurns(track, root);
		applyAudioGain(track, root);
		removeZeroLengthClips(track);
		return track;
	}

	/**
	 * Walks backwards so that removing clip i never shifts an index not yet visited. Invalid clips
	 * are skipped and kept.
	 */
	public final void removeZeroLengthClips(final Track track)
	{
		// check only track types 1 and 4
		if (track.getType() != 1 &&
			track.getType() != 4)
			return;

		final int N = track.getClipCount();
		for (int i = N-1; i >= 0; --i) {
			TrackClip clip = track.getClip(i);
			if (!clip.isValid())
				continue;
			if (clip.getDurationUs() > 0)
				continue;

			// transition adjust
			MediaClip mc = clip.getTimelineClip();
			// Before a zero-length Clip is dropped, the clip before it has its out transition
			// adjusted. It is cleared when nothing follows, and replaced by a NoTransition of
			// 2,000,000 when it is not already one. Otherwise it is set to half the smallest of
			// 4,000,000 and both neighbours' durations, so neighbours of 3,000,000 and 5,000,000
			// give 1,500,000.
			if (mc instanceof Clip) {
				int j;
				TrackClip former = null;
				j = i - 1;
				if (j >= 0)
					former = track.getClip(j);

				TrackClip latter = null;
				j = i + 1;
				if (j < track.getClipCount())
					latter = track.getClip(j);

				if (former != null && (former.getTimelineClip() instanceof Clip)) {
					Clip c = (Clip)former.getTimelineClip();
					if (c.getOutTransition() != null) {
						if (latter == null) {
							c.setOutTransition(null);
							System.out.println("Reset former.postTransition to null");
						} else if (!app.media.Transition.isNoTransition(c.getOutTransition().effect)){
							Transition post = new Transition(EffectManager.getEffect("private_", "NoTransition"));
							post.setDurationUs(2000000);
							c.setOutTransition(post);
							System.out.println("Reset former.postTransition to noTransition");
						} else {
							long dur2 = Math.min(4000000, Math.min(former.getDurationUs(), latter.getDurationUs()));
							dur2 /= 2;
							c.getOutTransition().setDurationUs(dur2);
							System.out.println("Reset former.postTransition duration to " + dur2);
						}
					}
				}
			}

			// Removal happens for every valid zero-length clip, whatever its media type.
			track.removeClip(clip);
		}
	}

}
