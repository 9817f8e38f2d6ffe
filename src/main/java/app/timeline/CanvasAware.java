package app.timeline;

/**
 * Interface for items that carry canvas settings
 */
public interface CanvasAware {
    /**
     * Set canvas settings
     */
    void setCanvas(CanvasSettings canvas);
    
    /**
     * Check if this item is enabled
     */
    boolean isEnabled();
    
    /**
     * Get canvas settings
     */
    CanvasSettings getCanvas();
}
