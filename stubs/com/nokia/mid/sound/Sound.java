/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. It plays WAV bytes or
 * a square-wave tone through javax.sound.sampled when the machine has an audio line, and stays
 * silent when it has none.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

public class Sound {

    public static final int FORMAT_WAV = 1;

    private static final float TONE_RATE = 8000f;

    private Clip clip;

    public Sound(byte[] data, int type) {
        try {
            open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
        } catch (Throwable noAudio) {
            clip = null;
        }
    }

    public Sound(int freq, long duration) {
        byte[] wave = new byte[(int) (TONE_RATE * duration / 1000)];
        int halfPeriod = Math.max(1, (int) (TONE_RATE / freq / 2));
        for (int i = 0; i < wave.length; i++) {
            wave[i] = (byte) ((i / halfPeriod) % 2 == 0 ? 64 : -64);
        }
        AudioFormat format = new AudioFormat(TONE_RATE, 8, 1, true, false);
        try {
            open(new AudioInputStream(new ByteArrayInputStream(wave), format, wave.length));
        } catch (Throwable noAudio) {
            clip = null;
        }
    }

    private void open(AudioInputStream stream) throws Exception {
        clip = AudioSystem.getClip();
        clip.open(stream);
    }

    /** gain 0..255 maps onto the line's master gain range */
    public void setGain(int gain) {
        if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            return;
        }
        FloatControl control = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        float min = control.getMinimum(), max = control.getMaximum();
        control.setValue(min + (max - min) * Math.max(0, Math.min(255, gain)) / 255f);
    }

    /** plays the sound loops times */
    public void play(int loops) {
        if (clip == null) {
            return;
        }
        clip.stop();
        clip.setFramePosition(0);
        clip.loop(Math.max(1, loops) - 1);
    }

    public void stop() {
        if (clip != null) {
            clip.stop();
        }
    }
}
