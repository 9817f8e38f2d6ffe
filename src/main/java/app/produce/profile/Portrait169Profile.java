/*
 * Holds 16:9 portrait export sizes, which are the landscape 16:9 sizes with width and height
 * swapped, from 2160x3840 down to 360x640. Bitrates, sample rates and channel counts match the
 * landscape rows of the same short side. Callers use the ProduceProfile getters, and getBitrate
 * selects a quality level from the standard or high-frame-rate set. The fields are public and not
 * final, so they are shared, mutable state per constant.
 */
package app.produce.profile;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.DRA140414_02.R;

public enum Portrait169Profile implements ProduceProfile {
    /**
     * Width comes before height in each row, so the portrait rows list the smaller number first.
     */
    _2160P(R.id.produce_profile_2160p, 2160, 3840, 28000000, 48000000, 50000000, 40000000, 50000000, 50000000, 48000, 2, "Ultra HD (4K)"),
    _1080P(R.id.produce_profile_1080p, 1080, 1920, 7000000, 12000000, 18000000, 10000000, 20000000, 28000000, 48000, 2, "Full HD 1080p"),
    _720P(R.id.produce_profile_720p, 720, 1280, 3000000, 5000000, 8000000, 5000000, 9000000, 15000000, 44100, 2, "HD 720p"),
    _360P(R.id.produce_profile_360p, 360, 640, 1000000, 1500000, 2000000, 2000000, 3000000, 4000000, 44100, 2, "SD 360p");

    public int id;
    public int width;
    public int height;
    public int midBitrate;
    public int lowBitrate;
    public int highBitrate;
    public int lowBitrateHighFps;
    public int midBitrateHighFps;
    public int highBitrateHighFps;

    public int sampleRate;
    public int channelCount;

    public String label;

    /**
     * Bitrate parameters arrive as low, mid, high for up to 30 fps, then low, mid, high for above
     * 30 fps. Keep that order when adding a row.
     */
    Portrait169Profile(int id,
                            int width, int height,
                            int lowBitrate, int midBitrate, int highBitrate,
                            int lowBitrateHighFps, int midBitrateHighFps, int highBitrateHighFps,
                            int sampleRate, int channelCount,
                            String label) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.midBitrate = midBitrate;
        this.lowBitrate = lowBitrate;
        this.highBitrate = highBitrate;
        this.lowBitrateHighFps = lowBitrateHighFps;
        this.midBitrateHighFps = midBitrateHighFps;
        this.highBitrateHighFps = highBitrateHighFps;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.label = label;
    }

    @Override
    public int getShortSide() {
        return width;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBitrate(ProduceDialogBase.DialogOption option, int fps) {
        // Example: _2160P with HIGH returns 50000000 at both 30 and 60 fps, because both high
        // values are 50000000. With LOW it returns 28000000 at 30 fps and 40000000 at 60 fps.
        if (fps <= 30) {
            if(option == ProduceDialogBase.DialogOption.LOW) {
                return lowBitrate;
            } if(option == ProduceDialogBase.DialogOption.HIGH) {
                return highBitrate;
            } else {
                return midBitrate;
            }
        } else {
            if(option == ProduceDialogBase.DialogOption.LOW) {
                return lowBitrateHighFps;
            } if(option == ProduceDialogBase.DialogOption.HIGH) {
                return highBitrateHighFps;
            } else {
                return midBitrateHighFps;
            }
        }
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public String toString() {
        return label;
    }
}
