/*
 * Lets callers read size, short side, per-quality bitrate and audio settings from any
 * orientation's profile enum.
 */
package app.produce.profile;

import app.produce2.ProduceDialogBase;

public interface ProduceProfile {
    int getShortSide();

    int getId();

    int getWidth();

    int getHeight();

    int getBitrate(ProduceDialogBase.DialogOption option, int fps);

    int getSampleRate();

    int getChannelCount();

    @Override
    String toString();
}
