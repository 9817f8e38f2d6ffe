/*
 * Builds a MetaLayer subtree for one image file inside a caller-owned Document, without attaching
 * it anywhere. createLayer is the entry point. It nests a PictureList whose single MetaPicture
 * holds one source, one shape, one face and one position entry, and each of these comes from its
 * own small factory method. Only the source uses the fields, taking the file name and the bounds
 * size. Every other attribute is a fixed constant.
 */
package app.beldevia.export;

import android.graphics.Rect;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LayerNodeBuilder implements XmlNodeProvider {
  /**
   * Every node is created by this document, so the returned subtree can only be inserted into it;
   * DOM rejects nodes owned by another document.
   */
  public Document document;
  public String fileName;
  /**
   * Read only by createSource, which calls width() and height() on it, so it must be non-null
   * before createLayer runs.
   */
  public Rect bounds;

  public LayerNodeBuilder(Document document, String fileName, Rect bounds) {
    this.document = document;
    this.fileName = fileName;
    this.bounds = bounds;
  }

  /**
   * Each call builds a new, independent subtree from the current field values, so changing a field
   * between calls affects only later layers.
   */
  public Node createLayer() {
    Element layer = document.createElement("MetaLayer");
    layer.setAttribute("LayerMediaType", "2");
    layer.setAttribute("LayerMediaPtr", "0");
    layer.setAttribute("LayerBeginTime", "0.000000");
    layer.setAttribute("LayerEndTime", "1.000000");
    layer.setAttribute("LayerVisible", "true");

    layer.appendChild(createPictureList());

    return layer;
  }

  public final Node createFaceList() {
    Element node = document.createElement("FaceList");
    node.appendChild(createFace());
    return node;
  }

  public final Node createFace() {
    Element node = document.createElement("MetaFace");
    node.setAttribute("Enable", "true");
    node.setAttribute("Alpha", "255");
    node.setAttribute("BlurRadius", "0");
    node.setAttribute("EnableBlendingColor", "false");
    node.setAttribute("BlendingColor", "0");
    return node;
  }

  public final Node createPicture() {
    Element node = document.createElement("MetaPicture");
    node.setAttribute("PosType", "0");
    node.setAttribute("Interpolation", "2");
    // The XML lists SourceList, ShapeList, FaceList and Position1List in this order; unlike the
    // exporter's picture, it has no border, shadow or motion lists.
    node.appendChild(createSourceList());
    node.appendChild(createShapeList());
    node.appendChild(createFaceList());
    node.appendChild(createPositionList());
    return node;
  }

  public final Node createPosition() {
    Element node = document.createElement("MetaPosition1");
    node.setAttribute("CenterX", "0.500000");
    node.setAttribute("CenterY", "0.500000");
    node.setAttribute("Width", "1.000000");
    node.setAttribute("Height", "1.000000");
    node.setAttribute("Degree", "0.000000");
    node.setAttribute("Alpha", "255");
    node.setAttribute("TangentVectorX1", "0.000000");
    node.setAttribute("TangentVectorY1", "0.000000");
    node.setAttribute("TangentVectorX2", "0.000000");
    node.setAttribute("TangentVectorY2", "0.000000");
    return node;
  }

  public final Node createShape() {
    Element node = document.createElement("MetaShape");
    node.setAttribute("EnableColorKey", "false");
    node.setAttribute("ColorKey", "0");
    node.setAttribute("ColorKeyRange", "0");
    node.setAttribute("MaskFile", "");
    node.setAttribute("MaskStretchMode", "0");
    return node;
  }

  public final Node createSource() {
    Element node = document.createElement("MetaSource");
    node.setAttribute("Type", "1");
    node.setAttribute("FileName", fileName);
    node.setAttribute("UseAlpha", "true");
    node.setAttribute("SrcFixed", "true");
    // Rect width and height are right minus left and bottom minus top, so bounds (10, 20, 110, 70)
    // give 100 and 50.
    node.setAttribute("SrcAspectRatioX", String.valueOf(bounds.width()));
    node.setAttribute("SrcAspectRatioY", String.valueOf(bounds.height()));
    node.setAttribute("SrcStretchMode", "0");
    node.setAttribute("Subtype", "0");
    return node;
  }

  public final Node createPictureList() {
    Element node = document.createElement("PictureList");
    node.appendChild(createPicture());
    return node;
  }

  public final Node createPositionList() {
    Element node = document.createElement("Position1List");
    node.appendChild(createPosition());
    return node;
  }

  public final Node createShapeList() {
    Element node = document.createElement("ShapeList");
    node.appendChild(createShape());
    return node;
  }

  public final Node createSourceList() {
    Element node = document.createElement("SourceList");
    node.appendChild(createSource());
    return node;
  }
}
