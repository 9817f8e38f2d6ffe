/*
 * Loads a particle scene in two steps. getScriptFile reads a title XML and takes the SCRIPTNAME of
 * the first TEMPLATE in the first TEMPLATE_LIST. It resolves that name against the title file's
 * directory. parseTemplate then reads that script, records its directory as basePath, and applies
 * EngineAttrib from the first MetaLayer inside the first LayerList. It passes that MetaLayer to
 * Emitter.parseEmitters. Any exception is caught and logged, so getScriptFile returns null and
 * loadTemplate then skips parsing.
 */
package app.particle;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TemplateParser {
  public static final String TAG = "F";
  public ParticleSystem engine;
  public String basePath = null;

  public TemplateParser(ParticleSystem engine) {
    this.engine = engine;
  }

  public final String getScriptFile(String title) {
    String result = null;
    File xmlTemplate = new File(title);
    FileInputStream fis = null;
    try {
      try {
        fis = new FileInputStream(xmlTemplate);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(fis);

        Element root = dom.getDocumentElement();
        Element templateListElement = (Element)root.getElementsByTagName("TEMPLATE_LIST").item(0);
        Element templateElement = (Element)templateListElement.getElementsByTagName("TEMPLATE").item(0);
        String scriptFileName = templateElement.getAttribute("SCRIPTNAME");
        // The script path is relative to the title file's parent directory.
        result = xmlTemplate.getParent() + "/" + scriptFileName;
      } finally {
        if (null != fis) {
          fis.close();
        }
      }
    } catch (Exception e) {
      // The outer catch also covers a failure of close in the inner finally block.
      logError("getScriptFileFromTitleTemplate, exception at process FileInputStream: %s", e);
    }
    logDebug("getScriptFileFromTitleTemplate, result %s", result);
    return result;
  }

  public void loadTemplate(String title) {
    String scriptXmlFile = getScriptFile(title);
    if (scriptXmlFile != null) {
      parseTemplate(scriptXmlFile);
    }
  }

  public final void parseTemplate(String scriptXmlFile) {
    File template = new File(scriptXmlFile);
    logDebug("parseTemplate, %s", scriptXmlFile);
    FileInputStream fis = null;
    try {
      try {
        fis = new FileInputStream(template);
        // basePath is set only once the file opens, so a failed open leaves the previous value.
        basePath = template.getParent();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(fis);
        Element root = dom.getDocumentElement();

        Element layerList = (Element)root.getElementsByTagName("LayerList").item(0);
        Element metaLayer = (Element)layerList.getElementsByTagName("MetaLayer").item(0);
        parseEngineAttrib(metaLayer);

        Emitter.parseEmitters(metaLayer, engine);
      } finally {
        if (null != fis) {
          fis.close();
        }
      }
    } catch (Exception e) {
      logError("parseParticleTemplate, Exception at process FileInputStream: %s", e);
    }
    logDebug("parseParticleTemplate, done");
  }

  public final String getLogTag() {
    // hashCode is appended so that log lines from different parser instances can be told apart.
    return TAG + "[" + hashCode() + "]";
  }

  // Debug logging is disabled.
  public final void logDebug(String format, Object ... argv) {
  }

  public final void logError(String format, Object ... argv) {
    Log.e(getLogTag(), String.format(format, argv));
  }

  public final void parseEngineAttrib(Element element) {
    Element elEngineAttrib = (Element) element.getElementsByTagName("EngineAttrib").item(0);
    String strCacheInterval = elEngineAttrib.getAttribute("CacheInterval");
    // Absent attributes fall back to 100, 1.0 and 30.0, and an absent RandomAccess counts as true.
    long curTime = !TextUtils.isEmpty(strCacheInterval) ? Long.parseLong(strCacheInterval) : 100;

    String strPlaybackSpeed = elEngineAttrib.getAttribute("PlaybackSpeed");
    float playSpeed = !TextUtils.isEmpty(strPlaybackSpeed) ? Float.parseFloat(strPlaybackSpeed) : 1.0f;

    String strUpdateFPS = elEngineAttrib.getAttribute("UpdateFPS");
    float updateFPS = !TextUtils.isEmpty(strUpdateFPS) ? Float.parseFloat(strUpdateFPS) : 30.0f;

    String strRandomAccess = elEngineAttrib.getAttribute("RandomAccess");
    boolean randomAccess = TextUtils.isEmpty(strRandomAccess) || Integer.parseInt(strRandomAccess) != 0;

    // The update frame rate is what gets passed to engine.setScale.
    engine.setScale(updateFPS);
    logDebug("parseEngineAttrib, cacheInterval %d, playSpeed %f, updateFPS %f, randomAccess %b",
        curTime, playSpeed, updateFPS, randomAccess);
  }

  public String getBasePath() {
    return basePath;
  }
}
