/*
 * Turns one decoded audio sample of a cut into bytes in the playback output format, applying the
 * cut's speed and, when set, its ease-in and ease-out speeds. The caller sets the input format,
 * then the sample (which fixes the sample's start and end times), creates the resampler and sets
 * the output format, which configures it. resampleWithEase, or resampleWithoutEase when there is
 * no easing, fills audioBuffer, and updateAudioBufferIndex then moves its read position to a
 * presentation time. setSpeed reconfigures the shared resampler between segments, so calls on one
 * instance must not overlap.
 */
package app.audio.render;

import app.audio.AudioFx;
import app.media.Cut;
import app.media.TimedEffect;
import media.playback.MediaSample;
import app.render.TimeWarp;

import com.torletro.cesar.renderengine.audio.AudioResampler;

import java.util.Arrays;
import java.util.List;

public class AudioCutResampler {
    // Debug logging is disabled.
    public static void logDebug(String text, Object ...args) {
    }

    /**
     * Source of the speed, ease timing, media bounds and effects; null after clear.
     */
    public Cut cut = null;
    /**
     * Holds the resampler output in the output format, read from position 0 after each resample;
     * updateAudioBufferIndex may replace it with a padded copy.
     */
    public DirectBuffer audioBuffer = null;
    public DirectBuffer outputBuffer = null;
    /**
     * Null until initResampler and after releaseResampler; configureResampler does nothing while
     * it is null.
     */
    public AudioResampler resampler = null;
    public MediaSample.AudioSample sample = null;

    // Format of the decoded input samples.
    public int inputSampleRate = 48000;
    public int inputChannelCount = 2;
    /**
     * Bytes per input sample; a value of 3 makes both resample methods narrow the data to 2 bytes
     * first.
     */
    public int inputSampleSize = 2;

    public int outputSampleRate = 48000;
    public int outputChannelCount = 2;
    public int outputSampleSize = 2;

    /**
     * -1 means no sample is set, which makes updateAudioBufferIndex return without change.
     */
    public long sampleStartUs = -1, sampleEndUs = -1;
    /**
     * Boxed, so setSpeed compares it with equals; the resampler is configured for this speed.
     */
    public Double speed = 1.0;

    // Auxiliary info for debugging
    public int playbackIndex = -1;
    /**
     * Set by the constructor and by setCut, cleared by setSample.
     */
    public boolean dirty;

    public AudioCutResampler(Cut cut) {
        this.cut = cut;
        setAudioBuffer(new DirectBuffer());
        setOutputBuffer(new DirectBuffer());
        // setSample(null) clears dirty, so dirty is set again after it.
        setSample(null);
        dirty = true;
    }

    /**
     * Must come before setSample, which uses these values to compute sampleEndUs.
     */
    public void setInputFormat(int sampleRate, int channelCount, int sampleSize) {
        this.inputSampleRate = sampleRate;
        this.inputChannelCount = channelCount;
        this.inputSampleSize = sampleSize;
    }

    /**
     * The new resampler is unconfigured; setOutputFormat must follow, because setSpeed
     * reconfigures only when the speed value changes.
     */
    public void initResampler() {
        releaseResampler();
        resampler = new AudioResampler();
    }

