/*
 * Lists 4:3 portrait export sizes (1080x1440, 720x960 and 360x480) with no 4K row. They are the
 * landscape 4:3 sizes turned on end and carry the same bitrates and audio settings. getBitrate
 * picks a value by quality option and by whether fps exceeds 30. All fields are public and
 * writable, so any change is seen by every holder of the constant.
 */
package app.produce.profile;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.DRA140414_02.R;

public enum Portrait43Profile implements ProduceProfile {
    _1080P(R.id.produce_profile_1080p, 1080, 1440, 7000000, 12000000, 18000000, 10000000, 20000000, 28000000, 48000, 2, "Full HD 1080p"),
    _720P(R.id.produce_profile_720p, 720, 960, 3000000, 5000000, 8000000, 5000000, 9000000, 15000000, 44100, 2, "HD 720p"),
    /**
     * The 360p row records a single audio channel, unlike the other two rows.
     */
    _360P(R.id.produce_profile_360p, 360, 480, 1000000, 1500000, 2000000, 2000000, 3000000, 4000000, 44100, 1, "SD 360p");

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
     * Parameter order is id, width, height, three up-to-30-fps bitrates (low, mid, high), three
     * above-30-fps bitrates, sample rate, channel count and label.
     */
    Portrait43Profile(int id,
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
        // Example: _360P with MID at 25 fps returns midBitrate 1500000, and at 50 fps it returns
        // 3000000. A null option also takes the mid branch, because it matches neither LOW nor
        // HIGH.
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
