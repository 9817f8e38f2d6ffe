package app.media;

/**
 * Has no methods; it only groups the segment types.
 */
public interface Segment {

    // Cut segment will contain time-based information.
    // Layer effect or Blending segment will not contain time-based information,
    // but wrap up other segments.
}
