/*
 * Writes an Effect as a JSON object holding its name, category and script location, plus a
 * "params" array when any adjustable parameter produces a value. addParameters dispatches on each
 * parameter's type to a pair of builders: one for the current value, and one for the keyframe
 * list, which returns null when the parameter has no keyframes. Each params entry carries name,
 * value and isLink, and adds progressMode and keyFrames only when keyframes exist. Colors are
 * written as r, g, b, a members, positions as x, y, and bounding boxes as bottom, right, top,
 * left.
 */
package app.effect.serial;

import glfx.param.BoolParam;
import glfx.param.BoundingBoxParam;
import glfx.param.BoundingBoxParam.BoundingBox;
import glfx.param.ColorParam;
import glfx.param.ColorParam.Color2;
import glfx.param.ColorParam2;
import glfx.param.ColorParam2.ColorKeyframe;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import glfx.param.IntParam;
import glfx.param.PositionParam;
import glfx.param.PositionParam.PositionKeyframe;
import glfx.param.SelectionParam;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class EffectSerializer implements JsonSerializer<Effect>
{

	// logging is disabled
	public static void log(final String msg, final Object ... args) {
	}

	/**
	 * The log arguments are still evaluated and boxed on every call even though log does nothing
	 * with them. The color is written as four channel members read from the parameter's getters.
	 */
	public static JsonElement colorValueJson(ColorParam param)
	{
		log("  addColorValue, value (R%d, G%d, B%d, A%d)",
				param.getAlpha(), param.getRed(), param.getGreen(), param.getBlue());
		JsonObject root = new JsonObject();
		root.add("r", new JsonPrimitive(param.getRed()));
		root.add("g", new JsonPrimitive(param.getGreen()));
		root.add("b", new JsonPrimitive(param.getBlue()));
		root.add("a", new JsonPrimitive(param.getAlpha()));
		return root;
	}

	/**
	 * Writes the same r, g, b, a layout as colorValueJson, read from a ColorParam2.
	 */
	public static JsonElement colorPickerValueJson(ColorParam2 param)
	{
		log("  addColorPickerValue, value (R%d, G%d, B%d, A%d)",
				param.getAlpha(), param.getRed(), param.getGreen(), param.getBlue());
		JsonObject root = new JsonObject();
		root.add("r", new JsonPrimitive(param.getRed()));
		root.add("g", new JsonPrimitive(param.getGreen()));
		root.add("b", new JsonPrimitive(param.getBlue()));
		root.add("a", new JsonPrimitive(param.getAlpha()));
		return root;
	}

	/**
	 * Scalar parameters are written as a bare JSON primitive rather than as an object.
	 */
	public static JsonElement floatValueJson(FloatParam param)
	{
		log("  addFloatValue, value %f", param.getValue());
		return new JsonPrimitive(param.getValue());
	}

	public static JsonElement booleanValueJson(BoolParam param)
	{
		log("  addBooleanValue, value %b", param.getValue());
		return new JsonPrimitive(param.getValue());
	}

	public static JsonElement intValueJson(IntParam param)
	{
		log("  addIntValue, value %d", param.getValue());
		return new JsonPrimitive(param.getValue());
	}

	/**
	 * A selection is stored as whatever getSelectedOption returns, wrapped as a primitive.
	 */
	public static JsonElement selectionValueJson(SelectionParam param)
	{
		log("  addSelectionValue, value %s", param.getSelectedOption());
		return new JsonPrimitive(param.getSelectedOption());
	}

	public static JsonElement positionValueJson(PositionParam param)
	{
		log("  addPositionValue, value (%f, %f)", param.getX(), param.getY());
		JsonObject root = new JsonObject();
		root.add("x", new JsonPrimitive(param.getX()));
		root.add("y", new JsonPrimitive(param.getY()));
		return root;
	}

	/**
	 * Members are inserted bottom, right, top, left, and JsonObject keeps insertion order, so the
	 * output lists them in that order.
	 */
	public static JsonElement boundingBoxValueJson(BoundingBoxParam param)
	{
		log("  addBoundingBoxValue, value (%f, %f) ~ (%f, %f)",
				param.getLeft(), param.getTop(), param.getRight(), param.getBottom());
		JsonObject root = new JsonObject();
		root.add("bottom", new JsonPrimitive(param.getBottom()));
		root.add("right", new JsonPrimitive(param.getRight()));
		root.add("top", new JsonPrimitive(param.getTop()));
		root.add("left", new JsonPrimitive(param.getLeft()));
		return root;
	}

	/**
	 * Returns null for zero keyframes so that addParameters omits keyFrames and progressMode.
	 * Otherwise each keyframe i becomes {"progress": time, "data": value}, in index order.
	 */
	public static JsonElement intKeyFramesJson(IntParam param)
	{
		final int numFrames = param.keyframeCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.keyframeTime(i)));
			kf.add("data", new JsonPrimitive(param.keyframeValue(i)));
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Same shape as intKeyFramesJson, with float data.
	 */
	public static JsonElement floatKeyFramesJson(FloatParam param)
	{
		final int numFrames = param.keyframeCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.keyframeTime(i)));
			kf.add("data", new JsonPrimitive(param.keyframeValue(i)));
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Each keyframe's data is an r, g, b, a object read from the Color2 fields, matching the value
	 * layout of colorValueJson. ColorParam exposes its keyframes through the getKeyFrame
	 * accessors.
	 */
	public static JsonElement colorKeyFramesJson(ColorParam param)
	{
		final int numFrames = param.getKeyFrameCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.getKeyFrameTime(i)));
			Color2 color = param.getKeyFrame(i);
			JsonObject data = new JsonObject();
			data.add("r", new JsonPrimitive(color.red));
			data.add("g", new JsonPrimitive(color.green));
			data.add("b", new JsonPrimitive(color.blue));
			data.add("a", new JsonPrimitive(color.alpha));
			kf.add("data", data);
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Same layout as colorKeyFramesJson, read through the keyframeCount, keyframeTime and
	 * keyframeAt accessors of ColorParam2.
	 */
	public static JsonElement colorPickerKeyFramesJson(ColorParam2 param)
	{
		final int numFrames = param.keyframeCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.keyframeTime(i)));
			ColorKeyframe color = param.keyframeAt(i);
			JsonObject data = new JsonObject();
			data.add("r", new JsonPrimitive(color.red));
			data.add("g", new JsonPrimitive(color.green));
			data.add("b", new JsonPrimitive(color.blue));
			data.add("a", new JsonPrimitive(color.alpha));
			kf.add("data", data);
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Boolean keyframes store their value directly as the data member.
	 */
	public static JsonElement booleanKeyFramesJson(BoolParam param)
	{
		final int numFrames = param.getKeyFrameCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.getKeyFrameTime(i)));
			kf.add("data", new JsonPrimitive(param.getKeyFrameValue(i)));
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Selection keyframes store keyframeValue(i) directly as data.
	 */
	public static JsonElement selectionKeyFramesJson(SelectionParam param)
	{
		final int numFrames = param.keyframeCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.keyframeTime(i)));
			kf.add("data", new JsonPrimitive(param.keyframeValue(i)));
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Position keyframes nest an x, y object under data.
	 */
	public static JsonElement positionKeyFramesJson(PositionParam param)
	{
		final int numFrames = param.keyframeCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.keyframeTime(i)));
			PositionKeyframe pos = param.keyframeAt(i);
			JsonObject data = new JsonObject();
			data.add("x", new JsonPrimitive(pos.x));
			data.add("y", new JsonPrimitive(pos.y));
			kf.add("data", data);
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Bounding-box keyframes nest the four edges under data, in the same member order as
	 * boundingBoxValueJson.
	 */
	public static JsonElement boundingBoxKeyFramesJson(BoundingBoxParam param)
	{
		final int numFrames = param.getKeyFrameCount();
		if (numFrames == 0)
			return null;

		JsonArray elements = new JsonArray();
		for (int i = 0; i < numFrames; ++i)
		{
			JsonObject kf = new JsonObject();
			kf.add("progress", new JsonPrimitive(param.getKeyFrameTime(i)));
			BoundingBox box = param.getKeyFrame(i);
			JsonObject data = new JsonObject();
			data.add("bottom", new JsonPrimitive(box.bottom));
			data.add("right", new JsonPrimitive(box.right));
			data.add("top", new JsonPrimitive(box.top));
			data.add("left", new JsonPrimitive(box.left));
			kf.add("data", data);
			elements.add(kf);
		}

		return elements;
	}

	/**
	 * Builds one entry per adjustable parameter whose type is among the eight handled cases; a
	 * parameter of any other type keeps a null value and is skipped. An empty list returns at
	 * once, and if no entry is built, the params key is left out entirely.
	 */
	public static void addParameters(JsonObject root, Effect effect)
	{
		List<GlfxParam> params = effect.getAdjustableParameters();
		if (params.isEmpty())
			return;

		JsonArray jsonParams = new JsonArray();
		for (GlfxParam param : params)
		{
			log("appendEffectParameters, Param %s", param.getName());
			JsonElement value = null;
			JsonElement keyframes = null;
			// Each case casts to the class matching the reported type, so a parameter whose
			// getType disagrees with its class throws ClassCastException here.
			switch (param.getType())
			{
			case INT:
				IntParam iparam = (IntParam) param;
				value = intValueJson(iparam);
				keyframes = intKeyFramesJson(iparam);
				break;
			case FLOAT:
				FloatParam fparam = (FloatParam) param;
				value = floatValueJson(fparam);
				keyframes = floatKeyFramesJson(fparam);
				break;
			case BOOLEAN:
				BoolParam bparam = (BoolParam) param;
				value = booleanValueJson(bparam);
				keyframes = booleanKeyFramesJson(bparam);
				break;
			case COLOR:
				ColorParam cparam = (ColorParam) param;
				value = colorValueJson(cparam);
				keyframes = colorKeyFramesJson(cparam);
				break;
			case COLORPICKER:
				ColorParam2 cparam2 = (ColorParam2) param;
				value = colorPickerValueJson(cparam2);
				keyframes = colorPickerKeyFramesJson(cparam2);
				break;
			case SELECTION:
				SelectionParam sparam = (SelectionParam) param;
				value = selectionValueJson(sparam);
				keyframes = selectionKeyFramesJson(sparam);
				break;
			case POSITION:
				PositionParam pparam = (PositionParam) param;
				value = positionValueJson(pparam);
				keyframes = positionKeyFramesJson(pparam);
				break;
			case BOUNDINGBOX:
				BoundingBoxParam bbparam = (BoundingBoxParam) param;
				value = boundingBoxValueJson(bbparam);
				keyframes = boundingBoxKeyFramesJson(bbparam);
				break;
			}

			if (value != null)
			{
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("name", param.getName());
				jsonParam.add("value", value);
				// isLink comes from isAnimated and is written for every entry, whether or not
				// keyframes follow.
				jsonParam.addProperty("isLink", param.isAnimated());
				if (keyframes != null)
				{
					// progressMode is written only alongside keyFrames, so an entry without
					// keyframes has neither.
					jsonParam.addProperty("progressMode", param.getInterpolationName());
					jsonParam.add("keyFrames", keyframes);
				}
				jsonParams.add(jsonParam);
			}
		}
		
		if (jsonParams.size() > 0)
			root.add("params", jsonParams);
	}

	/**
	 * Writes the three header properties first, then appends the parameters through addParameters.
	 */
	@Override
	public JsonElement serialize(Effect src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject jsonFx = new JsonObject();
		jsonFx.addProperty("name", src.getName());
		jsonFx.addProperty("category", src.getCategory());
		jsonFx.addProperty("scriptLocation", src.getScriptLocation());
		log("serialize Fx %s, category %s", src.getName(), src.getCategory());

		addParameters(jsonFx, src);
		return jsonFx;
	}

}
