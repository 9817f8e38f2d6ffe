package app.effects.loader;

import java.util.ArrayList;

/**
 * One folder entry of Effects/EffectFolderList.xml: a group of effects of one category that is
 * sold or shown together. Built by EffectXmlParser.parseFolder and kept in EffectManager.
 */
public class EffectFolder {
  public final String name;
  public final String id;
  public final String category;
  public final String sku;
  public final ArrayList<String> thumbnailUrls;
  public final String videoUrl;

  public EffectFolder(String name, String id, String category, String sku,
      ArrayList<String> thumbnailUrls, String videoUrl) {
    this.name = name;
    this.id = id;
    this.category = category;
    this.sku = sku;
    this.thumbnailUrls = thumbnailUrls;
    this.videoUrl = videoUrl;
  }
}
