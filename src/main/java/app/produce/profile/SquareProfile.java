/*
 * Lists square export sizes from 2160x2160 down to 360x360, each with six video bitrates, audio
 * settings and a label. Up to 30 fps the bitrates sit below those of the 16:9 rows with the same
 * short side, while the 4K high value is 50000000 in both. getBitrate selects from the standard or
 * high-frame-rate values by quality option. The fields are public and not final, so they act as
 * shared mutable state.
 */
package app.produce.profile;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.DRA140414_02.R;

public enum SquareProfile implements ProduceProfile {
    /**
     * The square rows use their own bitrates. For example, the 1080 row's up-to-30-fps values are
     * 5500000, 9000000 and 13500000, where the 16:9 1080p row has 7000000, 12000000 and 18000000.
     */
    _2160P(R.id.produce_profile_2160p, 2160, 2160, 21000000, 36000000, 50000000, 40000000, 50000000, 50000000, 48000, 2, "Ultra HD (4K)"),
    _1080P(R.id.produce_profile_1080p, 1080, 1080, 5500000, 9000000, 13500000, 10000000, 18000000, 27000000, 48000, 2, "Full HD 1080p"),
    _720P(R.id.produce_profile_720p, 720, 720, 2500000, 4000000, 6000000, 5000000, 8000000, 12000000, 44100, 2, "HD 720p"),
    _360P(R.id.produce_profile_360p, 360, 360, 800000, 1200000, 1500000, 1600000, 2400000, 3000000, 44100, 2, "SD 360p");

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
     * Bitrates are passed as low, mid, high up to 30 fps and then as low, mid, high above it. The
     * field declarations list mid first, but the assignments follow the names.
     */
    SquareProfile(int id,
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
        return height;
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
        // Example: _720P with HIGH at 31 fps is above 30, so it returns 12000000, and at 30 fps it
        // returns 6000000.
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
