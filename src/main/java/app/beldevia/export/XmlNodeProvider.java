package app.beldevia.export;

import org.w3c.dom.Node;

/**
 * Builds one MetaLayer subtree of an exported title or PiP picture.
 */
public interface XmlNodeProvider {
    Node createLayer();
}
