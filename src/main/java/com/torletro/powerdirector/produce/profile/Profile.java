package com.torletro.powerdirector.produce.profile;

public interface Profile {
    /**
     * Audio sample rates in Hz shared by the profile enums.
     */
    public static final int SAMPLE_22K = 22050;
    public static final int SAMPLE_44K = 44100;
    public static final int SAMPLE_48K = 48000;
    int getId();
    int getWidth();
    int getHeight();
    int getBitrate(); // video bitrate
    int getSampleRate(); // audio sample rate
    int getChannelCount(); // audio channel count
    /**
     * The profile enums return their display name here, e.g. "HD".
     */
    String toString();
}
