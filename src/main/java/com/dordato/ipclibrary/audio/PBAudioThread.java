/*
 * Pulls the audio of an open playback from the SDK and writes it to an AudioTrack on a thread of
 * its own. init must run first, because run, PausePlay, ResumePlay and StopRun all use the track
 * it builds. isPlayAudio must be true before start, or run returns at once. The two volatile flags
 * are what the caller's thread and the loop share: pausing only makes the loop skip the SDK read.
 */
package com.dordato.ipclibrary.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dordato.ipclibrary.common.Logs;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;

/**
 * Plays the audio of an open playback: 8 kHz 16-bit mono PCM from the SDK, while isPlayAudio is
 * true.
 */
public class PBAudioThread extends Thread {
    private static final String TAG = "PBAudioThread";
    private static final int SAMPLE_RATE = 8000;
    public volatile boolean isPlayAudio = false;
    private volatile boolean isPause = false;
    private final int cameraHandle;
    private AudioTrack audioTrack;

    public PBAudioThread(int cameraHandle) {
        this.cameraHandle = cameraHandle;
    }

    public void init() {
        // This is the smallest buffer the platform accepts for this format; in MODE_STREAM, run
        // feeds the track one frame at a time through write.
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    @Override
    public void run() {
        Logs.d(TAG, "PBAudioThread start.handle=" + cameraHandle);
        FrameData frameData = new FrameData();
        IvyIoInteger flowValue = new IvyIoInteger(0);
        while (isPlayAudio) {
            // While paused, -1 sends the loop down the same 10 ms sleep path as a failed or empty
            // read, so it polls instead of blocking.
            int result = isPause ? -1
                    : IvyIoSdkJni.getPlaybackAudioStreamData(cameraHandle, 0, frameData, flowValue, 0);
            if (result != 0 || frameData.dataLen <= 0 || frameData.data == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                continue;
            }
            audioTrack.write(frameData.data, 0, frameData.dataLen);
        }
        Logs.d(TAG, "PBAudioThread end.handle=" + cameraHandle);
    }

    public void PausePlay() {
        isPause = true;
        audioTrack.pause();
    }

    public void ResumePlay() {
        isPause = false;
        audioTrack.play();
    }

    /**
     * Call once the thread has ended: it releases the AudioTrack.
     */
    public void StopRun() {
        isPlayAudio = false;
        audioTrack.stop();
        audioTrack.release();
    }
}
