/*
 * Builds Effect and EffectFolder objects from XML in the app's assets. loadEffects and
 * loadEffectFolders read Effects/EffectList.xml and Effects/EffectFolderList.xml, turn each
 * element into an object through parseEffect or parseFolder, and file it into the caller's map by
 * category and then by name or id. parseEffect resolves the effect package's resources and data
 * directory, may load a RenderObjectBase class from that package or from a plugin_dex.jar copied
 * out of assets, then loadParameters reads the effect's ParameterList.xml. Each parameter goes
 * parseParameter, then createParameter, then a type-specific create method, with text read by
 * getChildText and numbers by lenient parseInt and parseFloat that fall back to 0.
 */
package app.effects.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.diagnostics.IoUtils;
import app.gl.render.RenderObjectBase;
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
import glfx.param.TextureParam;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EffectXmlParser {
  public static final String TAG = "c";

  /**
   * Root asset folder; each effect's assets live under Effects/<category>/<name>.
   */
  private static final String ASSETS_ROOT = "Effects";

  /**
   * Returns false for a null context or a missing or unparsable list; a null map throws. Folders
   * without a name, category or id are skipped. A later folder with the same category and id
   * replaces an earlier one, and entries already in the map are otherwise kept.
   */
  public static boolean loadEffectFolders(Context context,
      Map<String, HashMap<String, EffectFolder>> foldersByCategory) {
    if (context == null)
      return false;
    if (foldersByCategory == null)
      throw new IllegalArgumentException("No map arguments.");
    InputStream inputStream = null;
    try {
      String listPath = "Effects" + File.separator + "EffectFolderList.xml";
      AssetManager assetManager = context.getResources().getAssets();
      // AssetManager.open throws IOException when the list is missing; the catch below turns that
      // into false.
      inputStream = assetManager.open(listPath);
      Document document = parseXml(inputStream);
      if (document == null)
        return false;
      NodeList nodeList = document.getElementsByTagName("folder");
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          EffectFolder effectFolder = parseFolder(context, (Element) node);
          if (effectFolder != null) {
            HashMap hashMap = foldersByCategory.get(effectFolder.category);
            if (hashMap == null) {
              hashMap = new HashMap<>();
              foldersByCategory.put(effectFolder.category, hashMap);
            }
            hashMap.put(effectFolder.id, effectFolder);
          }
        }
      }
      return true;
    } catch (IOException iOException) {
      return false;
    } finally {
      // Runs on every exit, including the early return after a failed parse, so the opened asset
      // stream is closed.
      IoUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Same flow as loadEffectFolders, applied to EffectList.xml and keyed by category and then
   * effect name, so when two effects in one category share a name only the last is kept.
   * Exceptions other than IOException, such as MissingResourceException from a foreign class load,
   * propagate to the caller.
   */
  public static boolean loadEffects(Context context,
      Map<String, HashMap<String, Effect>> effectsByCategory) {
    if (context == null)
      return false;
    if (effectsByCategory == null)
      throw new IllegalArgumentException("No map arguments.");
    InputStream inputStream = null;
    try {
      String listPath = "Effects" + File.separator + "EffectList.xml";
      AssetManager assetManager = context.getResources().getAssets();
      inputStream = assetManager.open(listPath);
      Document document = parseXml(inputStream);
      if (document == null)
        return false;
      NodeList nodeList = document.getElementsByTagName("effect");
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Effect effect = parseEffect(context, (Element) node);
          if (effect != null) {
            HashMap hashMap = effectsByCategory.get(effect.getCategory());
            if (hashMap == null) {
              hashMap = new HashMap<>();
              effectsByCategory.put(effect.getCategory(), hashMap);
            }
            hashMap.put(effect.getName(), effect);
          }
        }
      }
      return true;
    } catch (IOException iOException) {
      return false;
    } finally {
      IoUtils.closeQuietly(inputStream);
    }
  }

  /**
   * The texture always points at texture.png inside the effect's asset folder, e.g.
   * Effects/<category>/<name>/texture.png; a missing data_type gives 0.
   */
  public static GlfxParam createTextureParameter(Effect effect,
      Element element) {
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    TextureParam textureParam = new TextureParam(effect.getResources(),
        effect.getName(), dataType);
    textureParam.setAssetPath(
        effect.getFilePath() + File.separator + "texture.png");
    return textureParam;
  }

  /**
   * Red, green and blue are required, otherwise the result is null; alpha defaults to "1". The
   * values are passed to ColorParam2 in alpha, red, green, blue order.
   */
  public static GlfxParam createColorPickerParameter(Element element) {
    String redText = getChildText(element, "red_value");
    if (TextUtils.isEmpty(redText))
      return null;
    String greenText = getChildText(element, "green_value");
    if (TextUtils.isEmpty(greenText))
      return null;
    String blueText = getChildText(element, "blue_value");
    if (TextUtils.isEmpty(blueText))
      return null;
    String alphaText = getChildTextOrDefault(element, "alpha_value", "1");
    int red = parseInt(redText);
    int green = parseInt(greenText);
    int blue = parseInt(blueText);
    int alpha = parseInt(alphaText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new ColorParam2(alpha, red, green, blue, dataType);
  }

  /**
   * value is required; range defaults to 1 and offset to 0. For example, <value>0.5</value> with
   * no range or offset gives FloatParam(1, 0, 0.5, dataType).
   */
  public static GlfxParam createFloatParameter(Element element) {
    String valueText = getChildText(element, "value");
    if (TextUtils.isEmpty(valueText))
      return null;
    String rangeText = getChildTextOrDefault(element, "range", "1");
    String offsetText = getChildTextOrDefault(element, "offset", "0");
    float range = parseFloat(rangeText);
    float offset = parseFloat(offsetText);
    float value = parseFloat(valueText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new FloatParam(range, offset, value, dataType);
  }

  /**
   * Same rules as createFloatParameter with integers, e.g. <value>3</value> alone gives
   * IntParam(1, 0, 3, 0).
   */
  public static GlfxParam createIntParameter(Element element) {
    String valueText = getChildText(element, "value");
    if (TextUtils.isEmpty(valueText))
      return null;
    String rangeText = getChildTextOrDefault(element, "range", "1");
    String offsetText = getChildTextOrDefault(element, "offset", "0");
    int range = parseInt(rangeText);
    int offset = parseInt(offsetText);
    int value = parseInt(valueText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new IntParam(range, offset, value, dataType);
  }

  /**
   * No child is required: x and y default to 0 and a missing data_type gives 0, so an empty
   * element still yields PositionParam(0, 0, 0).
   */
  public static GlfxParam createPositionParameter(Element element) {
    String xText = getChildTextOrDefault(element, "x_value", "0");
    String yText = getChildTextOrDefault(element, "y_value", "0");
    float x = parseFloat(xText);
    float y = parseFloat(yText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new PositionParam(x, y, dataType);
  }

  /**
   * Needs a value and at least one selection element. Options keep document order, and because
   * getElementsByTagName searches all descendants, nested selection elements are counted too.
   */
  public static GlfxParam createSelectionParameter(Element element) {
    String valueText = getChildText(element, "value");
    if (TextUtils.isEmpty(valueText))
      return null;
    NodeList nodeList = element.getElementsByTagName("selection");
    if (nodeList == null || nodeList.getLength() <= 0)
      return null;
    String[] selections = new String[nodeList.getLength()];
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      selections[i] = node.getTextContent();
    }
    int value = parseInt(valueText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new SelectionParam(value, selections, dataType);
  }

  /**
   * Same required children and defaults as createColorPickerParameter, but builds a ColorParam.
   */
  public static GlfxParam createColorParameter(Element element) {
    String redText = getChildText(element, "red_value");
    if (TextUtils.isEmpty(redText))
      return null;
    String greenText = getChildText(element, "green_value");
    if (TextUtils.isEmpty(greenText))
      return null;
    String blueText = getChildText(element, "blue_value");
    if (TextUtils.isEmpty(blueText))
      return null;
    String alphaText = getChildTextOrDefault(element, "alpha_value", "1");
    int red = parseInt(redText);
    int green = parseInt(greenText);
    int blue = parseInt(blueText);
    int alpha = parseInt(alphaText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new ColorParam(alpha, red, green, blue, dataType);
  }

  /**
   * Null gives 0 without logging; text that is not a plain decimal int, such as "1.5" or " 3", is
   * logged and also gives 0.
   */
  public static int parseInt(String text) {
    if (text == null)
      return 0;
    int value = 0;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException numberFormatException) {
      Log.e(TAG, "parse int fail: " + numberFormatException);
    }
    return value;
  }

  /**
   * Returns the package's data directory, or null when that package is not installed.
   */
  public static String getDataDir(Context context,
      String packageName) {
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      return applicationInfo.dataDir;
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      return null;
    }
  }

  /**
   * Resources of the named installed package, so that its assets can be opened; null when it is
   * not found, which makes parseEffect drop the effect.
   */
  public static Resources getPackageResources(Context context,
      String packageName) {
    PackageManager packageManager = context.getPackageManager();
    try {
      return packageManager.getResourcesForApplication(packageName);
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      return null;
    }
  }

  /**
   * Returns the parsed document, or null after logging any factory, builder, SAX or I/O failure;
   * callers treat null as a failed load.
   */
  public static Document parseXml(InputStream inputStream) {
    DocumentBuilder documentBuilder = null;
    Document document = null;
    DocumentBuilderFactory documentBuilderFactory =
        DocumentBuilderFactory.newInstance();
    if (documentBuilderFactory == null) {
      Log.e(TAG, "DocumentBuilderFactory create fail");
      return null;
    }
    try {
      // External general and parameter entities are switched off before the builder is created, so
      // that entity references in the XML are not resolved from outside the document.
      documentBuilderFactory.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException parserConfigurationException) {
      // the parser does not offer these features; keep its defaults
    }
    try {
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
    } catch (ParserConfigurationException parserConfigurationException) {
      Log.e(TAG, "newDocumentBuilder fail: " + parserConfigurationException);
    }
    if (documentBuilder == null) {
      Log.e(TAG, "newDocumentBuilder fail");
      return null;
    }
    try {
      document = documentBuilder.parse(inputStream);
    } catch (SAXException sAXException) {
      Log.e(TAG, "parse fail: " + sAXException);
    } catch (IOException iOException) {
      Log.e(TAG, "parse fail: " + iOException);
    }
    if (document == null) {
      Log.e(TAG, "Document parse fail");
      return null;
    }
    Element element = document.getDocumentElement();
    // normalize merges adjacent text nodes, so getTextContent on a child returns its text as one
    // run.
    element.normalize();
    return document;
  }

  /**
   * Requires folder_name, effect_category and folder_id; the sku and the video URL may be null.
   * Each folder_thumbnail descendant adds its text to the URL list in document order. The context
   * argument is not read.
   */
  public static EffectFolder parseFolder(Context context,
      Element folderElement) {
    String folderName = getChildText(folderElement, "folder_name");
    if (TextUtils.isEmpty(folderName)) {
      return null;
    }
    String effectCategory = getChildText(folderElement, "effect_category");
    if (TextUtils.isEmpty(effectCategory)) {
      return null;
    }
    String folderId = getChildText(folderElement, "folder_id");
    if (TextUtils.isEmpty(folderId)) {
      return null;
    }
    String folderSku = getChildText(folderElement, "folder_sku");
    String videoUrl = getChildText(folderElement, "folder_video_url");
    ArrayList<String> thumbnailUrls = new ArrayList<>();
    NodeList thumbnailNodes = folderElement.getElementsByTagName(
        "folder_thumbnail");
    for (int i = 0; i < thumbnailNodes.getLength(); i++) {
      Node thumbnailNode = thumbnailNodes.item(i);

      if (thumbnailNode.getNodeType() == Node.ELEMENT_NODE) {
        String thumbnailUrl = thumbnailNodes.item(i).getTextContent();
        thumbnailUrls.add(thumbnailUrl);
      }
    }
    return new EffectFolder(folderName, folderId, effectCategory, folderSku,
        thumbnailUrls, videoUrl);
  }

  /**
   * Returns null when the name, category or id is empty, or when the package's resources cannot be
   * found. The asset path is built from category and name rather than id, e.g. category Blur and
   * name Soft give Effects/Blur/Soft.
   */
  public static Effect parseEffect(Context context, Element effectElement) {
    String effectName = getChildText(effectElement, "effect_name");
    if (TextUtils.isEmpty(effectName)) {
      return null;
    }

    String effectCategory = getChildText(effectElement, "effect_category");
    if (TextUtils.isEmpty(effectCategory)) {
      return null;
    }

    String effectId = getChildText(effectElement, "effect_id");
    if (TextUtils.isEmpty(effectId)) {
      return null;
    }

    String folder_id = getChildText(effectElement, "effect_folder_id");

    String effect_only_support = getChildText(effectElement,
        "effect_only_support");

    String packageName = getChildText(effectElement, "effect_package");
    if (TextUtils.isEmpty(packageName)) {
      //如果没有参数则使用本程序的包名
      packageName = context.getPackageName();
    }
    // True when the effect's package is this app; it chooses how a foreign class is loaded and is
    // stored on the Effect.
    boolean inOurPackage = context.getPackageName().equals(packageName);
    Resources pkgResources = getPackageResources(context, packageName);

    if (pkgResources == null) {
      return null;
    }
    String pkgDataPath = getDataDir(context, packageName);

    String foreignClass = getChildText(effectElement, "foreign_class");
    Class clazz = null;

    // A foreign class is optional: clazz stays null when foreign_class is absent, and
    // loadForeignClass may also return null or throw MissingResourceException.
    if (!TextUtils.isEmpty(foreignClass)) {
      clazz = loadForeignClass(context, packageName, foreignClass,
          inOurPackage);
    }

    String effectFilePath = ASSETS_ROOT + File.separator + effectCategory
        + File.separator + effectName;
    Effect effect = new Effect(effectName, effectId, effectCategory,
        packageName, pkgDataPath, pkgResources, clazz, effectFilePath,
        folder_id, effect_only_support, inOurPackage);

    // Only opening ParameterList.xml can throw here; a missing list is ignored, so the effect is
    // still returned with no parameters.
    try {
      loadParameters(effect);
    } catch (IOException ignored) {
    }
    return effect;
  }

  /**
   * Creates the typed parameter described by the element's parameter_type.
   *
   * @param effect
   *     effect
   * @param element
   *     xml element
   */
  public static GlfxParam createParameter(Effect effect, Element element) {

    // The parameter_type text is mapped through ParamType.fromName; an absent or unrecognised type
    // is logged and gives null.
    String type = getChildText(element, "parameter_type");
    if (type == null) {
      Log.e(TAG, "No parameter type for effect: " + effect.getName());
      return null;
    }
    GlfxParam.ParamType paramType = GlfxParam.ParamType.fromName(type);

    if (paramType == null) {
      Log.e(TAG, "Invalid parameter type: " + type);
      return null;
    }
    GlfxParam param = null;
    switch (paramType) {

      case INT: {
        param = createIntParameter(element);
        break;
      }
      case COLOR: {
        param = createColorParameter(element);
        break;
      }
      case COLORPICKER: {
        param = createColorPickerParameter(element);
        break;
      }
      case TEXTURE: {
        param = createTextureParameter(effect, element);
        break;
      }
      case FLOAT: {
        param = createFloatParameter(element);
        break;
      }
      case BOOLEAN: {
        param = createBooleanParameter(element);
        break;
      }
      case SELECTION: {
        param = createSelectionParameter(element);

        break;
      }
      case BOUNDINGBOX: {
        param = createBoundingBoxParameter(element);
        break;
      }
      case POSITION: {
        param = createPositionParameter(element);
        break;
      }
      // KEYFRAMELIST is recognised but no value is built, so such parameters are dropped by
      // parseParameter.
      case KEYFRAMELIST: {
        Log.e(TAG, "Unsupported parameter type: " + paramType.typeName);
        break;
      }
      default: {
        Log.e(TAG, "Invalid parameter type: " + paramType.typeName);
      }
    }
    return param;
  }

  /**
   * Opens the list through the effect's own Resources, so for another package the list comes from
   * that package's assets. A parse failure simply returns with no parameters added. Parameters are
   * added in document order, skipping any that parseParameter rejects.
   */
  public static void loadParameters(Effect effect) throws IOException {
    String parameterListPath = effect.getFilePath() + File.separator +
        "ParameterList.xml";
    InputStream paraInput = null;
    try {
      paraInput = effect.getResources().getAssets().open(parameterListPath);
      Document document = parseXml(paraInput);
      if (document == null) {
        return;
      }
      NodeList parameterNodes = document.getElementsByTagName(
          "effect_parameter");
      for (int i = 0; i < parameterNodes.getLength(); i++) {
        Node parameterNode = parameterNodes.item(i);
        if (parameterNode.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        GlfxParam parameter = parseParameter(effect, (Element) parameterNode);
        if (parameter != null) {
          effect.addParameter(parameter);
        }
      }
    } finally {
      IoUtils.closeQuietly(paraInput);
    }
  }

  /**
   * Sets the visual range only when both min and max are non-empty; getAttribute returns an empty
   * string for an absent attribute, so a single bound is ignored.
   */
  public static void applyLimits(GlfxParam param, Element paraElement) {
    String minAttr = paraElement.getAttribute("min");
    String maxAttr = paraElement.getAttribute("max");
    if (TextUtils.isEmpty(minAttr) || TextUtils.isEmpty(maxAttr)) {
      return;
    }
    if (param instanceof IntParam) {
      int min = parseInt(minAttr);
      int max = parseInt(maxAttr);
      ((IntParam) param).setVisualRange(min, max);
    } else if (param instanceof FloatParam) {
      int min = parseInt(minAttr);
      int max = parseInt(maxAttr);
      ((FloatParam) param).setVisualRange(min, max);
    }
  }

  /**
   * The edges default to a full box, with top and left 0 and bottom and right 1. The values are
   * passed in bottom, right, top, left order.
   */
  public static GlfxParam createBoundingBoxParameter(Element element) {
    String bottom = getChildTextOrDefault(element, "bottom_value", "1");
    String right = getChildTextOrDefault(element, "right_value", "1");
    String top = getChildTextOrDefault(element, "top_value", "0");
    String left = getChildTextOrDefault(element, "left_value", "0");
    float bottomValue = parseFloat(bottom);
    float rightValue = parseFloat(right);
    float topValue = parseFloat(top);
    float leftValue = parseFloat(left);
    String dataType = getChildText(element, "data_type");
    int dataTypeValue = parseInt(dataType);

    return new BoundingBoxParam(bottomValue, rightValue, topValue, leftValue,
        dataTypeValue);
  }

  /**
   * Checks parameter_name first, builds the typed value, then requires glsl_name and glsl_type; if
   * any is missing the result is null even when the value parsed. progress_mode may be null, and a
   * missing progress_cycle becomes 0.
   */
  public static GlfxParam parseParameter(Effect effect, Element element) {
    String name = getChildText(element, "parameter_name");
    if (TextUtils.isEmpty(name)) {
      return null;
    }
    GlfxParam parameter = createParameter(effect, element);
    if (parameter == null) {
      return null;
    }
    String glslName = getChildText(element, "glsl_name");
    if (TextUtils.isEmpty(glslName)) {
      return null;
    }
    String glslType = getChildText(element, "glsl_type");
    if (TextUtils.isEmpty(glslType)) {
      return null;
    }
    parameter.setName(name);
    parameter.setGlslName(glslName);
    parameter.setGlslType(GlfxParam.GlslType.fromName(glslType));
    parameter.setProgressMode(getChildText(element, "progress_mode"));
    parameter.setProgressCycle(
        parseFloat(getChildText(element, "progress_cycle")));
    applyCommonAttributes(parameter, element);
    return parameter;
  }

  /**
   * Same rules as parseInt, for floats: null or unparsable text gives 0, e.g. "abc" is logged and
   * returns 0.0, while "1e-3" parses to 0.001.
   */
  public static float parseFloat(String text) {
    if (text == null) {
      return 0.0F;
    }
    float value = 0.0F;

    try {
      value = Float.parseFloat(text);
    } catch (NumberFormatException e) {
      Log.e(TAG, "parse float fail: " + e);
    }
    return value;
  }

  /**
   * @param parameter
   *     effect parameter
   * @param element
   *     xml element
   */
  public static void applyCommonAttributes(GlfxParam parameter,
      Element element) {
    // Only the exact lowercase value "true" counts; "True" or an absent attribute gives false.
    String adjustable = element.getAttribute("adjustable");
    boolean isAdjustable = "true".equals(adjustable);
    parameter.setAdjustable(isAdjustable);
    String isLink = element.getAttribute("is_link");
    // The is_link attribute drives the animated flag.
    boolean isAnimated = "true".equals(isLink);
    parameter.setAnimated(isAnimated);
    // Limits and the link_parameter comment are applied only to adjustable parameters; for other
    // parameters the comment is not set.
    if (isAdjustable) {
      if ((parameter instanceof IntParam) || (parameter instanceof FloatParam)) {
        applyLimits(parameter, element);
      }
      // An absent link_parameter attribute gives an empty string, not null.
      parameter.setComment(element.getAttribute("link_parameter"));
    }
  }

  /**
   * Boolean.parseBoolean ignores case and returns false for anything else, e.g. "TRUE" gives true
   * and "yes" gives false.
   */
  public static boolean parseBoolean(String text) {
    if (text == null) {
      return false;
    }
    boolean value = false;
    try {
      value = Boolean.parseBoolean(text);
    } catch (NumberFormatException e) {
      Log.e(TAG, "" + e);
    }
    return value;
  }

  /**
   * value must be present, even though any text other than "true" in any case yields false.
   */
  public static GlfxParam createBooleanParameter(Element element) {
    String valueText = getChildText(element, "value");
    if (TextUtils.isEmpty(valueText)) {
      return null;
    }
    boolean value = parseBoolean(valueText);
    String dataTypeText = getChildText(element, "data_type");
    int dataType = parseInt(dataTypeText);
    return new BoolParam(value, dataType);
  }

  /**
   * A missing child and an empty one both fall back to defaultText, e.g. <range></range> gives "1"
   * in createFloatParameter.
   */
  public static String getChildTextOrDefault(Element element,
      String tagName, String defaultText) {
    String text = getChildText(element, tagName);
    return TextUtils.isEmpty(text) ? defaultText : text;
  }

  /**
   * Takes the first matching descendant at any depth, not only a direct child, and returns its
   * whole text content; null when no such element exists.
   */
  public static String getChildText(Element element,
      String tagName) {
    NodeList nodeList = element.getElementsByTagName(tagName);
    if (nodeList != null && nodeList.getLength() > 0) {
      Node node = nodeList.item(0);
      return node.getTextContent();
    }
    return null;
  }

  /**
   * Copies the plugin_dex.jar asset into dexFile. Returns true once every byte has been handed
   * to the output stream.
   */
  public static boolean copyPluginDex(Context context, File dexFile) {
    BufferedInputStream bufferedInputStream = null;
    BufferedOutputStream bufferedOutputStream = null;

    InputStream inputStream = null;

    try {
      AssetManager assetManager = context.getResources().getAssets();
      inputStream = assetManager.open("plugin_dex.jar");
      bufferedInputStream = new BufferedInputStream(inputStream);
      bufferedOutputStream = new BufferedOutputStream(
          new FileOutputStream(dexFile));

      int count;
      byte[] bytes = new byte[8192];

      // Copies in chunks of 8192 bytes until read reports end of stream with -1.
      while ((count = bufferedInputStream.read(bytes, 0, 8192)) > 0) {
        bufferedOutputStream.write(bytes, 0, count);
      }
      bufferedOutputStream.flush();
      return true;

    } catch (IOException iOException) {
      // The output is closed before the delete so the partial file is released, and false makes
      // loadForeignClass throw.
      IoUtils.closeQuietly(bufferedOutputStream);
      dexFile.delete();
      return false;
    } finally {
      // The output is closed again here after a failure; closeQuietly handles the repeat.
      IoUtils.closeQuietly(bufferedOutputStream);
      IoUtils.closeQuietly(bufferedInputStream);
      IoUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Returns the loaded class, or null when it cannot be loaded. The result is a raw Class, so it
   * is not checked to extend RenderObjectBase.
   */
  public static Class<? extends RenderObjectBase> loadForeignClass(
      Context context, String packageName, String className,
      boolean inOurPackage) {
    Class clazz = null;
    if (inOurPackage) {
      Context packageContext = null;
      ClassLoader classLoader = null;
      try {
        // CONTEXT_INCLUDE_CODE makes the package context carry that package's code, so its class
        // loader can find the class.
        packageContext = context.createPackageContext(packageName,
            Context.CONTEXT_INCLUDE_CODE |
                Context.CONTEXT_IGNORE_SECURITY);
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      }
      if (packageContext == null) {
        return null;
      }
      classLoader = packageContext.getClassLoader();
      if (classLoader == null) {
        return null;
      }
      try {
        // Class.forName with true also runs the class's static initializers.
        clazz = Class.forName(className, true, classLoader);
      } catch (ClassNotFoundException classNotFoundException) {

      }
    } else {
      // For any other package the class is looked up in plugin_dex.jar from this app's assets,
      // copied once into the private dex directory and reused while that file exists.
      File dexDir = context.getDir("dex", Context.MODE_PRIVATE);
      File dexFile = new File(dexDir, "plugin_dex.jar");
      // Copies only when the file is absent; a failed copy throws MissingResourceException, which
      // passes up through parseEffect and loadEffects.
      if (!dexFile.exists() && !copyPluginDex(context, dexFile)) {
        throw new MissingResourceException(
            "Try to load " + className + ", but cannot find " +
                dexFile.getAbsolutePath() + "!", className, className);
      }

      File outDexDir = context.getDir("outdex", Context.MODE_PRIVATE);
      String dexPath = dexFile.getAbsolutePath();
      String optimizedDir = outDexDir.getAbsolutePath();
      DexClassLoader dexClassLoader = null;
      // outdex is the directory for optimized output. The parent is this app's class loader, so by
      // standard delegation the app's classes are tried first.
      dexClassLoader = new DexClassLoader(dexPath, optimizedDir, null,
          context.getClassLoader());

      try {
        // Unlike the forName path above, loadClass does not run static initializers; any failure
        // is logged and leaves clazz null.
        clazz = dexClassLoader.loadClass(className);
      } catch (Exception exception2) {
        Log.e(TAG, "load foreign class fail because exception happened: " +
            exception2);
      }
    }
    return clazz;
  }
}
