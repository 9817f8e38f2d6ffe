/*
 * Trim state that permits trimming both edges and moving.
 */
package app.clip.fx;

public class LockedTrackState extends TimelineTrack.TrimState {

  public final AudioClipUnit audioUnit;

  public LockedTrackState(AudioClipUnit p_AudioClipUnit) {
    // TrimState is an inner class of TimelineTrack, so the audio unit is passed as the enclosing
    // instance through a qualified super call.
    p_AudioClipUnit.super();
    audioUnit = p_AudioClipUnit;
  }

  @Override
  public boolean canTrimLeft() {
    return true;
  }

  @Override
  public boolean canTrimRight() {
    return true;
  }

  @Override
  public boolean canMove() {
    return true;
  }
}
