/*
 * Turns one timeline clip into a small XML document with a BeldeVia root, a header and a single
 * MetaPicture, then writes it through the inherited save step. The constructor fixes the output
 * path under dir, and export must then be called to build a fresh document and write it. While the
 * picture list is built, the clip's image path and every animation frame path are appended to the
 * inherited files list. save then copies those files into the XML file's folder and records
 * old-to-new paths in the path map.
 */
package app.beldevia.export;

import app.timeline.MediaClip2;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes one clip as a BeldeVia XML file and queues its image files for copying next to it.
 */
public class BeldeViaExporter extends XmlExporter {
  /**
   * buildFileName fills in both (ID) tokens, so each export gets its own subfolder holding a .cpt
   * file of the same name.
   */
  public static final String FILE_PATTERN = "(ID)" + File.separator + "(ID).cpt";
  public static final String CLASS_NAME = BeldeViaExporter.class
      .getSimpleName();

  public final MediaClip2 picture;
  public final File dir;
  public final int id;

  public static String
  buildFileName(int id, int index) {
    // String.replace swaps every token: for id 7 and index 3 this yields 3_7/3_7.cpt on a
    // slash-separated system, which the constructor resolves under dir.
    return FILE_PATTERN.replace("(ID)", index + "_" + id);
  }

  public BeldeViaExporter(MediaClip2 picture, File dir, int id, int index) {
    super(new File(dir, buildFileName(id, index)));

    this.picture = picture;
    this.dir = dir;
    this.id = id;

    // Makes a new factory and DocumentBuilder, replacing the ones the superclass constructor set;
    // export needs builder to be non-null.
    createBuilder();
  }

  public void
  export() {
    // createRoot and every helper it calls read the document field, so they can only run after
    // this assignment; each export starts from an empty tree.
    document = builder.newDocument();
    document.appendChild(createRoot());

    // Runs only after the tree is complete, because it serialises document and then copies the
    // files queued by createPictureList.
    save();
  }

  public final Element
  createRoot() {
    Element root = document.createElement("BeldeVia");
    root.setAttribute("Version", "1.0");

    root.appendChild(createHeader());
    root.appendChild(createPictureList());

    return root;
  }

  public final Element
  createHeader() {
    Element root = document.createElement("Header");

    Element item = document.createElement("Information");
    item.setAttribute("Creator", "BeldeVia Exported XML");
    root.appendChild(item);

    return root;
  }

