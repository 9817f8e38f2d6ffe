/*
 * Three export presets with a 4:3 frame. Each row fixes a resource id, a frame size, a video
 * bitrate, an audio sample rate and channel count, and the label returned by toString. 1440x1080,
 * 960x720 and 480x360 all reduce to 4/3.
 */
package com.torletro.powerdirector.produce.profile;

import com.torletro.powerdirector.DRA140414_02.R;

public enum NormalProfile implements Profile {
    /**
     * Uses the same ids as the WideProfile rows of equal height, so an id alone does not tell the
     * two enums apart.
     */
    _1080P(R.id.produce_profile_1080p, 1440, 1080, 12000000, SAMPLE_48K, 2, "Full HD"),
    _720P(R.id.produce_profile_720p, 960, 720, 5000000, SAMPLE_44K, 2, "HD"),
    /**
     * SD is the only mono preset; Full HD alone uses SAMPLE_48K.
     */
    _360P(R.id.produce_profile_360p, 480, 360, 1500000, SAMPLE_44K, 1, "SD");

    private int id;
    private int width;
    private int height;
    private int bitrate;
    private int sampleRate;
    private int channelCount;
    private String profileName;

    private NormalProfile(int id, int width, int height, int bitrate, int sampleRate, int channelCount, String name) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        profileName = name;
    }

    @Override
    public final int getId() {
        return this.id;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final int getBitrate() {
        return this.bitrate;
    }

    @Override
    public final int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public final int getChannelCount() {
        return this.channelCount;
    }

    /**
     * String conversion therefore shows "Full HD", "HD" or "SD" instead of constant names such as
     * _1080P.
     */
    @Override
    public final String toString() {
        return this.profileName;
    }
}
