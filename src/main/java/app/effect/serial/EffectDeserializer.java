/*
 * Rebuilds an Effect from its JSON form for Gson. It reads category and name, gets the effect from
 * EffectManager, then copies saved parameter values, keyframes, the isLink flag and the
 * progressMode name onto that effect's parameters. A SkinSmooth effect in category Fx takes its
 * own path, which rescales two strength values and otherwise restores only isLink.
 * restoreParameters switches on each parameter's type to call one value helper and one keyframe
 * helper. All helpers are static and keep no state, so they can be called on their own.
 */
package app.effect.serial;

import app.effects.loader.EffectManager;
import glfx.param.BoolParam;
import glfx.param.BoundingBoxParam;
import glfx.param.ColorParam;
import glfx.param.ColorParam2;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import glfx.param.IntParam;
import glfx.param.PositionParam;
import glfx.param.SelectionParam;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class EffectDeserializer implements JsonDeserializer<Effect> {
	/**
	 * Requires an object with string fields category and name; if either is missing, get returns
	 * null and the call throws NullPointerException. The parameters that are set are the ones on
	 * the effect EffectManager returns.
	 */
	@Override
	public Effect deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		JsonObject jobj = json.getAsJsonObject();
		String category = jobj.get("category").getAsString();
		String name = jobj.get("name").getAsString();

		log("deserialize Fx %s, category %s", name, category);

		Effect effect;
		// This check runs before the general path and returns early, so these params never reach
		// restoreParameters. The effect is looked up under category "private_" instead of "Fx".
		if ("Fx".equals(category) && "SkinSmooth".equals(name)) {
			effect = EffectManager.getEffect("private_", name);
			JsonElement paramsJsonEle = jobj.get("params");
			// With no params key, the effect comes back with whatever values EffectManager gave
			// it.
			if (paramsJsonEle == null) {
				return effect;
			}
			JsonArray paramsJsonArray = paramsJsonEle.getAsJsonArray();
			if (paramsJsonArray != null && paramsJsonArray.size() > 0) {
				// The raw Iterable cast lets the loop treat each array element as a JsonObject; an
				// element that is not an object throws ClassCastException.
				for (JsonObject jsonObject2 : (Iterable<JsonObject>) (Iterable) paramsJsonArray) {
					String parameterName = jsonObject2.get("name").getAsString();
					JsonElement value = jsonObject2.get("value");
					GlfxParam param = effect.getParameter(parameterName);
					// Worked numbers: a stored 0.8 becomes (0.8 - 0.4) * 0.5 + 0.2 = 0.4, and any
					// stored value below 0.4 becomes 0.2, so the mapping meets at 0.4 and then
					// rises half as fast. For smooth strength, a stored 0.6 becomes 0.3. Both
					// casts assume the parameter is a FloatParam.
					if ("IDS_Vi_Param_ColorStrength_Name".equals(parameterName)) {
						// 肤色强度：小于0.4时取0.2，否则先按比例缩放再平移
						if (value.getAsFloat() < 0.4f) {
							((FloatParam) param).setValue(0.2f);
						} else {
							((FloatParam) param).setValue((value.getAsFloat() - 0.4f) * 0.5f + 0.2f);
						}
					} else if ("IDS_Vi_Param_SmoothStrength_Name".equals(parameterName)) {
						// 磨皮强度：按0.5缩放
						((FloatParam) param).setValue((value.getAsFloat()) * 0.5f);
					}
					// Runs for every entry, not just the two mapped names. Other parameters keep
					// their current value but can still have their animated flag changed.
					JsonElement isLinkJsonEle = jsonObject2.get("isLink");
					if (isLinkJsonEle != null) {
						param.setAnimated(isLinkJsonEle.getAsBoolean());
					}
				}
			}
			return effect;
		}
		// The general path sets scriptLocation only when the key is present, then copies the
		// parameters.
		effect = EffectManager.getEffect(category, name);
		if (jobj.has("scriptLocation")) {
			effect.setScriptLocation(jobj.get("scriptLocation").getAsString());
		}
		restoreParameters(jobj, effect);
		return effect;
	}

	// 日志输出已关闭
	public static void log(String msg, Object... args) {
	}

	/**
	 * Only effects in category Fx or with one of the listed names get their parameters copied; any
	 * other effect returns untouched. SkinSmooth is in the list, so a SkinSmooth effect outside
	 * category Fx, or one passed in directly, gets a plain copy without the strength rescaling.
	 */
	public static void restoreParameters(JsonObject jobj, Effect effect) {
		if (!("Fx".equals(effect.getCategory()) || "ColorAdj".equals(effect.getName())
				|| "ColorTemperature".equals(effect.getName()) || "SkinSmooth".equals(effect.getName())
				|| "ChromaKey".equals(effect.getName()) || "Sharpness".equals(effect.getName())
				|| "Hue".equals(effect.getName()) || "BlendingTransition".equals(effect.getName())
				|| "MaskFx".equals(effect.getName()))) {
			return;
		}
		// A missing params key is a no-op.
		JsonElement paramsJsonEle = jobj.get("params");
		if (paramsJsonEle == null) {
			return;
		}
		JsonArray paramsJsonArray = paramsJsonEle.getAsJsonArray();
		if (paramsJsonArray != null && paramsJsonArray.size() > 0) {
			for (JsonObject jsonObject2 : (Iterable<JsonObject>) (Iterable) paramsJsonArray) {
				String parameterName = jsonObject2.get("name").getAsString();
				JsonElement value = jsonObject2.get("value");
				// keyFrames may be absent because every keyframe helper returns on null. value
				// gets no such check: every value helper dereferences it, so each entry of a
				// handled type must carry value.
				JsonElement keyFrames = jsonObject2.get("keyFrames");
				log("restoreFxParameters, Param %s", parameterName);

				GlfxParam param = effect.getParameter(parameterName);
				// The parameter's type picks both the cast and the helper pair, and the value is
				// set before keyframes are added. Types not listed fall to default, which copies
				// nothing for them.
				switch (param.getType()) {
				case INT: {
					IntParam intParam = (IntParam) param;
					restoreIntValue(intParam, value);
					restoreIntKeyFrames(intParam, keyFrames);
					break;
				}
				case COLOR: {
					ColorParam colorParam = (ColorParam) param;
					restoreColorValue(colorParam, value);
					restoreColorKeyFrames(colorParam, keyFrames);
					break;
				}
				case COLORPICKER: {
					ColorParam2 colorParam = (ColorParam2) param;
					restoreColorPickerValue(colorParam, value);
					restoreColorPickerKeyFrames(colorParam, keyFrames);
					break;
				}
				case FLOAT: {
					FloatParam floatParam = (FloatParam) param;
					restoreFloatValue(floatParam, value);
					restoreFloatKeyFrames(floatParam, keyFrames);
					break;
				}
				case BOOLEAN: {
					BoolParam boolParam = (BoolParam) param;
					restoreBooleanValue(boolParam, value);
					restoreBooleanKeyFrames(boolParam, keyFrames);
					break;
				}
				case SELECTION: {
					SelectionParam selectionParam = (SelectionParam) param;
					restoreSelectionValue(selectionParam, value);
					restoreSelectionKeyFrames(selectionParam, keyFrames);
					break;
				}
				case POSITION: {
					PositionParam positionParam = (PositionParam) param;
					restorePositionValue(positionParam, value);
					restorePositionKeyFrames(positionParam, keyFrames);
					break;
				}
				case BOUNDINGBOX: {
					BoundingBoxParam boundingBoxParam = (BoundingBoxParam) param;
					restoreBoundingBoxValue(boundingBoxParam, value);
					restoreBoundingBoxKeyFrames(boundingBoxParam, keyFrames);
					break;
				}
				default:
					break;
				}
				// These two steps run after the switch for every entry, including those that hit
				// default.
				JsonElement isLinkJsonEle = jsonObject2.get("isLink");
				if (isLinkJsonEle != null) {
					param.setAnimated(isLinkJsonEle.getAsBoolean());
				}
				JsonElement progressModeJsonEle = jsonObject2.get("progressMode");
				if (progressModeJsonEle != null) {
					param.setInterpolationName(progressModeJsonEle.getAsString());
				}
			}
		}
	}

	/**
	 * getAsInt throws if the element is not a number.
	 */
	public static void restoreIntValue(IntParam effectIntParam, JsonElement jsonElement) {
		log("  restoreIntValue, value %d", jsonElement.getAsInt());
		effectIntParam.setValue(jsonElement.getAsInt());
	}

	/**
	 * Expects an object with int fields r, g, b and a. The log call evaluates its arguments even
	 * though log does nothing, so a missing channel throws before any setter runs and the color is
	 * never half updated.
	 */
	public static void restoreColorValue(ColorParam effectColorParam, JsonElement jsonElement) {
		JsonObject colorJsonObject = jsonElement.getAsJsonObject();

		log("  restoreColorValue, value (R%d, G%d, B%d, A%d)", colorJsonObject.get("r").getAsInt(), colorJsonObject.get("g").getAsInt(), colorJsonObject.get("b").getAsInt(), colorJsonObject.get("a").getAsInt());
		effectColorParam.setRed(colorJsonObject.get("r").getAsInt());
		effectColorParam.setGreen(colorJsonObject.get("g").getAsInt());
		effectColorParam.setBlue(colorJsonObject.get("b").getAsInt());
		effectColorParam.setAlpha(colorJsonObject.get("a").getAsInt());
	}

	/**
	 * Same shape and missing-channel behavior as restoreColorValue, applied to a ColorParam2.
	 */
	public static void restoreColorPickerValue(ColorParam2 colorParam2, JsonElement jsonElement) {
		JsonObject colorJsonObject = jsonElement.getAsJsonObject();

		log("  restoreColorPickerValue, value (R%d, G%d, B%d, A%d)", colorJsonObject.get("r").getAsInt(),
				colorJsonObject.get("g").getAsInt(), colorJsonObject.get("b").getAsInt(),
				colorJsonObject.get("a").getAsInt());
		colorParam2.setRed(colorJsonObject.get("r").getAsInt());
		colorParam2.setGreen(colorJsonObject.get("g").getAsInt());
		colorParam2.setBlue(colorJsonObject.get("b").getAsInt());
		colorParam2.setAlpha(colorJsonObject.get("a").getAsInt());
	}

	public static void restoreFloatValue(FloatParam effectFloatParam, JsonElement jsonElement) {
		log("  restoreFloatValue, value %f", jsonElement.getAsFloat());
		effectFloatParam.setValue(jsonElement.getAsFloat());
	}

	public static void restoreBooleanValue(BoolParam effectBoolParam, JsonElement jsonElement) {
		log("  restoreBooleanValue, value %b", jsonElement.getAsBoolean());
		effectBoolParam.setValue(jsonElement.getAsBoolean());
	}

	/**
	 * The saved value is the option text, not an index. It is compared by exact equals against
	 * getOptions in order, and the first match sets the index. For example, options {"Low",
	 * "High"} with value "High" sets index 1. If no option matches, the index stays as it was.
	 */
	public static void restoreSelectionValue(SelectionParam effectSelectionParam, JsonElement jsonElement) {
		String option = jsonElement.getAsString();
		log("  restoreSelectionValue, value %s", option);
		String[] options = effectSelectionParam.getOptions();
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(option)) {
				effectSelectionParam.setIndex(i);
				break;
			}
		}
	}

	/**
	 * Expects an object with float fields x and y. Both are read for the log before either setter
	 * runs.
	 */
	public static void restorePositionValue(PositionParam effectPositionParam, JsonElement jsonElement) {
		JsonObject positionJsonObject = jsonElement.getAsJsonObject();

		log("  restorePositionValue, value (%f, %f)", positionJsonObject.get("x").getAsFloat(),
				positionJsonObject.get("y").getAsFloat());
		effectPositionParam.setX(positionJsonObject.get("x").getAsFloat());
		effectPositionParam.setY(positionJsonObject.get("y").getAsFloat());
	}

	/**
	 * All four edges are read for the log first, so a missing key throws before any setter. The
	 * setters then run in the order bottom, right, top, left.
	 */
	public static void restoreBoundingBoxValue(BoundingBoxParam effectBoundingBoxParam, JsonElement jsonElement) {
		JsonObject boundingBoxJsonObject = jsonElement.getAsJsonObject();

		log("  restoreBoundingBoxValue, value (%f, %f) ~ (%f, %f)",
				boundingBoxJsonObject.get("left").getAsFloat(),
				boundingBoxJsonObject.get("top").getAsFloat(),
				boundingBoxJsonObject.get("right").getAsFloat(),
				boundingBoxJsonObject.get("bottom").getAsFloat());
		effectBoundingBoxParam.setBottom(boundingBoxJsonObject.get("bottom").getAsFloat());
		effectBoundingBoxParam.setRight(boundingBoxJsonObject.get("right").getAsFloat());
		effectBoundingBoxParam.setTop(boundingBoxJsonObject.get("top").getAsFloat());
		effectBoundingBoxParam.setLeft(boundingBoxJsonObject.get("left").getAsFloat());
	}

	/**
	 * Every keyframe helper has this shape: a null element or an empty array adds nothing, and
	 * each entry needs a float progress and a data field. Here data is read as an int.
	 */
	public static void restoreIntKeyFrames(IntParam effectIntParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			effectIntParam.addKeyframe(jsonObject.get("progress").getAsFloat(), jsonObject.get("data").getAsInt());
		}
	}

	public static void restoreColorKeyFrames(ColorParam effectColorParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			float progress = jsonObject.get("progress").getAsFloat();
			JsonObject colorValueJsonObj = jsonObject.get("data").getAsJsonObject();
			int red = colorValueJsonObj.get("r").getAsInt();
			int green = colorValueJsonObj.get("g").getAsInt();
			int blue = colorValueJsonObj.get("b").getAsInt();
			int alpha = colorValueJsonObj.get("a").getAsInt();
			// addKeyFrame takes alpha first and then red, green and blue, which differs from the
			// r, g, b, a order used in the JSON.
			effectColorParam.addKeyFrame(progress, alpha, red, green, blue);
		}
	}

	public static void restoreColorPickerKeyFrames(ColorParam2 colorParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			float progress = jsonObject.get("progress").getAsFloat();
			JsonObject colorValueJsonObj = jsonObject.get("data").getAsJsonObject();
			int red = colorValueJsonObj.get("r").getAsInt();
			int green = colorValueJsonObj.get("g").getAsInt();
			int blue = colorValueJsonObj.get("b").getAsInt();
			int alpha = colorValueJsonObj.get("a").getAsInt();
			// Same alpha-first argument order, through ColorParam2's addKeyframe.
			colorParam.addKeyframe(progress, alpha, red, green, blue);
		}
	}

	public static void restoreFloatKeyFrames(FloatParam effectFloatParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		// Each entry adds one float keyframe at its progress.
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			effectFloatParam.addKeyframe(jsonObject.get("progress").getAsFloat(),
					jsonObject.get("data").getAsFloat());
		}
	}

	public static void restoreBooleanKeyFrames(BoolParam effectBoolParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		// data must be a JSON boolean or a string that getAsBoolean accepts.
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			effectBoolParam.addKeyFrame(jsonObject.get("progress").getAsFloat(),
					jsonObject.get("data").getAsBoolean());
		}
	}

	public static void restoreSelectionKeyFrames(SelectionParam effectSelectionParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		// Unlike restoreSelectionValue, keyframe data is read as an int index, not as option text.
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			effectSelectionParam.addKeyframe(jsonObject.get("progress").getAsFloat(),
					jsonObject.get("data").getAsInt());
		}
	}

	public static void restorePositionKeyFrames(PositionParam effectPositionParam, JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			float progress = jsonObject.get("progress").getAsFloat();
			JsonObject posValueJsonObj = jsonObject.get("data").getAsJsonObject();
			float x = posValueJsonObj.get("x").getAsFloat();
			float y = posValueJsonObj.get("y").getAsFloat();
			// Each entry's data is an object with float fields x and y.
			effectPositionParam.addKeyframe(progress, x, y);
		}
	}

	public static void restoreBoundingBoxKeyFrames(BoundingBoxParam effectBoundingBoxParam,
			JsonElement jsonElement) {
		if(jsonElement == null){
			return;
		}
		JsonArray jaKF = jsonElement.getAsJsonArray();
		if (jaKF == null || jaKF.size() == 0) {
			return;
		}
		for (JsonObject jsonObject : (Iterable<JsonObject>) (Iterable) jaKF) {
			float progress = jsonObject.get("progress").getAsFloat();
			JsonObject bboxValueJsonObj = jsonObject.get("data").getAsJsonObject();
			float bottom = bboxValueJsonObj.get("bottom").getAsFloat();
			float right = bboxValueJsonObj.get("right").getAsFloat();
			float top = bboxValueJsonObj.get("top").getAsFloat();
			float left = bboxValueJsonObj.get("left").getAsFloat();

			// The arguments follow the same bottom, right, top, left order as the setter calls in
			// restoreBoundingBoxValue.
			effectBoundingBoxParam.addKeyFrame(progress, bottom, right, top, left);

		}
	}
}
