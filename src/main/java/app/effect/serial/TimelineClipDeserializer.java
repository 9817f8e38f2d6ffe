/*
 * Reads a TrackClip with a private Gson that sends its nested MediaClip through ClipDeserializer,
 * then applies two fix-ups that depend on keys in the raw JSON. The chain is layered:
 * TrackDeserializer's Gson uses this class, and ClipDeserializer's Gson in turn handles effects.
 */
package app.effect.serial;

import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Customized deserializer for TrackClip object.
 */
public class TimelineClipDeserializer implements JsonDeserializer<TrackClip>
{
	public final Gson gson;

	public TimelineClipDeserializer()
	{
		gson = new GsonBuilder()
			.registerTypeAdapter(MediaClip.class, new ClipDeserializer())
			.create();
	}

	/**
	 * Copies UserRotate from the nested timelineClip object only when the parsed rotation is still
	 * 0 and the media is a Clip, so a non-zero rotation already read is never overwritten.
	 */
	public final void applyUserRotation(final TrackClip clip, final JsonObject root)
	{
		if (clip.getUserRotate() != 0)
			return;
		if (!(clip.getTimelineClip() instanceof Clip))
			return;

		JsonObject def = root.getAsJsonObject("timelineClip");
		if (def == null)
			return;

		JsonElement value = def.get("UserRotate");
		if (value == null)
			return;
		int userRot = value.getAsInt();
		clip.setUserRotate(userRot);
	}

	/**
	 * For a video Clip that already has a roi, enableKenBurns set to true replaces that roi with
	 * one built for a 16:9 frame. A false or missing flag leaves it as parsed.
	 */
	public final void applyKenBurnsCrop(final TrackClip clip, final JsonObject root)
	{
		final MediaClip mc = clip.getTimelineClip();
		if (!(mc instanceof Clip))
			return;
		final Clip vc = (Clip)mc;
		if (!MediaTypeChecks.hasVideoFlag(mc))
			return;

		JsonElement value = root.get("enableKenBurns");
		if (value == null)
			return;

		boolean enKB = value.getAsBoolean();
		if (!enKB)
			return;

		RoiSetting roi = vc.getRoi();
		if (roi == null)
			return;
		// 16:9 aspect ratio
		vc.setRoi(vc.buildRoi(1.7777778f));
	}

	/**
	 * Interpret Json string to TrackClip.
	 * Alter Clip object value if necessary
	 */
	@Override
	public TrackClip deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context)
	{
		final JsonObject root = json.getAsJsonObject();
		final TrackClip result = gson.fromJson(json, TrackClip.class);
		applyUserRotation(result, root);
		applyKenBurnsCrop(result, root);
		return result;
	}
}