    public void resampleWithEase() {
        TimeWarp timeWarp = cut.getStabilizerParams();
        // Easing is split out only when the cut speed is not exactly 1.0 and at least one ease
        // duration is non-zero; otherwise the whole sample runs at one speed.
        if (!Double.valueOf(timeWarp.getSpeed()).equals(1.0) && (0 != timeWarp.getEaseInDuration() || 0 != timeWarp.getEaseOutDuration())) {
            DirectBuffer audioBuffer = getAudioBuffer();
            MediaSample.AudioSample audioSample = getSample();

            byte[] data = audioSample.data;
            int from = audioSample.bufferInfo.offset;
            int size = audioSample.bufferInfo.size;
            int to = from + size;
            int sampleSize = inputSampleSize;

            if (0 != from) {
                // If the array is no longer than this sample, its data starts at the beginning.
                try {
                    // Unlike resampleWithoutEase, the offset is otherwise kept and later steps
                    // slice from it.
                    if (data.length < to && data.length == size) {
                        data = Arrays.copyOfRange(data, 0, size);
                        from = 0;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // Rethrows with the array length, the requested range and the sample label for
                    // context.
                    String message = "copyOfRange: length=" + data.length + "; from=" + from + "; " +
                            "to=" + to + "; hint=" + audioSample.label;
                    throw new ArrayIndexOutOfBoundsException(message);
                }
            }

            // Reduce 3-byte samples to 2-byte samples by keeping the two high bytes.
            if (inputSampleSize == 3) {
                // Example: 6144 bytes of 3-byte samples give 2048 samples and 4096 bytes after
                // narrowing.
                int count = size / sampleSize;
                int reducedSize = count * 2;
                logDebug("For Sample size %d, update buffer from size %d to %d", sampleSize,
                        size, reducedSize);
                byte[] original = data;
                data = new byte[reducedSize];

                for (int i = 0; i < count; i++) {
                    data[i * 2] = original[from + i * 3 + 1];
                    data[i * 2 + 1] = original[from + i * 3 + 2];
                }
                size = reducedSize;
                from = 0;
                sampleSize = 2;
            }

            // Example: 4096 bytes, stereo, 2-byte samples give 1024 frames.
            long frameCount = size / inputChannelCount / sampleSize;
            long easeInFrameCount = 0, easeOutFrameCount;

            // Media time where the ease-in ends; frames of the sample before it belong to the
            // ease-in.
            long beginTime = timeWarp.getEaseInMediaTime() + cut.getMediaStart();
            if (sampleStartUs < beginTime) {
                // Example: a sample starting 10000 us before the boundary at 48000 Hz gives 480
                // ease-in frames, capped at frameCount.
                easeInFrameCount = (beginTime - sampleStartUs) * inputSampleRate / 1000000L;
                if (easeInFrameCount > frameCount)
                    easeInFrameCount = frameCount;
            }

            // Media time where the constant-speed part ends and the ease-out begins.
            beginTime = timeWarp.getEaseInMediaTime() + timeWarp.getNormalMediaDuration() +
                    cut.getMediaStart();
            if (sampleEndUs > beginTime) {
                easeOutFrameCount = (sampleEndUs - beginTime) * inputSampleRate / 1000000L;
                if (easeOutFrameCount > frameCount)
                    easeOutFrameCount = frameCount;
            } else
                easeOutFrameCount = 0;

            // Zero or negative when ease-in and ease-out together cover the whole sample; the
            // middle segment is then skipped.
            long criticalFrameCount = frameCount - easeInFrameCount - easeOutFrameCount;
            byte[] in, out;

            int easeInOutSize = 0;
            int easeInSize = 0, criticalSize = 0, easeOutSize = 0;

            byte[] easeInOut = null, critical = null, easeOut = null;

            if (easeInFrameCount > 0) {
                // Each segment reconfigures the resampler for its own speed before running.
                setSpeed(timeWarp.getAverageSpeedIn());

                in = data;
                // With no offset the full array is passed and inputSize limits the run to the
                // leading ease-in bytes.
                int inputSize = (int) (sampleSize * (easeInFrameCount * inputChannelCount));
                if (from != 0) {
                    in = Arrays.copyOfRange(data, from, from + inputSize);
                }

                // run returns the bytes actually written, which can be less than the estimated
                // array size.
                out = new byte[resampler.estimateOutputSize(inputSize)];
                int outputSize = resampler.run(in, inputSize, out);

                easeInSize = outputSize;
                easeInOut = out;
                easeInOutSize += outputSize;
                // Advances the read offset so the next segment starts where this one ended.
                from += inputSize;
            }

            if (criticalFrameCount > 0) {
                setSpeed(timeWarp.getSpeed());

                int inputSize = (int) (criticalFrameCount * inputChannelCount * sampleSize);
                in = Arrays.copyOfRange(data, from, from + inputSize);

                out = new byte[resampler.estimateOutputSize(inputSize)];
                int outputSize = resampler.run(in, inputSize, out);

                criticalSize = outputSize;
                critical = out;
                easeInOutSize += outputSize;
                from += inputSize;
            }

            if (easeOutFrameCount > 0) {
                setSpeed(timeWarp.getAverageSpeedOut());

                int inputSize = (int) (easeOutFrameCount * inputChannelCount * sampleSize);
                in = Arrays.copyOfRange(data, from, from + inputSize);

                out = new byte[resampler.estimateOutputSize(inputSize)];
                int outputSize = resampler.run(in, inputSize, out);

                easeOutSize = outputSize;
                easeOut = out;
                easeInOutSize += outputSize;
            }


            // Allocated to the exact total so the three appends fill it in order without
            // reallocating.
            audioBuffer.allocate(easeInOutSize);
            if (easeInSize > 0) {
                audioBuffer.append(easeInOut, 0, easeInSize);
            }

            if (criticalSize > 0) {
                audioBuffer.append(critical, 0, criticalSize);
            }

            if (easeOutSize > 0) {
                audioBuffer.append(easeOut, 0, easeOutSize);
            }

            // Rewinds so readers and updateAudioBufferIndex start from the first resampled byte.
            audioBuffer.setPosition(0);
            logDebug("doAudioResampleWithoutEase, size %d (%d, %d, %d)", easeInOutSize,
                    easeInSize, criticalSize, easeOutSize);
        } else
            resampleWithoutEase();
    }

    /**
     * Resamples the whole sample at the cut speed into audioBuffer, replacing its previous
     * contents.
     */
    public final void resampleWithoutEase() {
        DirectBuffer audioBuffer = getAudioBuffer();
        MediaSample.AudioSample audioSample = getSample();
        setSpeed(cut.getStabilizerParams().getSpeed());

        byte[] data = audioSample.data;
        int from = audioSample.bufferInfo.offset;
        int size = audioSample.bufferInfo.size;
        int to = from + size;

        if (0 != from) {
            // Copy the sample data out so that it starts at the beginning of the array.
            try {
                if (data.length < to && data.length == size) {
                    data = Arrays.copyOfRange(data, 0, size);
                } else {
                    // Copies only [from, to) so the data starts at index 0.
                    data = Arrays.copyOfRange(data, from, to);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                String message = "copyOfRange: length=" + data.length + "; from=" + from + "; " +
                        "to=" + to + "; hint=" + audioSample.label;
                throw new ArrayIndexOutOfBoundsException(message);
            }
            from = 0;
        }

        // Reduce 3-byte samples to 2-byte samples by keeping the two high bytes.
        int sampleSize = inputSampleSize;
        if (inputSampleSize == 3) {
            int count = size / sampleSize;
            int reducedSize = count * 2;
            logDebug("For Sample size %d, update buffer from size %d to %d", sampleSize, size,
                    reducedSize);
            byte[] original = data;
            data = new byte[reducedSize];

            for (int i = 0; i < count; i++) {
                data[i * 2] = original[from + i * 3 + 1];
                data[i * 2 + 1] = original[from + i * 3 + 2];
            }
            size = reducedSize;
        }

        // Output array sized by the resampler estimate for this many input bytes.
        int outSize = resampler.estimateOutputSize(size);
        byte[] out = new byte[outSize];

        int sizeResamp = resampler.run(data, size, out);
        if (sizeResamp > outSize) {
            logDebug("Size is larger than expected: %d > %d. Reduce to expected value",
                    sizeResamp, outSize);
            out = Arrays.copyOf(out, sizeResamp);
        }

        // Allocating resets position to 0; the append then advances it, so it is rewound after.
        audioBuffer.allocate(sizeResamp);
        audioBuffer.append(out, 0, sizeResamp);
        audioBuffer.setPosition(0);
        logDebug("doAudioResampleWithoutEase, size %d", sizeResamp);
    }

    ///////////////////////////////
    // Getters/setters

    public DirectBuffer getAudioBuffer() {
        return audioBuffer;
    }

    /**
     * Gain source of the cut: the effect of its first TimedEffect, or null when the cut has none.
     */
    public AudioFx getSource() {
        List<TimedEffect> audioEffects = cut.getEffects();
        return (null != audioEffects && audioEffects.size() > 0) ? audioEffects.get(0).getGlfxEffect() : null;
    }

    public MediaSample.AudioSample getSample() {
        return sample;
    }

    public Cut getCut() {
        return cut;
    }

    public DirectBuffer getOutputBuffer() {
        return outputBuffer;
    }

    public int getPlaybackIndex() {
        return playbackIndex;
    }

    public AudioResampler getResampler() {
        return resampler;
    }

    public long getSampleEndUs() {
        return sampleEndUs;
    }

    public long getSampleStartUs() {
        return sampleStartUs;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Leaves the instance without cut, sample, audio buffer or resampler; initResampler and setCut
     * are needed before reuse.
     */
    public void reset() {
        clear();
        releaseResampler();
    }

    public final void releaseResampler() {
        if (null != resampler) {
            resampler.release();
            resampler = null;
        }
    }

    /**
     * setSample(null) also resets the sample times to -1.
     */
    public final void clear() {
        this.cut = null;
        setAudioBuffer(null);
        setSample(null);
    }

    public void setOutputBuffer(DirectBuffer outputBuffer) {
        this.outputBuffer = outputBuffer;
    }

    public final void configureResampler() {
        if (null == resampler) return;
        logDebug("AudioCutData %s: init resampler as in(%d, %d, %d), speed %f, out(%d, %d, %d)",
                cut.getMedia().getPath(), inputSampleRate, inputChannelCount, inputSampleSize,
                speed, outputSampleRate, outputChannelCount, outputSampleSize);

        // Round the speed-adjusted input rate down to a multiple of 4.
        resampler.setInFrequency(((int) (inputSampleRate * speed)) & 0xFFFFFFFC);

        resampler.setInChannels(inputChannelCount);

        // Input samples are always 2 bytes (16-bit).
        resampler.setInBytesPerSample(2);

        resampler.setOutFrequency(outputSampleRate);
        resampler.setOutChannels(outputChannelCount);
        resampler.setOutBytesPerSample(outputSampleSize);
        // Applies the settings above; every call reinitialises the resampler.
        resampler.init();
    }

    /**
     * @param time Frame's presentation time
     */
    public void updateAudioBufferIndex(long time) {
        long diff = time - sampleStartUs;
        // Checked after diff is computed, so the -1 markers never reach the skip or pad math.
        if (-1 == sampleStartUs || -1 == sampleEndUs) {
            logDebug("updateAudioBufferIndex(%d) for %s: No valid sample, ignored", time, cut);
            return;
        }

        long range = sampleEndUs - sampleStartUs;
        // Times further from the sample start than one sample duration, in either direction, are
        // ignored.
        if (diff > range || diff < -range) {
            logDebug("updateAudioBufferIndex(%d) for %s: too large diff %d, ignored", time, cut,
                    diff);
            return;
        }

        logDebug("updateAudioBufferIndex(%d) for %s: sample range (%d ~ %d)", time, cut,
                sampleStartUs, sampleEndUs);
        if (diff >= 0) {
            // The requested time is after the sample start: skip the leading audio.
            int sampleCountSkip = (int) (outputSampleRate * diff / 1000000L);
            // Uses the output format because audioBuffer holds resampler output. Example: diff
            // 10000 us at 48000 Hz stereo 2-byte gives 480 frames and 1920 bytes.
            int toSkip = sampleCountSkip * outputChannelCount * outputSampleSize;

            // Absolute position from the buffer start, not relative to the current read position.
            audioBuffer.setPosition(toSkip);
            logDebug("updateAudioBufferIndex(%d) for %s: update audioBuffer index to %d, by " +
                            "time %d (diff %d)", time, cut, toSkip, time, diff);

            if (audioBuffer.remaining() <= 0) {
                logDebug("Index of buffer is out of bounds. index is truncated!!");
                // Clamps so remaining() reports 0 instead of a negative count.
                audioBuffer.setPosition(audioBuffer.getCapacity());
            }
        } else if (diff < 0) {
            // The requested time is before the sample start: pad the front of the buffer.
            int sampleCountPad = (int) (outputSampleRate * (-diff) / 1000000L);
            // Example: diff -5000 us at 48000 Hz stereo 2-byte gives 240 frames and 960 bytes of
            // silence.
            int toPad2 = sampleCountPad * outputChannelCount * outputSampleSize;

            int sizeRemain = audioBuffer.remaining();
            DirectBuffer newBuffer = new DirectBuffer();
            // Sized for the padding plus the unread bytes, so appendFrom fits without
            // reallocating. allocateDirect zero-fills, so the padded
            // front is silence.
            newBuffer.allocate(toPad2 + sizeRemain);
            // Unread bytes are copied in after the padding, then the read position returns to the
            // padded start.
            newBuffer.setPosition(toPad2);
            newBuffer.appendFrom(audioBuffer, sizeRemain);
            newBuffer.setPosition(0);
            // Replaces the field, so callers holding the old buffer keep reading the unpadded
            // data.
            audioBuffer = newBuffer;
            logDebug("updateAudioBufferIndex(%d) for %s: update audioBuffer size from %d to %d, "
                    + "by time %d (diff %d)", time, cut, sizeRemain, audioBuffer.remaining(), time,
                    diff);
        }
    }

    public void setOutputFormat(AudioFormat format) {
        outputSampleRate = format.sampleRate;
        outputChannelCount = format.channelCount;
        outputSampleSize = format.sampleSize;

        // Reconfigures at once when a resampler exists; otherwise initResampler and another call
        // are needed.
        configureResampler();
    }

    public void setAudioBuffer(DirectBuffer audioBuffer) {
        this.audioBuffer = audioBuffer;
    }

    public void setSample(MediaSample.AudioSample sample) {
        this.sample = sample;
        if (null != sample) {
            // Start comes from the presentation time; the end is derived from the byte count and
            // input format.
            this.sampleStartUs = sample.bufferInfo.presentationTimeUs;

            // Duration of the sample data in the buffer.
            long sampleDurationUs = sample.bufferInfo.size * 1000000L / inputSampleRate
                    / inputChannelCount / inputSampleSize;
            // Example: 4096 bytes at 48000 Hz stereo 2-byte give 21333 us after the integer
            // divisions.
            sampleEndUs = sampleStartUs + sampleDurationUs;
            logDebug("AudioCutData %s: audioSample (%d, %d)", cut, sampleStartUs, sampleEndUs);
        } else {
            sampleStartUs = sampleEndUs = -1;
        }

        dirty = false;
    }

    public void setCut(Cut cut) {
        // A different cut starting where the previous one ended keeps the current state; any other
        // change marks it dirty.
        if (!cut.equals(this.cut)) {
            // Mark dirty unless the new cut continues where the previous one ended.
            if (this.cut.getMediaEnd() != cut.getMediaStart())
                dirty = true;
        }
        this.cut = cut;
    }

    /**
     * Calculates whether the time in range, inclusive a pre-roll/future buffer.
     * @param time time in us
     * @return true if time in range
     */
    public boolean containsTime(long time) {
        if (null == sample)
            return false;

        long delta = sampleEndUs - sampleStartUs;
        // Window of one sample duration on each side. Example: start 1000000, end 1021333 accept
        // 978667 up to but not including 1042666.
        return time >= sampleStartUs - delta && time < sampleEndUs + delta;
    }

    /**
     * Set playback speed.
     * @param speed playback speed
     */
    public void setSpeed(Double speed) {
        // An unchanged speed does not touch the resampler, so each ease segment pays for
        // reconfiguration only on a real change.
        if (!this.speed.equals(speed)) {
            // Reconfigure only when the speed changes.
            this.speed = speed;
            configureResampler();
        }
    }

    public void setPlaybackIndex(int playbackIndex) {
        this.playbackIndex = playbackIndex;
    }
}
