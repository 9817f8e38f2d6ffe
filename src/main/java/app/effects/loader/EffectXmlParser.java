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

/**
 * Builds Effect and EffectFolder objects from the XML lists under the Effects asset root. An entry
 * that lacks a required child is skipped by returning null, so one bad entry never aborts the
 * whole list.
 */
public class EffectXmlParser {
  public static final String TAG = "c";

  private static final String ASSETS_ROOT = "Effects";

  /**
   * Fills the map as category, then folder id, then folder. Null context gives false and a null
   * map throws. Returns true even when every entry was skipped; false only when the list asset
   * cannot be opened or parsed.
   */
  public static boolean loadEffectFolders(Context paramContext,
      Map<String, HashMap<String, EffectFolder>> paramMap) {
    if (paramContext == null)
      return false;
    if (paramMap == null)
      throw new IllegalArgumentException("No map arguments.");
    InputStream inputStream = null;
    try {
      String str = "Effects" + File.separator + "EffectFolderList.xml";
      AssetManager assetManager = paramContext.getResources().getAssets();
      inputStream = assetManager.open(str);
      Document document = parseXml(inputStream);
      if (document == null)
        return false;
      NodeList nodeList = document.getElementsByTagName("folder");
      for (int b = 0; b < nodeList.getLength(); b++) {
        Node node = nodeList.item(b);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          EffectFolder effectFolder = parseFolder(paramContext, (Element) node);
          if (effectFolder != null) {
            HashMap hashMap = paramMap.get(effectFolder.category);
            if (hashMap == null) {
              hashMap = new HashMap<>();
              paramMap.put(effectFolder.category, hashMap);
            }
            // A later folder with the same category and id replaces the earlier one.
            hashMap.put(effectFolder.id, effectFolder);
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
   * Same layout as loadEffectFolders, but the inner map is keyed by effect name, not effect id, so
   * two effects sharing a name in one category keep only the last.
   */
  public static boolean loadEffects(Context paramContext,
      Map<String, HashMap<String, Effect>> paramMap) {
    if (paramContext == null)
      return false;
    if (paramMap == null)
      throw new IllegalArgumentException("No map arguments.");
    InputStream inputStream = null;
    try {
      String str = "Effects" + File.separator + "EffectList.xml";
      AssetManager assetManager = paramContext.getResources().getAssets();
      inputStream = assetManager.open(str);
      Document document = parseXml(inputStream);
      if (document == null)
        return false;
      NodeList nodeList = document.getElementsByTagName("effect");
      for (int b = 0; b < nodeList.getLength(); b++) {
        Node node = nodeList.item(b);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Effect effect = parseEffect(paramContext, (Element) node);
          if (effect != null) {
            HashMap hashMap = paramMap.get(effect.getCategory());
            if (hashMap == null) {
              hashMap = new HashMap<>();
              paramMap.put(effect.getCategory(), hashMap);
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
   * The texture always comes from texture.png inside the effect folder, e.g.
   * Effects/blur/gauss/texture.png.
   */
  public static GlfxParam createTextureParameter(Effect paramEffect,
      Element paramElement) {
    String str = getChildText(paramElement, "data_type");
    int i = parseInt(str);
    TextureParam textureParam = new TextureParam(paramEffect.getResources(),
        paramEffect.getName(), i);
    textureParam.setAssetPath(
        paramEffect.getFilePath() + File.separator + "texture.png");
    return textureParam;
  }

  /**
   * Red, green and blue are required and alpha defaults to "1". All channels go through parseInt,
   * so an unparsable value becomes 0. The constructor takes alpha first.
   */
  public static GlfxParam createColorPickerParameter(Element paramElement) {
    String str1 = getChildText(paramElement, "red_value");
    if (TextUtils.isEmpty(str1))
      return null;
    String str2 = getChildText(paramElement, "green_value");
    if (TextUtils.isEmpty(str2))
      return null;
    String str3 = getChildText(paramElement, "blue_value");
    if (TextUtils.isEmpty(str3))
      return null;
    String str4 = getChildTextOrDefault(paramElement, "alpha_value", "1");
    int i = parseInt(str1);
    int j = parseInt(str2);
    int k = parseInt(str3);
    int m = parseInt(str4);
    String str5 = getChildText(paramElement, "data_type");
    int n = parseInt(str5);
    return new ColorParam2(m, i, j, k, n);
  }

  /**
   * Only value is required; range defaults to 1 and offset to 0. The constructor order is range,
   * offset, value, data type.
   */
  public static GlfxParam createFloatParameter(Element paramElement) {
    String str1 = getChildText(paramElement, "value");
    if (TextUtils.isEmpty(str1))
      return null;
    String str2 = getChildTextOrDefault(paramElement, "range", "1");
    String str3 = getChildTextOrDefault(paramElement, "offset", "0");
    float f1 = parseFloat(str2);
    float f2 = parseFloat(str3);
    float f3 = parseFloat(str1);
    String str4 = getChildText(paramElement, "data_type");
    int i = parseInt(str4);
    return new FloatParam(f1, f2, f3, i);
  }

  public static GlfxParam createIntParameter(Element paramElement) {
    String str1 = getChildText(paramElement, "value");
    if (TextUtils.isEmpty(str1))
      return null;
    String str2 = getChildTextOrDefault(paramElement, "range", "1");
    String str3 = getChildTextOrDefault(paramElement, "offset", "0");
    int i = parseInt(str2);
    int j = parseInt(str3);
    int k = parseInt(str1);
    String str4 = getChildText(paramElement, "data_type");
    int m = parseInt(str4);
    return new IntParam(i, j, k, m);
  }

  /**
   * Never returns null: a missing coordinate defaults to 0.
   */
  public static GlfxParam createPositionParameter(Element paramElement) {
    String str1 = getChildTextOrDefault(paramElement, "x_value", "0");
    String str2 = getChildTextOrDefault(paramElement, "y_value", "0");
    float f1 = parseFloat(str1);
    float f2 = parseFloat(str2);
    String str3 = getChildText(paramElement, "data_type");
    int i = parseInt(str3);
    return new PositionParam(f1, f2, i);
  }

  /**
   * Needs a value and at least one selection element. Options keep document order, and selection
   * elements nested at any depth are counted.
   */
  public static GlfxParam createSelectionParameter(Element paramElement) {
    String str1 = getChildText(paramElement, "value");
    if (TextUtils.isEmpty(str1))
      return null;
    NodeList nodeList = paramElement.getElementsByTagName("selection");
    if (nodeList == null || nodeList.getLength() <= 0)
      return null;
    String[] arrayOfString = new String[nodeList.getLength()];
    for (int b = 0; b < nodeList.getLength(); b++) {
      Node node = nodeList.item(b);
      arrayOfString[b] = node.getTextContent();
    }
    int i = parseInt(str1);
    String str2 = getChildText(paramElement, "data_type");
    int j = parseInt(str2);
    return new SelectionParam(i, arrayOfString, j);
  }

  public static GlfxParam createColorParameter(Element paramElement) {
    String str1 = getChildText(paramElement, "red_value");
    if (TextUtils.isEmpty(str1))
      return null;
    String str2 = getChildText(paramElement, "green_value");
    if (TextUtils.isEmpty(str2))
      return null;
    String str3 = getChildText(paramElement, "blue_value");
    if (TextUtils.isEmpty(str3))
      return null;
    String str4 = getChildTextOrDefault(paramElement, "alpha_value", "1");
    int i = parseInt(str1);
    int j = parseInt(str2);
    int k = parseInt(str3);
    int m = parseInt(str4);
    String str5 = getChildText(paramElement, "data_type");
    int n = parseInt(str5);
    return new ColorParam(m, i, j, k, n);
  }

  /**
   * Null or unparsable text yields 0, so a malformed number cannot be told apart from an explicit
   * 0. Only the parse failure is logged.
   */
  public static int parseInt(String paramString) {
    if (paramString == null)
      return 0;
    int i = 0;
    try {
      i = Integer.parseInt(paramString);
    } catch (NumberFormatException numberFormatException) {
      Log.e(TAG, "parse int fail: " + numberFormatException);
    }
    return i;
  }

  /**
   * Null when the package is not installed.
   */
  public static String getDataDir(Context paramContext,
      String paramString) {
    PackageManager packageManager = paramContext.getPackageManager();
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(paramString, 0);
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      return applicationInfo.dataDir;
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      return null;
    }
  }

  public static Resources getPackageResources(Context paramContext,
      String paramString) {
    PackageManager packageManager = paramContext.getPackageManager();
    try {
      return packageManager.getResourcesForApplication(paramString);
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      return null;
    }
  }

  /**
   * Returns null on any failure after logging it; callers never see a parser exception.
   */
  public static Document parseXml(InputStream paramInputStream) {
    DocumentBuilder documentBuilder = null;
    Document document = null;
    DocumentBuilderFactory documentBuilderFactory =
        DocumentBuilderFactory.newInstance();
    if (documentBuilderFactory == null) {
      Log.e(TAG, "DocumentBuilderFactory create fail");
      return null;
    }
    try {
      // External entities are turned off so parsing cannot pull in outside files or network
      // content. A parser without these features keeps its defaults.
      documentBuilderFactory.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException parserConfigurationException) {
      // the parser does not offer these features; keep its defaults
    }
    Object object = null;
    try {
      object = documentBuilderFactory.newDocumentBuilder();
      documentBuilder = (DocumentBuilder) object;
    } catch (ParserConfigurationException parserConfigurationException) {
      Log.e(TAG, "newDocumentBuilder fail: " + parserConfigurationException);
    }
    if (documentBuilder == null) {
      Log.e(TAG, "newDocumentBuilder fail");
      return null;
    }
    try {
      document = documentBuilder.parse(paramInputStream);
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
    // Merges adjacent text nodes before the tree is read.
    element.normalize();
    return document;
  }

  /**
   * Name, category and id are required. Sku and video url may be null, and the thumbnail list may
   * be empty.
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
    // Matches thumbnails at any depth below the folder element, in document order.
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
   * Name, category and id are required. Returns null when the package's resources cannot be
   * obtained. An effect without a readable ParameterList.xml is still returned, with no
   * parameters.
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
    // Chooses how loadForeignClass finds the class: through a package context for this app, or
    // through the plugin dex otherwise.
    boolean inOurPackage = context.getPackageName().equals(packageName);
    Resources pkgResources = getPackageResources(context, packageName);

    if (pkgResources == null) {
      return null;
    }
    String pkgDataPath = getDataDir(context, packageName);

    String foreignClass = getChildText(effectElement, "foreign_class");
    Class clazz = null;

    if (!TextUtils.isEmpty(foreignClass)) {
      clazz = loadForeignClass(context, packageName, foreignClass,
          inOurPackage);
    }

    // Relative to the assets root, e.g. category "blur" and name "gauss" give Effects/blur/gauss.
    String effectFilePath = ASSETS_ROOT + File.separator + effectCategory
        + File.separator + effectName;
    Effect effect = new Effect(effectName, effectId, effectCategory,
        packageName, pkgDataPath, pkgResources, clazz, effectFilePath,
        folder_id, effect_only_support, inOurPackage);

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

    // Returns null when the type is missing or unknown. KEYFRAMELIST is recognised but never
    // built, so it also yields null.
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
   * Throws when the list cannot be opened, but returns quietly when it cannot be parsed.
   * Parameters are added in document order, and invalid ones are dropped.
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
   * Limits apply only when both min and max are present; getAttribute returns "" for an absent
   * attribute.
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
   * Defaults span 0 to 1 on both axes. The constructor order is bottom, right, top, left.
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
   * Requires parameter_name, a buildable typed parameter, glsl_name and glsl_type. A missing
   * progress_cycle becomes 0, and progress_mode may be null.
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
   * Null or unparsable text yields 0.0 and logs only the parse failure.
   */
  public static float parseFloat(String paramString) {
    if (paramString == null) {
      return 0.0F;
    }
    float f = 0.0F;

    try {
      f = Float.parseFloat(paramString);
    } catch (NumberFormatException e) {
      Log.e(TAG, "parse float fail: " + e);
    }
    return f;
  }

  /**
   * @param parameter
   *     effect parameter
   * @param element
   *     xml element
   */
  public static void applyCommonAttributes(GlfxParam parameter,
      Element element) {
    String adjustable = element.getAttribute("adjustable");
    // Only the exact lowercase "true" enables the flag; an absent attribute reads as "".
    boolean isAdjustable = "true".equals(adjustable);
    parameter.setAdjustable(isAdjustable);
    String isLink = element.getAttribute("is_link");
    boolean isAnimated = "true".equals(isLink);
    parameter.setAnimated(isAnimated);
    // Limits and link_parameter are read only for adjustable parameters.
    if (isAdjustable) {
      if ((parameter instanceof IntParam) || (parameter instanceof FloatParam)) {
        applyLimits(parameter, element);
      }
      parameter.setComment(element.getAttribute("link_parameter"));
    }
  }

  /**
   * Boolean.parseBoolean yields true only for "true" in any case, and false for anything else.
   */
  public static boolean parseBoolean(String paramString) {
    if (paramString == null) {
      return false;
    }
    boolean bool = false;
    try {
      bool = Boolean.parseBoolean(paramString);
    } catch (NumberFormatException e) {
      Log.e(TAG, "" + e);
    }
    return bool;
  }

  public static GlfxParam createBooleanParameter(Element paramElement) {
    String str = getChildText(paramElement, "value");
    if (TextUtils.isEmpty(str)) {
      return null;
    }
    boolean bool = parseBoolean(str);
    String str1 = getChildText(paramElement, "data_type");
    int i = parseInt(str1);
    return new BoolParam(bool, i);
  }

  /**
   * The default is used both when the child is missing and when its text is empty.
   */
  public static String getChildTextOrDefault(Element paramElement,
      String paramString1, String paramString2) {
    String str = getChildText(paramElement, paramString1);
    return TextUtils.isEmpty(str) ? paramString2 : str;
  }

  /**
   * Returns the text of the first descendant with this tag at any depth, not only direct children,
   * in document order. Null when there is none.
   */
  public static String getChildText(Element paramElement,
      String paramString) {
    NodeList nodeList = paramElement.getElementsByTagName(paramString);
    if (nodeList != null && nodeList.getLength() > 0) {
      Node node = nodeList.item(0);
      return node.getTextContent();
    }
    return null;
  }

  /**
   * Copies the plugin_dex.jar asset into paramFile. Returns true once every byte has been handed
   * to the output stream.
   */
  public static boolean copyPluginDex(Context paramContext, File paramFile) {
    BufferedInputStream bufferedInputStream = null;
    BufferedOutputStream bufferedOutputStream = null;

    InputStream inputStream = null;

    try {
      AssetManager assetManager = paramContext.getResources().getAssets();
      inputStream = assetManager.open("plugin_dex.jar");
      bufferedInputStream = new BufferedInputStream(inputStream);
      bufferedOutputStream = new BufferedOutputStream(
          new FileOutputStream(paramFile));

      int j;
      byte[] bytes = new byte[8192];

      while ((j = bufferedInputStream.read(bytes, 0, 8192)) > 0) {
        bufferedOutputStream.write(bytes, 0, j);
      }
      bufferedOutputStream.flush();
      return true;

    } catch (IOException iOException) {
      IoUtils.closeQuietly(bufferedOutputStream);
      paramFile.delete();
      return false;
    } finally {
      // Closing the buffered output stream writes out its remaining buffered bytes.
      IoUtils.closeQuietly(bufferedOutputStream);
      IoUtils.closeQuietly(bufferedInputStream);
      IoUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Returns null when the class cannot be found. Throws MissingResourceException when the plugin
   * jar is absent and cannot be copied.
   */
  public static Class<? extends RenderObjectBase> loadForeignClass(
      Context paramContext, String paramString1, String paramString2,
      boolean paramBoolean) {
    Class clazz = null;
    if (paramBoolean) {
      Context context = null;
      ClassLoader classLoader = null;
      try {
        context = paramContext.createPackageContext(paramString1,
            Context.CONTEXT_INCLUDE_CODE |
                Context.CONTEXT_IGNORE_SECURITY);
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      }
      if (context == null) {
        return null;
      }
      classLoader = context.getClassLoader();
      if (classLoader == null) {
        return null;
      }
      try {
        // Passing true runs the class's static initialisers on load.
        clazz = Class.forName(paramString2, true, classLoader);
      } catch (ClassNotFoundException classNotFoundException) {

      }
    } else {
      File file1 = paramContext.getDir("dex", Context.MODE_PRIVATE);
      File file2 = new File(file1, "plugin_dex.jar");
      // The jar is copied only once; an existing file is reused as is.
      if (!file2.exists() && !copyPluginDex(paramContext, file2)) {
        throw new MissingResourceException(
            "Try to load " + paramString2 + ", but cannot find " +
                file2.getAbsolutePath() + "!", paramString2, paramString2);
      }

      File file3 = paramContext.getDir("outdex", Context.MODE_PRIVATE);
      String str1 = file2.getAbsolutePath();
      String str2 = file3.getAbsolutePath();
      DexClassLoader dexClassLoader = null;
      // Using the app's loader as parent lets shared types such as RenderObjectBase resolve to the
      // caller's definitions.
      dexClassLoader = new DexClassLoader(str1, str2, null,
          paramContext.getClassLoader());

      try {
        clazz = dexClassLoader.loadClass(paramString2);
      } catch (Exception exception2) {
        Log.e(TAG, "load foreign class fail because exception happened: " +
            exception2);
      }
    }
    return clazz;
  }
}
