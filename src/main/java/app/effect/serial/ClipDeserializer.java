/*
 * Reads a clip's JSON into one of five timeline clip classes, chosen by its integer "type" field,
 * then patches the parsed object where the JSON lacks a field or stores it in another form. A
 * private Gson does the field-by-field parse and sends nested Effect values through
 * EffectDeserializer. The helpers run afterwards and re-read the raw JsonObject to see which keys
 * were actually present.
 */
package app.effect.serial;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.ClipTransform;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.ParticleClip;
import app.timeline.RoiSetting;
import app.timeline.SpeedConfig;
import app.timeline.TextClip;
import app.timeline.Transition;

import glfx.param.Effect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Customized deserializer for MediaClip object.
 */
public class ClipDeserializer implements JsonDeserializer<MediaClip>
{
	/**
	 * Created once in the constructor and reused for every clip and for the transitions read in
	 * applyTransitions.
	 */
	public final Gson gson;

	public ClipDeserializer()
	{
		gson = new GsonBuilder()
			.registerTypeAdapter(Effect.class, new EffectDeserializer())
			.create();
	}

	/**
	 * Pip dimensions below MIN_SCALE count as unset in applyImageDimensions and are replaced with
	 * DEFAULT_SCALE.
	 */
	public static final Float MIN_SCALE = 0.001f;
	public static final Float DEFAULT_SCALE = 0.5f;

