/*
 * Contract for a held buffer that is either rendered or released.
 */
package app.player.surface;

public interface BufferHolder<E> {
    void render();

    E getBuffer();

    void release();
}
