/*
 * Serves as the base for exporters that build a DOM document and write it to one XML file. The
 * constructor prepares a DocumentBuilder, an empty files list and an empty path map. A subclass
 * fills document, adds source files to files, then calls save. save serialises the tree, copies
 * each queued file into the XML file's folder and records source-to-copy absolute paths, which
 * getPathMap exposes to callers.
 */
package app.beldevia.export;

import android.util.Log;

import app.diagnostics.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public abstract class XmlExporter {
  public static final String TAG = "a";

  public final File file;
  public DocumentBuilderFactory factory;
  public DocumentBuilder builder;
  public Document document;

  public final boolean skipExisting = false;
  public List<File> files;
  public Map<String, String> pathMap;

  public XmlExporter(File xmlFile) {
    file = xmlFile;

    // On a ParserConfigurationException createBuilder only logs, leaving builder null for
    // subclasses.
    createBuilder();

    files = new ArrayList<File>();
    pathMap = new HashMap<String, String>();
  }

  /**
   * Copies in 1024-byte chunks until read returns -1 at end of file; the nested finally blocks
   * close the output and then the input, even when a read or write throws.
   */
  public final void copyFile(File src, File dst) throws IOException {
    FileInputStream in = new FileInputStream(src);
    try {
      FileOutputStream out = new FileOutputStream(dst);
      try {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  public Map<String, String> getPathMap() {
    return pathMap;
  }

  public void
  save() {
    // Save the contents to the XML file
    TransformerFactory transformerFactory = TransformerFactory
        .newInstance();

    FileOutputStream fos = null;
    try {
      // A path with no parent makes getParentFile return null; the resulting NullPointerException
      // is caught below and rethrown as an Error.
      if(!file.getParentFile().exists()) file.getParentFile().mkdirs();

      Transformer transformer = transformerFactory.newTransformer();
      fos = new FileOutputStream(file);
      transformer.transform(new DOMSource(document), new StreamResult(fos));

      if(files.size() > 0) {
        for(File f : files) {
          // copy each file next to the XML file, keeping only its name
          File dstFile = new File(file.getParentFile(), f.getAbsolutePath().replace(f.getParent(), ""));

          if(dstFile.exists()) {
            dstFile.delete();
            dstFile.createNewFile();
          }
          copyFile(f, dstFile);

          pathMap.put(f.getAbsolutePath(), dstFile.getAbsolutePath());
        }
      }
    } catch(TransformerConfigurationException e) {
      // Each caught exception is logged and rethrown as an Error that carries only the message, so
      // callers get an unchecked Error instead of the original exception.
      Log.e(TAG, "throw new Error: " + e);
      throw new Error(e.getMessage());
    } catch(TransformerException e) {
      Log.e(TAG, "throw new Error: " + e);
      throw new Error(e.getMessage());
    } catch(NullPointerException e) {
      Log.e(TAG, "throw new Error: " + e);
      throw new Error(e.getMessage());
    } catch(FileNotFoundException e) {
      Log.e(TAG, "throw new Error: " + e);
      throw new Error(e.getMessage());
    } catch(IOException e) {
      Log.e(TAG, "throw new Error: " + e);
      throw new Error(e.getMessage());
    } finally {
      IoUtils.closeQuietly(fos);
    }
  }

  public void createBuilder() {
    factory = DocumentBuilderFactory
        .newInstance();

    try {
      builder = factory.newDocumentBuilder();
    } catch(ParserConfigurationException e) {
      Log.e(TAG, e.getMessage());
    }
  }
}
