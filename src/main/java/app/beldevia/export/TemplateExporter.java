/*
 * Turns a timeline text clip into a template XML file and, when the clip's effect has a background
 * texture, a PNG in the same output directory. The constructor copies the clip's text, font,
 * color, alignment, opacity and placement into a MediaTitle laid out on a 1920x1080 frame, and
 * prepares the XML builder. generate() then creates a fresh document, appends a CTemplate root
 * with Header, OutputInfo and LayerList children, and calls save(). The static to* helpers map the
 * clip's integers to the codes the MediaTitle setters take.
 */
package app.beldevia.export;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import glfx.param.Effect;
import glfx.param.TextureParam;
import app.media.MediaTitle;
import app.timeline.TextClip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TemplateExporter extends XmlExporter
{
    public final static String TAG = "f";

    /**
     * Puts the id before the index, so index 4 and id 7 give titleTemplate_7_4.clt.
     */
    public final static String templateFileName(int nIndex, int nId)
    {
        String templateFileName = "titleTemplate_(ID).clt";
        String ID = nId + "_" + nIndex;

        return templateFileName.replace("(ID)", ID);
    }

    public TemplateExporter(TextClip textConfig, File outputDir, int nIndex, int nTemplateID)
    {
        super(new File(outputDir, templateFileName(nIndex, nTemplateID)));

        config = textConfig;
        outPutDir = outputDir;
        index = nIndex;

		project = new MediaTitle();
        Effect[] arrayEffect = {config.getGlfxEffect()};
        project.setEffect(arrayEffect[0]);

        project.setTitle(config.getText());
        // Font size is computed against a fixed 1920x1080 frame, the same size that layoutTitle
        // uses below.
        project.setFontAttrs(config.getFontName(),
                            config.getNormFontSize(),
                            1920, 1080);
        // The font color is passed twice, and the typeface is read from project after setFontAttrs
        // has run.
        project.setFaceAttrs(config.getFontColor(), config.getFontColor(), 1, 0,
                        project.typeface, toFlags(config.getFontStyle()));
        project.setTextAlignmentValue(toLayoutMode(config.getTextAlignment()));
        project.setOpacity(config.getOpacity());

        TextClip.Placement layout = config.getCoordinates();
        // When the clip has no placement, setPosition is skipped.
        if (layout != null)
        {
            project.setPosition(layout.x, layout.y,
                                layout.width, layout.height,
                                toOutputMode(layout.horizontalAlign),
                                toAlignment(layout.verticalAlign),
                                layout.rotateAngle);
        }
        // Layout runs last so it sees the text, font, face, alignment and position set above.
        project.layoutTitle(1920, 1080);

        // generate() uses the builder created here, so it cannot run before construction finishes.
        createBuilder();
    }

    public void generate()
    {
        // Each call starts a new document, and every build method creates its elements from this
        // field, so it must be set before buildRoot runs.
        document = builder.newDocument();

        document.appendChild(buildRoot());

        save();
    }

    public final Element buildRoot()
    {
        // Build the root element.
        Element rootElement = document.createElement("CTemplate");
        rootElement.setAttribute("Version", "1.0"); // Version with string type.

        // Append children.
        rootElement.appendChild(buildHeader());
        // The order of these calls is the order of the root's children: Header, then OutputInfo,
        // then LayerList.
        rootElement.appendChild(buildOutputInfo());
        rootElement.appendChild(buildLayerList());

        return rootElement;
    }

    public final Element buildHeader()
    {
        Element header = document.createElement("Header");
        {
            Element information = document.createElement("Information");
            information.setAttribute("Creator", "CES_Template Exported XML");
            // Append children.
            header.appendChild(information);
        }

        return header;
    }

    public final Node buildLayerList()
    {
        Element layerList = document.createElement("LayerList");

        // A null bitmap means there is no texture, and the title becomes the only layer.
        Bitmap bmp = getBackgroundBitmap();
        if (bmp != null)
        {
            // For example, index 3 gives texture_3.png, written next to the template file.
            String bmpName = "texture_" + index + ".png";
            Rect rect = null;

            {
                FileOutputStream out = null;
                try
                {
                    out = new FileOutputStream(new File(outPutDir, bmpName));
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                catch (FileNotFoundException e)
                {
                    // A failed write stops the export, so no layer refers to a missing bmpName.
                    Log.e(TAG, e.toString());
                    bmp.recycle();
                    throw new Error("Cannot write " + bmpName, e);
                }
                finally
                {
                    // The stream is closed on every path, and a close failure is only logged
                    // without stopping the export.
                    try
                    {
                        if (out != null)
                        {
                            out.close();
                        }
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, e.toString());
                    }
                }
            }

            // The rect spans the whole bitmap, so a 640x360 texture gives (0, 0, 640, 360). It is
            // taken before recycle releases the bitmap.
            rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            bmp.recycle();

            Node layer = new LayerNodeBuilder(document, bmpName, rect).createLayer();

            layerList.appendChild(layer);
        }

        // The title layer is appended after any texture layer, so it follows the background in the
        // list.
        Node title = new LayerXmlBuilder(document, project).createLayer();

        layerList.appendChild(title);

        return layerList;
    }

    public final Node buildOutputInfo()
    {
        Element outputInfo = document.createElement("OutputInfo");
        {
            Element displayMask = document.createElement("DisplayMask");
            // Attributes with Double type, use string to store for consistency.
            displayMask.setAttribute("Left", "0.000000");
            displayMask.setAttribute("Top", "0.000000");
            displayMask.setAttribute("Width", "1.000000");
            displayMask.setAttribute("Height", "1.000000");
            // Append children.
            outputInfo.appendChild(displayMask);


            Element metaOutput = document.createElement("MetaOutput");

            metaOutput.setAttribute("ScreenDiagonal", "20");

            // A 512 by 288 aspect is 16:9, the same ratio as the 1920x1080 frame used for the
            // title.
            metaOutput.setAttribute("ScreenAspectRationX", "512");
            metaOutput.setAttribute("ScreenAspectRationY", "288");
            metaOutput.setAttribute("OutputField", "0");
            metaOutput.setAttribute("OutputQuality", "1");
            metaOutput.setAttribute("OutputWorkingMode", "0");
            outputInfo.appendChild(metaOutput);
        }

        return outputInfo;
    }

    /**
     * Returns null when the effect is missing, when it has no BackgroundTexture parameter, or when
     * that bitmap fails to load; only the last case is logged. buildLayerList recycles any bitmap
     * it gets from here.
     */
    public final Bitmap getBackgroundBitmap()
    {
        Bitmap result = null;

        Effect eff = project.getEffect();
        if (eff == null) {
            return null;
        }
        String sPropName= "BackgroundTexture";
        TextureParam param = (TextureParam)eff.getParameter(sPropName);
        if (param == null) {
            return null;
        }

        Bitmap bmp = param.loadBitmap();

        if (bmp != null)
        {
            result = bmp;
        }
        else
        {
            Log.e(TAG, "Cannot get bitmap from background texture");
        }

        return result;
    }

    public final TextClip config;
    public final MediaTitle project;
    public final File outPutDir;
    public final int index;

    // 1 and 2 are passed through, any other value becomes 0.
    public static int toOutputMode(int value)
    {
        switch (value)
        {
        case 1:
            return 1;
        case 2:
            return 2;
        }

        return 0;
    }

    /**
     * Maps Typeface style bits to face flags: bold sets 1 and italic sets 2. BOLD_ITALIC (3)
     * passes all three tests, and 1 | 2 | 3 stays 3, so styles 0 to 3 come out unchanged.
     */
    public static int toFlags(int value)
    {
        int flags = 0;

        if ((value & Typeface.BOLD) == Typeface.BOLD)
        {
            flags |= 1;
        }
        if ((value & Typeface.ITALIC) == Typeface.ITALIC)
        {
            flags |= 2;
        }
        if ((value & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC)
        {
            flags |= 3;
        }

        return flags;
    }

    // 1 and 2 are passed through, any other value becomes 0.
    public static int toLayoutMode(int value)
    {
        switch (value)
        {
        case 1:
            return 1;

        case 2:
            return 2;
        }

        return 0;
    }

    // 1 and 2 are passed through, any other value becomes 0.
    public static int toAlignment(int value)
    {
        switch (value)
        {
        case 1:
            return 1;
        case 2:
            return 2;
        }

        return 0;
    }
}
