/*
 * Supplies AudioRenderer2: nextBuffer gives each buffer to play, and onEndOfStream follows an
 * end-of-stream buffer.
 */
package app.audio.render;

public interface AudioSource {
    DirectBuffer nextBuffer();
    void onEndOfStream();
}
