/*
 * Builds an XML listing of a project directory's contents and hands it to the inherited save step,
 * aimed at ProjFileList.xml inside that directory. write() makes a fresh document, the root
 * builder calls the file-list builder, and that calls the per-file builder; all of them use the
 * inherited document, so they need write() to have set it first.
 */
package app.project.io;

import android.util.Log;

import app.beldevia.export.XmlExporter;

import java.io.File;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Generates ProjFileList.xml
 */
public class ProjectFileListWriter extends XmlExporter {    
    
    public static final String TAG = "a";
    public File projectDir;
    public String appName;
    
    public ProjectFileListWriter(File projectDir, String appName) {
        super(new File(projectDir, "ProjFileList.xml"));
        this.projectDir = projectDir;
        this.appName = appName;
    }

    /**
     * Invokes writing of XML document to file
     */    
    public void write() {
        // A new document on each call, so calling write() again does not add a second root.
        document = builder.newDocument();
        document.appendChild(appendRootElement());
        save();
    }
    
    public final Element appendRootElement() {
        Element elem = document.createElement("CLOUDPROJ");
        elem.setAttribute("VERSION", "1.0");
        elem.setAttribute("AP", appName);
        elem.setAttribute("APVER", "12.0");
        
        elem.appendChild(appendFileListElement());
        return elem;        
    }
    
    public final Element appendFileListElement() {
        Element elem = document.createElement("FILE_LIST");
        
        File[] files = projectDir.listFiles();
        
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                    for (File f : file.listFiles()) {
                        // Entries one level down are written as folder, backslash, name on any
                        // platform, for example a\b. Every child entry is listed, folders
                        // included, and no deeper level is visited.
                        elem.appendChild(createFileElement(file.getName() + "\\" + f.getName()));
                    }
                } else if (file.isFile()) {
                    elem.appendChild(createFileElement(file.getName()));
                }
            } catch (DOMException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return elem;
    }
    
    public final Element createFileElement(String fileName) {
        Element elem = document.createElement("FILE");
        elem.setTextContent(fileName);
        return elem;
    }
}