	/**
	 * If any of the four named default keys is missing, the first four keys not in keysToFilter
	 * are taken, in the object's iteration order, as scaleX, scaleY, positionX and positionY. For
	 * example, remaining keys a=0.2, b=0.4, c=0.1, d=0.3 give scale (0.2, 0.4) and position (0.1,
	 * 0.3). Fewer than four candidates, or one that does not parse as a float, leaves the clip
	 * unchanged.
	 */
	public final void applyDefaultGeometry(final JsonObject json,
			final MediaClip2 clip)
	{
		if (json == null)
			return;

		if (clip == null)
			return;

		// only apply defaults if they are not stored in the json
		if (json.has("defaultScaleX") && json.has("defaultScaleY")
				&& json.has("defaultPositionX") && json.has("defaultPositionY"))
			return;

		List<String> keysToFilter = Arrays.asList(
				"animationDurationMS",
				"animationImgList",
				"ChromaKeyEffect",
				"ColorAdj",
				"ColorPreset",
				"filePath",
				"fx",
				"height",
				"InTimeUSBeforeReverse",
				"inTimeUs",
				"isReverse",
				"isSplittedAfterReverse",
				"isTrimmedAfterReverse",
				"isUltraHDVideo",
				"mime-type",
				"needApplyFadeIn",
				"needApplyFadeOut",
				"opacity",
				"orientation",
				"originalDurationUs",
				"outTimeUs",
				"OutTimeUSBeforeReverse",
				"pip",
				"ReverseSourcePath",
				"SkinSmoothEffect",
				"SKU",
				"type",
				"WhiteBalance",
				"width"
		);

		List<Float> defaultValues = new ArrayList<>();
		try {
			for (String k : json.keySet()) {
				if (keysToFilter.contains(k)) {
					continue;
				}

				// toString yields the value's JSON text, so a quoted string, object or array makes
				// parseFloat throw, and the catch below abandons the whole method.
				String v = json.get(k).toString();

				float vf = Float.parseFloat(v);
				defaultValues.add(vf);

				if (defaultValues.size() >= 4) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (defaultValues.size() == 4) {
			clip.setDefaultScale(defaultValues.get(0), defaultValues.get(1));
			clip.setDefaultPosition(defaultValues.get(2), defaultValues.get(3));
		}
	}

	/**
	 * Interpret json string to MediaClip.
	 * Alter Clip object value if necessary
	 */
	@Override
	public MediaClip deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context)
	{
		MediaClip result = null;

		JsonObject rootJson = json.getAsJsonObject();
		int type = rootJson.get("type").getAsInt();

		// Each branch runs only the fix-ups its class needs; a type other than 8, 1, 4, 16 or 2
		// returns null.
		switch (type)
		{
		case 8:
			result = gson.fromJson(json, MediaClip2.class);
			applyDefaultGeometry(rootJson, (MediaClip2)result);
			applyImageDimensions((MediaClip2)result);
			break;
		case 1:
			result = gson.fromJson(json, Clip.class);
			applyTransitions((Clip)result, gson, rootJson);
			applyRegionOfInterest((Clip)result, rootJson);
			clearInvalidMask((Clip)result);
			break;
		case 4:
			result = gson.fromJson(json, AudioClip.class);
			break;
		case 16:
			result = gson.fromJson(json, ParticleClip.class);
			break;
		case 2:
			result = gson.fromJson(json, TextClip.class);
			applyTextDefaults((TextClip)result, rootJson);
	        Typeface tf;
	        String path = ((TextClip)result).getFontPath();
	        // __DEFAULT__ selects the default typeface without touching the file system. A font
	        // file that fails to load with a RuntimeException also falls back to the default
	        // instead of failing the clip.
	        if (path.contentEquals("__DEFAULT__"))
	        	tf = Typeface.DEFAULT;
	        else {
				try {
					tf = Typeface.createFromFile(path);
				} catch (RuntimeException e) {
					tf = Typeface.DEFAULT;
				}
	        }
	        ((TextClip)result).setTypeface(tf);
			break;
		}

		return result;
	}

	/**
	 * Without a first pip nothing is changed, not even the clip size. Otherwise a zero or negative
	 * width or height is taken from the image header at getPath().
	 */
	public final void applyImageDimensions(MediaClip2 clip)
	{
		if (clip == null)
			return;
		ClipTransform pip = clip.getFirstPip();
		if (pip == null)
			return;

		// fill in missing clip dimensions from the image file
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(clip.getPath(), options);

		if (clip.getWidth() <= 0)
			clip.setWidth(options.outWidth);
		if (clip.getHeight() <= 0)
			clip.setHeight(options.outHeight);

		// The height check reads the width after this step, so a pip of (0, 0) becomes (0.5, 0)
		// and then (0.5, 0.5).
		if (pip.getWidth() < MIN_SCALE)
			pip.setSize(DEFAULT_SCALE, pip.getHeight());
		if (pip.getHeight() < MIN_SCALE)
			pip.setSize(pip.getWidth(), DEFAULT_SCALE);
	}

	/**
	 * Fills only keys absent from the JSON. A stored fontSize becomes a fraction of 1280, so 64
	 * gives 0.05 and 0 is raised to 1/1280.
	 */
	public static void applyTextDefaults(TextClip clip, JsonObject json)
	{
		JsonElement size = json.get("fontSize");
		if (size != null) {
			// normalize font size by 1280
			float nsize = size.getAsInt() / 1280f;
			// set min size of 1 pixel of 720p.
			clip.setNormFontSize(Math.max(nsize, 1f/1280f));
		}

		JsonElement op = json.get("opacity");
		if (op == null)
			clip.setOpacity(1f);

		// Face, border and shadow opacity copy the main opacity, so these steps must follow the
		// opacity default above.
		op = json.get("faceOpacity");
		if (op == null)
			clip.setFaceOpacity(clip.getOpacity());

		op = json.get("borderOpacity");
		if (op == null)
			clip.setBorderOpacity(clip.getOpacity());

		op = json.get("shadowOpacity");
		if (op == null)
			clip.setShadowOpacity(clip.getOpacity());

		op = json.get("borderEnabled");
		if (op == null)
			clip.setBorderEnabled(true);

		op = json.get("faceEnabled");
		if (op == null)
			clip.setFaceEnabled(true);

		op = json.get("shadowColor");
		if (op == null)
			clip.setShadowColor(0xff_000000);

		op = json.get("shadowDistance");
		if (op == null)
			clip.setShadowDistance(12);
	}

	/**
	 * Use transitions stored under "pre-tx"/"post-tx" when "in-tx"/"out-tx" are missing.
	 */
	public static void applyTransitions(Clip clip, Gson gson, JsonObject json)
	{
		// Gson gives null for a missing key, so the old transition is used only when it exists and
		// the new key is absent.
		Transition preTx = gson.fromJson(json.get("pre-tx"), Transition.class);
		Transition inTx = gson.fromJson(json.get("in-tx"), Transition.class);
		if (preTx != null && inTx == null)
		{
			clip.setInTransition(preTx);
		}

		Transition postOld = gson.fromJson(json.get("post-tx"), Transition.class);
		Transition postNew = gson.fromJson(json.get("out-tx"), Transition.class);
		if (postOld != null && postNew == null)
		{
			clip.setOutTransition(postOld);
		}
	}

	/**
	 * A roi object without its own "type" key is rebuilt as type 2 from the parsed begin and end
	 * regions. A typed roi, or a null parsed roi, is left alone.
	 */
	public static void applyRegionOfInterest(Clip clip, JsonObject json)
	{
		JsonElement element = json.get("roi");
		if (element == null)
			return;
		JsonObject object = element.getAsJsonObject();
		if (object == null)
			return;
		element = object.get("type");
		if (element != null)
			return;

		// roi stored without a type is rebuilt as type 2
		RoiSetting roi = clip.getRoi();
		if (roi == null)
			return;

		RoiSetting setting = new RoiSetting(2, roi.getBeginRoi(), roi.getEndRoi());
		clip.setRoi(setting);
	}

	/**
	 * A speed configuration at normal speed is replaced by null.
	 */
	public static void clearInvalidMask(final Clip clip)
	{
		SpeedConfig speed = clip.getSpeedControl();
		if (speed == null)
			return;

		if (speed.isNormalSpeed())
			clip.setSpeedControl(null);
	}

}
