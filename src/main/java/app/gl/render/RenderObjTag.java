package app.gl.render;

/**
 * Tag interface for objects that are useful for rendering
 */
public interface RenderObjTag {}
