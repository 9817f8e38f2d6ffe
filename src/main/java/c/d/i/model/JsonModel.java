package c.d.i.model;

/**
 * All model types that based on JSON should implement JsonModel interface.
 */
public interface JsonModel {
}
