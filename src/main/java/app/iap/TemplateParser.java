/*
 * Loads a template folder's settings and unpacks zip archives into app directories. A parser is
 * built from a root directory and a folder name. parseTemplateFiles then fills its public fields
 * from two optional files in that folder: a picture-in-picture description (PinPTemplate.cpt) and
 * TitleTemplate.xml. The cpt gives the source image, animation frames, aspect ratio and placement
 * box; the XML gives alias, SKU and PIP type. The getters only read those fields back, so they
 * hold defaults until parsing runs. Static helpers extract zip entries under an output directory
 * and resolve the directories named by App.getStickersDir and App.getColorPresetDir, creating them
 * when absent.
 */
package app.iap;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.MovieView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TemplateParser
{
    /**
     * The template folder path is rootDir + separator + folderName, and every file lookup below
     * builds on it.
     */
    public String rootDir;
    public String folderName;
    public String sku;
    public String fileName;
    public String alias;
    public int pipType = 0;
    /**
     * Absolute frame paths from every PictureList. parseTemplateFiles appends without clearing, so
     * a second call adds the same frames again.
     */
    public List<String> imagePaths = new ArrayList<String>();
    /**
     * Set only when a source lists more than one animation image; otherwise it keeps its earlier
     * value, starting at 0.
     */
    public long animationDuration = 0;
    /**
     * The placement fields hold the values of the last PictureList parsed.
     */
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    /**
     * Read from SrcAspectRatioX and SrcAspectRatioY; parsing throws if either attribute is
     * missing.
     */
    public int aspectRatioX;
    public int aspectRatioY;

    public TemplateParser(String rootDirPath, String templateFolderName)
    {
        rootDir = rootDirPath;
        folderName = templateFolderName;
    }

    public int getImageCount()
    {
        return imagePaths.size();
    }

    public float getCenterX()
    {
        return centerX;
    }

    public float getCenterY()
    {
        return centerY;
    }

    public int getAspectRatioY()
    {
        return aspectRatioY;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getFolderName()
    {
        return folderName;
    }

    public int getPipType()
    {
        return pipType;
    }

    public String getSku()
    {
        return sku;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public int getAspectRatioX()
    {
        return aspectRatioX;
    }

    /**
     * True when the marker file has1to1.tmp exists directly inside the template folder; nothing is
     * created here.
     */
    public boolean hasOneToOneFile()
    {
        String oneToOneTag = rootDir + File.separator + folderName + File.separator+ "has1to1.tmp";
        File fileCheck = new File(oneToOneTag);
        return fileCheck.exists();
    }

    /**
     * Creates the "_1_1" variant of the stickers directory if needed. It then returns true only if
     * rootDir is exactly that path string, so a rootDir with a trailing separator or another
     * spelling of the same path gives false.
     */
    public boolean isOneToOne()
    {
        String dirCheck = getOrCreateDir("_1_1");
        if(dirCheck == null || dirCheck.isEmpty() || !dirCheck.equals(rootDir))
            return false;
        return true;
    }

    /**
     * Parses the cpt file first and the title XML second, so when PIPTYPE is 4 the XML FILENAME
     * replaces any name taken from the cpt. Either file may be absent, and then its fields keep
     * their earlier values. Malformed XML, a missing element or a non-numeric attribute ends
     * parsing with an exception, leaving fields already set in place.
     */
    public void parseTemplateFiles(boolean isPortrait) throws IOException, ParserConfigurationException, SAXException
    {
        String templateFolderPath = rootDir + File.separator + folderName+File.separator;
        // PinP template
        File cptFile = new File(templateFolderPath+"PinPTemplate.cpt");
        if (cptFile.exists())
        {
            // Opened outside the try, so if opening fails there is nothing to close and
            // FileNotFoundException propagates.
            InputStream is = new FileInputStream(cptFile);
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(is);
                Element root = document.getDocumentElement();
                // getElementsByTagName matches descendants at any depth. Each PictureList
                // overwrites the scalar fields, so the last one wins.
                NodeList pictureListNodes = root.getElementsByTagName("PictureList");
                for (int i=0; i<pictureListNodes.getLength(); i++) {
                    Element metaPictureListNode = (Element) pictureListNodes.item(i);
                    Element metaPictureNode = (Element) metaPictureListNode.getElementsByTagName("MetaPicture").item(0);
                    Element metaSourceNode = (Element) ((Element)metaPictureNode.getElementsByTagName("SourceList").item(0)).getElementsByTagName("MetaSource").item(0);
                    String sourceFileName = metaSourceNode.getAttribute("FileName");
                    // Keeps only the part after the last backslash, e.g. "C:\pics\a.png" becomes
                    // "a.png". A name with no backslash, or one only at index 0, leaves fileName
                    // untouched.
                    int lastPathSlash = sourceFileName.lastIndexOf('\\');
                    if (lastPathSlash > 0) {
                        fileName = sourceFileName.substring(lastPathSlash + 1);
                    }
                    int aniImgCount = 0;
                    String aniImgCountTmp = metaSourceNode.getAttribute("AnimationImgCount");
                    // getAttribute returns an empty string for a missing attribute, so an absent
                    // count is treated as 0.
                    if (!aniImgCountTmp.isEmpty())
                        aniImgCount = Integer.parseInt(aniImgCountTmp, 10);
                    if (aniImgCount > 1)
                    {
                        String imgList = metaSourceNode.getAttribute("AnimationImgList");
                        if (!imgList.isEmpty())
                        {
                            // Split file list
                            int currentPos = 0;
                            int len = imgList.length();
                            // Skips the leading spaces of each entry, keeps trailing ones, and
                            // cuts at the next comma. Example: "a.png, b.png,c.png" yields a.png,
                            // b.png and c.png, each prefixed with the folder path. The loop stops
                            // at the last comma and the remainder is added below, so a list ending
                            // in a comma adds nothing more.
                            while (currentPos < len) {
                                while (currentPos < len && ' ' == imgList.charAt(currentPos)) {
                                    ++currentPos;
                                }
                                if (currentPos < len) {
                                    int findVal = imgList.indexOf(',', currentPos);
                                    if (-1 == findVal) {
                                        break;
                                    }
                                    String path = imgList.substring(currentPos, findVal);
                                    imagePaths.add(templateFolderPath + path);
                                    currentPos = findVal + 1;
                                }
                            }
                            if (currentPos < len) {
                                // Consume last string split by comma
                                String path = imgList.substring(currentPos);
                                imagePaths.add(templateFolderPath + path);
                            }
                            // Duration is read only inside this branch, so a single-image source
                            // keeps the previous value.
                            String animationDurationString = metaSourceNode.getAttribute("AnimationDuration");
                            if (!animationDurationString.isEmpty())
                            {
                                animationDuration = Long.parseLong(animationDurationString, 10);
                            }
                        }
                    }
                    // Get Aspect Ratio line.
                    String ars = metaSourceNode.getAttribute("SrcAspectRatioX");
                    // A missing attribute yields "" and parseInt throws NumberFormatException,
                    // which aborts the whole parse.
                    aspectRatioX = Integer.parseInt(ars, 10);
                    ars = metaSourceNode.getAttribute("SrcAspectRatioY");
                    aspectRatioY = Integer.parseInt(ars, 10);
                    Element portionListNode = (Element) metaPictureNode.getElementsByTagName("Position1List").item(0);
                    Element metaPositionNode = (Element) portionListNode.getElementsByTagName("MetaPosition1").item(0);
                    centerX = Float.parseFloat(metaPositionNode.getAttribute("CenterX"));
                    centerY = Float.parseFloat(metaPositionNode.getAttribute("CenterY"));
                    width = Float.parseFloat(metaPositionNode.getAttribute("Width"));
                    // Portrait stretches width only: for example 0.45 becomes 0.45 × 16/9 = 0.8,
                    // while height is read unscaled.
                    if(isPortrait)
                        width *= (16.0F/9.0F);
                    height = Float.parseFloat(metaPositionNode.getAttribute("Height"));
                }
            }
            finally
            {
                is.close();
            }
        }

        // use XML parser to read the TitleTemplate.xml
        File xmlFile = new File(rootDir + File.separator + folderName + File.separator + "TitleTemplate.xml");

        if (xmlFile.exists())
        {
            // Starts null so the finally block closes only a stream that was actually opened.
            InputStream is = null;

            try
            {
                is = new FileInputStream(xmlFile);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(is);
                Element root = document.getDocumentElement();
                // Only the first TEMPLATE inside the first TEMPLATE_LIST is read; a missing
                // element leads to NullPointerException.
                Element templateListNode = (Element) root.getElementsByTagName("TEMPLATE_LIST").item(0);
                Element templateNode = (Element) templateListNode.getElementsByTagName("TEMPLATE").item(0);

                alias = templateNode.getAttribute("ALIAS");
                sku = templateNode.getAttribute("SKU");
                // PIPTYPE is required; an empty attribute makes parseInt throw after alias and sku
                // are already set.
                pipType = Integer.parseInt(templateNode.getAttribute("PIPTYPE"), 10);
                if (pipType == 4)
                {
                    fileName = templateNode.getAttribute("FILENAME");
                }
            }
            finally
            {
               if (is != null)
               {
                   is.close();
               }
            }
        }
    }

    /**
     * Index must be below getImageCount(), otherwise IndexOutOfBoundsException is thrown.
     */
    public String getImagePath(int index)
    {
        return imagePaths.get(index);
    }

    public long getAnimationDuration()
    {
        return animationDuration;
    }
    
    /**
     * Extracts every entry of the stream into outDir and returns outDir. If any entry fails or
     * resolves outside outDir, it logs and returns null. Entries written before the failure stay
     * on disk.
     */
    public static File unzipFile(File outDir, InputStream inputStream)
    {
    	// Runs before reading, so the directory and its no-media file exist even when extraction
    	// fails.
    	app.diagnostics.FileUtils.ensureDirectory(outDir);
        app.diagnostics.FileUtils.createNoMediaFile(outDir);

        BufferedInputStream bin;
        ZipInputStream zin;
        // One 1 MiB buffer is reused for all entries.
        byte[] buffer = new byte[1024 * 1024];
        int count;

        bin = new BufferedInputStream(inputStream);
        zin = new ZipInputStream(bin);

        try
        {
            try
            {
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null)
                {
                    String filename = ze.getName();
                    File outFile = new File(outDir, filename);
                    app.diagnostics.FileLogger.info("CptParser", "Extracting file: " + outFile.getAbsolutePath());
                    // Create a path canonicalizer to prevent a zip 
                    // path traversal attack from using .. inside paths
                    String canonicalizedDestinationPath = outFile.getCanonicalPath();
                    String canonicalizedOutDir = outDir.getCanonicalPath();
                    // Compares canonical paths, so names containing .. cannot leave outDir. The
                    // appended separator matters: with outDir /d/out, an entry resolving to
                    // /d/output/x shares the prefix /d/out but fails the /d/out/ test.
                    if (!canonicalizedDestinationPath.equals(canonicalizedOutDir)
                            && !canonicalizedDestinationPath.startsWith(canonicalizedOutDir + File.separator)) {
                        throw new SecurityException("Find a Zip path traversal vulnerability");
                    }
                    

                    if (ze.isDirectory())
                    {
                        outFile.mkdirs();
                        continue;
                    }
                    else
                    {
                        // Archives need not list parent directories before their files, so parents
                        // are created on demand.
                        if (!outFile.getParentFile().exists())
                            outFile.getParentFile().mkdirs();
                    }

                    BufferedOutputStream bos = null;
                    FileOutputStream fos = null;
                    try
                    {
                        fos = new FileOutputStream(outFile);
                        bos = new BufferedOutputStream(fos);

                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so this loop copies exactly one file.
                        while ((count = zin.read(buffer)) != -1)
                        {
                            bos.write(buffer, 0, count);
                        }

                        bos.flush();
                    }
                    catch (Throwable t)
                    {
                        // close what was opened before passing the failure on
                        if (bos != null)
                        {
                            bos.close();
                        }
                        if (fos != null)
                        {
                            fos.close();
                        }
                        zin.closeEntry();
                        // A rethrown Exception reaches the handlers below; an Error skips them but
                        // still reaches the finally block.
                        throw t;
                    }
                    bos.close();
                    fos.close();
                    zin.closeEntry();
                }
            }
            catch(SecurityException e)
            {
                // Both handlers return null, so callers cannot tell a rejected path from an I/O
                // error by the result.
                app.diagnostics.FileLogger.errorWithThrowable("CptParser", "SecurityException: ", e);
                return null;
            }
            catch(Exception e)
            {
                app.diagnostics.FileLogger.errorWithThrowable("CptParser", "Exception: ", e);
                return null;
            }
        }
        finally
        {
            // Runs on every path, including the early null returns above.
            app.diagnostics.IoUtils.closeQuietly(zin);
            app.diagnostics.IoUtils.closeQuietly(bin);
            app.diagnostics.IoUtils.closeQuietly(inputStream);
        }

        return outDir;
    }

    /**
     * Same extraction as the stream overload, but it opens zipFile itself. A missing file is
     * logged and yields null, after outDir has already been created.
     */
    public static File unzipFile(File outDir, File zipFile)
    {
    	app.diagnostics.FileUtils.ensureDirectory(outDir);
        app.diagnostics.FileUtils.createNoMediaFile(outDir);

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(zipFile);
        }
        catch (FileNotFoundException e)
        {
            app.diagnostics.FileLogger.errorWithThrowable("CptParser", "Exception: ", e);
            return null;
        }

        BufferedInputStream bin;
        ZipInputStream zin;
        byte[] buffer = new byte[1024 * 1024];
        int count;

        bin = new BufferedInputStream(fis);
        zin = new ZipInputStream(bin);

        try
        {
            try
            {
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null)
                {
                    String filename = ze.getName();
                    File outFile = new File(outDir, filename);
                    app.diagnostics.FileLogger.info("CptParser", "Extracting file: " + outFile.getAbsolutePath());
                    // Create a path canonicalizer to prevent a zip 
                    // path traversal attack from using .. inside paths
                    String canonicalizedDestinationPath = outFile.getCanonicalPath();
                    String canonicalizedOutDir = outDir.getCanonicalPath();
                    if (!canonicalizedDestinationPath.equals(canonicalizedOutDir)
                            && !canonicalizedDestinationPath.startsWith(canonicalizedOutDir + File.separator)) {
                        throw new SecurityException("Find a Zip path traversal vulnerability");
                    }

                    if (ze.isDirectory())
                    {
                        outFile.mkdirs();
                        continue;
                    }
                    else
                    {
                        if (!outFile.getParentFile().exists())
                            outFile.getParentFile().mkdirs();
                    }

                    BufferedOutputStream bos = null;
                    FileOutputStream fos = null;
                    try
                    {
                        fos = new FileOutputStream(outFile);
                        bos = new BufferedOutputStream(fos);

                        while ((count = zin.read(buffer)) != -1)
                        {
                            bos.write(buffer, 0, count);
                        }

                        bos.flush();
                    }
                    catch (Throwable t)
                    {
                        // close what was opened before passing the failure on
                        if (bos != null)
                        {
                            bos.close();
                        }
                        if (fos != null)
                        {
                            fos.close();
                        }
                        zin.closeEntry();
                        throw t;
                    }
                    bos.close();
                    fos.close();
                    zin.closeEntry();
                }
            }
            catch(SecurityException e)
            {
                app.diagnostics.FileLogger.errorWithThrowable("CptParser", "SecurityException: ", e);
                return null;
            }
            catch(Exception e)
            {
                app.diagnostics.FileLogger.errorWithThrowable("CptParser", "Exception: ", e);
                return null;
            }
        }
        finally
        {
            app.diagnostics.IoUtils.closeQuietly(zin);
            app.diagnostics.IoUtils.closeQuietly(bin);
            app.diagnostics.IoUtils.closeQuietly(fis);
        }

        return outDir;
    }
    
    /**
     * Returns the path from App.getColorPresetDir unchanged, after making sure that directory and
     * its no-media file exist.
     */
    public static String getTempDir()
    {
        String tempDir = App.getColorPresetDir();
        File tempDirFile = new File(tempDir);
        app.diagnostics.FileUtils.ensureDirectory(tempDirFile);
        app.diagnostics.FileUtils.createNoMediaFile(tempDirFile);
        return tempDir;
    }

    /**
     * Portrait mode, as MovieView.isPortrait reports it, uses the "_9_16" variant; otherwise the
     * base stickers directory, created if needed.
     */
    public static String getAspectSuffixDir()
    {
        String dirName;
        if(MovieView.isPortrait())
        {
            dirName = getOrCreateDir("_9_16");
        }
        else
            dirName = getOrCreateDir("");
        return dirName;
    }

    /**
     * The suffix is appended with no separator added: if App.getStickersDir() returns /x/s,
     * "_9_16" gives /x/s_9_16. An empty suffix gives the base directory.
     */
    public static String getOrCreateDir(String folderName)
	{
		String dirName = App.getStickersDir() + folderName;
		File ret = new File(dirName);
		app.diagnostics.FileUtils.ensureDirectory(ret);
        app.diagnostics.FileUtils.createNoMediaFile(ret);
		return dirName;
	}
}