  public final Node
  createPictureList() {
    Element pictureList = document.createElement("PictureList"); // start

    // This local named picture shadows the clip field, which is why the clip is reached through
    // this.picture below.
    Element picture = document.createElement("MetaPicture");
    picture.setAttribute("Interpolation", "2");
    picture.setAttribute("PosType", "0");

    Element sourceList = document.createElement("SourceList"); // start

    Element source = document.createElement("MetaSource");
    source.setAttribute("Subtype", "0");
    source.setAttribute("SrcStretchMode", "0");
    source.setAttribute("SrcAspectRatioY", "" + this.picture.getHeight());
    source.setAttribute("SrcAspectRatioX", "" + this.picture.getWidth());
    source.setAttribute("SrcFixed", "true");
    source.setAttribute("UseAlpha", "true");
    // Type becomes 4 when the clip has at least one animation frame and 1 otherwise.
    if(this.picture.getAnimationImageCount() > 0) {
      source.setAttribute("Type", "4");
    } else {
      source.setAttribute("Type", "1");
    }

    // FileName keeps the clip's original path, while the queued copy lands beside the XML file;
    // the path map links the two after save.
    source.setAttribute("FileName", this.picture.getPath());
    this.files.add(new File(this.picture.getPath()));

    sourceList.appendChild(source);

    picture.appendChild(sourceList); // end

    // These attributes are set after source was already appended; DOM nodes are live, so they
    // still appear in the saved XML.
    if(this.picture.getAnimationImageCount() > 0) {
      source.setAttribute("AnimationDuration", this.picture.getAnimationDurationMs() + "");
      source.setAttribute("AnimationImgCount", this.picture.getAnimationImageCount() + "");
      String imgList = "";
      for(int i=0; i<this.picture.getAnimationImageCount(); i++) {
        String file = this.picture.getAnimationImage(i);
        // Every name is followed by a comma and a space, including the last, so frames a.png and
        // b.png give "a.png, b.png, ".
        imgList += file + ", ";

        this.files.add(new File(file));
      }
      source.setAttribute("AnimationImgList", imgList + "");
    }

    // Written as an element with no children; Motion1List below is likewise left empty.
    Element regionList = document.createElement("SourceRegionList");

    picture.appendChild(regionList);

    Element shapeList = document.createElement("ShapeList");

    Element shape = document.createElement("MetaShape");
    shape.setAttribute("MaskStretchMode", "1");
    shape.setAttribute("MaskFile", "");
    shape.setAttribute("ColorKeyRange", "0");
    shape.setAttribute("ColorKey", "0");
    shape.setAttribute("EnableColorKey", "false");

    shapeList.appendChild(shape);

    picture.appendChild(shapeList);

    Element faceList = document.createElement("FaceList");
    Element face = document.createElement("MetaFace");
    face.setAttribute("BlendingColor", "16777215");
    face.setAttribute("EnableBlendingColor", "false");
    face.setAttribute("BlurRadius", "0");
    // Opacity is multiplied by 255 and truncated by the int cast, e.g. 0.5 gives 127.5 and then
    // 127; the position entry below uses the same value.
    face.setAttribute("Alpha", "" + (int) (this.picture.getOpacity() * 255));
    face.setAttribute("Enable", "true");

    faceList.appendChild(face);

    picture.appendChild(faceList);

    Element borderList = document.createElement("BorderList");
    Element border = document.createElement("MetaBorder");
    border.setAttribute("BlurRadius", "0");
    border.setAttribute("Alpha", "255");
    border.setAttribute("Enable", "false");
    border.setAttribute("ValueType", "0");
    border.setAttribute("BorderType", "1");
    border.setAttribute("GradType", "0");
    border.setAttribute("Color2", "16777215");
    border.setAttribute("Color1", "16777215");
    border.setAttribute("Size", "3");

    borderList.appendChild(border);

    picture.appendChild(borderList);

    Element shadowList = document.createElement("ShadowList");
    Element shadow = document.createElement("MetaShadow");
    shadow.setAttribute("BlurRadius", "0");
    shadow.setAttribute("Alpha", "255");
    shadow.setAttribute("GradType", "0");
    shadow.setAttribute("Color2", "328965");
    shadow.setAttribute("Color1", "328965");
    shadow.setAttribute("Height", "false");
    shadow.setAttribute("OffsetY", "7.071068");
    shadow.setAttribute("OffsetX", "7.071068");
    shadow.setAttribute("EnableBorder", "false");
    shadow.setAttribute("EnableShape", "false");

    shadowList.appendChild(shadow);

    picture.appendChild(shadowList);

    Element position1List = document.createElement("Position1List");
    Element position = document.createElement("MetaPosition1");
    position.setAttribute("Alpha", "" + (int) (this.picture.getOpacity() * 255));
    // Size, rotation and centre are copied as they are from the clip's first pip, with no scaling
    // or conversion.
    position.setAttribute("Height", "" + this.picture.getFirstPip().getHeight());
    position.setAttribute("Width", "" + this.picture.getFirstPip().getWidth());
    position.setAttribute("TangentVectorY2", "0");
    position.setAttribute("TangentVectorX2", "0");
    position.setAttribute("TangentVectorY1", "0");
    position.setAttribute("TangentVectorX1", "0");
    position.setAttribute("Degree", "" + this.picture.getFirstPip().getRotation());
    position.setAttribute("CenterY", "" + this.picture.getFirstPip().getPositionY());
    position.setAttribute("CenterX", "" + this.picture.getFirstPip().getPositionX());

    position1List.appendChild(position);

    picture.appendChild(position1List);

    Element motion1List = document.createElement("Motion1List");
    picture.appendChild(motion1List);

    // MetaPicture's children appear in append order: SourceList, SourceRegionList, ShapeList,
    // FaceList, BorderList, ShadowList, Position1List, Motion1List.
    pictureList.appendChild(picture); // end

    return pictureList;
  }
}
