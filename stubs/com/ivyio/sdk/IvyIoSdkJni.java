// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
// It plays the cameras that a caller adds with addCamera: logins are checked against them, and an
// open live stream or recording delivers frames that it makes itself (solid ARGB video at 15 frames
// a second with rising pts, and 8 kHz 16-bit mono PCM audio for playback). It decodes no video.
package com.ivyio.sdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IvyIoSdkJni {
    public static final int OK = 0;
    // Login statuses
    public static final int LOGIN_USR_OR_PWD_ERR = 3;
    public static final int LOGIN_UID_NOT_FOUND = 4;
    // Errors of the other calls
    public static final int ERR_HANDLE = -1;
    public static final int ERR_NOT_LOGGED_IN = -2;
    /** The stream is not open, already open, or not paused. */
    public static final int ERR_STATE = -3;
    public static final int ERR_NOT_FOUND = -4;
    /** A seek time outside the opened recording. */
    public static final int ERR_ARGS = -5;
    /** A CGI command that the device does not answer. */
    public static final int ERR_UNSUPPORTED = -6;
    /** No frame is due yet. */
    public static final int ERR_NO_DATA = -7;

    private static final int FRAME_W = 64;
    private static final int FRAME_H = 36;
    private static final long FRAME_MS = 66;
    private static final long AUDIO_MS = 20;
    private static final int AUDIO_RATE = 8000;

    private static final Map<String, Camera> cameras = new HashMap<>();
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static boolean initialised;
    private static int lastHandle;

    private static class Camera {
        String name;
        String user;
        String password;
        int devSdkVer;
        List<String> recordings;
    }

    private static class Session {
        Camera camera;
        String user;
        String password;
        boolean loggedIn;
        boolean live;
        boolean paused;
        Object playback;
        int rangeStart;
        int rangeEnd;
        long livePts;
        long playbackPts;
        long nextFrame;
        long nextAudio;
        int audioSample;
    }

    /** Adds a camera: for devSdkVer 0 its recordings are time ranges "sTime-eTime", else file paths. */
    public static synchronized void addCamera(String uid, String name, String user, String password, int devSdkVer, String... recordings) {
        Camera camera = new Camera();
        camera.name = name;
        camera.user = user;
        camera.password = password;
        camera.devSdkVer = devSdkVer;
        camera.recordings = Arrays.asList(recordings);
        cameras.put(uid, camera);
    }

    public static synchronized void init() {
        initialised = true;
    }

    /** The stand-in writes no log file. */
    public static void setLog(String path) {
    }

    /** Returns 0 before init, as no handle can be made then. */
    public static synchronized int createHandle(String uid, String user, String password) {
        if (!initialised) {
            return 0;
        }
        Session session = new Session();
        session.camera = cameras.get(uid);
        session.user = user;
        session.password = password;
        sessions.put(++lastHandle, session);
        return lastHandle;
    }

    public static synchronized int login(int handle, int timeoutMs) {
        Session session = sessions.get(handle);
        if (session == null) {
            return ERR_HANDLE;
        }
        if (session.camera == null) {
            return LOGIN_UID_NOT_FOUND;
        }
        if (!session.camera.user.equals(session.user) || !session.camera.password.equals(session.password)) {
            return LOGIN_USR_OR_PWD_ERR;
        }
        session.loggedIn = true;
        return OK;
    }

    /** Logging out ends the session's streams. */
    public static synchronized void logout(int handle) {
        Session session = sessions.get(handle);
        if (session != null) {
            session.loggedIn = false;
            session.live = false;
            session.playback = null;
        }
    }

    public static synchronized void destroyHandle(int handle) {
        sessions.remove(handle);
    }

    public static synchronized int devSdkVer(int handle) {
        Session session = sessions.get(handle);
        return session == null || session.camera == null ? ERR_HANDLE : session.camera.devSdkVer;
    }

    private static int check(Session session) {
        return session == null ? ERR_HANDLE : session.loggedIn ? OK : ERR_NOT_LOGGED_IN;
    }

    /** Answers "cmd=getDevName" with "devName=" and the camera's name. */
    public static synchronized int sendCGI(int handle, String cmd, StringBuilder response, int timeoutMs) {
        Session session = sessions.get(handle);
        if (check(session) != OK) {
            return check(session);
        }
        if (!"cmd=getDevName".equals(cmd)) {
            return ERR_UNSUPPORTED;
        }
        response.append("devName=").append(session.camera.name);
        return OK;
    }

    public static synchronized int openVideo(int handle, int streamType, int timeoutMs) {
        return setLive(sessions.get(handle), true);
    }

    public static synchronized int closeVideo(int handle, int timeoutMs) {
        return setLive(sessions.get(handle), false);
    }

    private static int setLive(Session session, boolean live) {
        if (check(session) != OK) {
            return check(session);
        }
        if (session.live == live) {
            return ERR_STATE;
        }
        session.live = live;
        session.livePts = 0;
        return OK;
    }

    public static synchronized int getVideoStreamData(int handle, FrameData frame, int decodeFormat) {
        Session session = sessions.get(handle);
        if (check(session) != OK) {
            return check(session);
        }
        if (!session.live) {
            return ERR_STATE;
        }
        if (!frameDue(session)) {
            return ERR_NO_DATA;
        }
        fillFrame(frame, session.livePts, (byte) 0x30, (byte) 0x60, (byte) 0xC0);
        session.livePts += FRAME_MS;
        return OK;
    }

    /** Opens a recording the camera holds: a range within one of its time ranges, or a file path. */
    public static synchronized int openPlayback(int handle, Object args, int timeoutMs, int channel) {
        Session session = sessions.get(handle);
        if (check(session) != OK) {
            return check(session);
        }
        if (session.playback != null) {
            return ERR_STATE;
        }
        boolean found = false;
        if (args instanceof OpenPlaybackArgsType0 && session.camera.devSdkVer == 0) {
            OpenPlaybackArgsType0 range = (OpenPlaybackArgsType0) args;
            for (String recording : session.camera.recordings) {
                String[] times = recording.split("-");
                found |= Integer.parseInt(times[0]) <= range.sTime && range.sTime < range.eTime
                        && range.eTime <= Integer.parseInt(times[1]);
            }
            session.rangeStart = range.sTime;
            session.rangeEnd = range.eTime;
        } else if (args instanceof OpenPlaybackArgsType3 && session.camera.devSdkVer != 0) {
            found = session.camera.recordings.contains(((OpenPlaybackArgsType3) args).filePath);
        }
        if (!found) {
            return ERR_NOT_FOUND;
        }
        session.playback = args;
        session.paused = false;
        session.playbackPts = 0;
        return OK;
    }

    public static synchronized int closePlayback(int handle, ClosePlaybackArgs args, int timeoutMs, int channel) {
        Session session = sessions.get(handle);
        int state = opened(session);
        if (state != OK) {
            return state;
        }
        session.playback = null;
        return OK;
    }

    public static synchronized int playbackPause(int handle, PlaybackPauseArgs args, int timeoutMs) {
        return setPaused(sessions.get(handle), true);
    }

    public static synchronized int playbackResume(int handle, PlaybackResumeArgs args, int timeoutMs) {
        return setPaused(sessions.get(handle), false);
    }

    private static int setPaused(Session session, boolean paused) {
        int state = opened(session);
        if (state != OK) {
            return state;
        }
        if (session.paused == paused) {
            return ERR_STATE;
        }
        session.paused = paused;
        return OK;
    }

    /** Seeks to a time of the opened range (SDK version 0), or to a second of the opened file. */
    public static synchronized int playbackSeek(int handle, Object args, int timeoutMs, int channel) {
        Session session = sessions.get(handle);
        int state = opened(session);
        if (state != OK) {
            return state;
        }
        if (args instanceof PlaybackSeekArgsType0 && session.playback instanceof OpenPlaybackArgsType0) {
            int seekTime = ((PlaybackSeekArgsType0) args).seekTime;
            if (seekTime < session.rangeStart || seekTime > session.rangeEnd) {
                return ERR_ARGS;
            }
            session.playbackPts = (seekTime - session.rangeStart) * 1000L;
        } else if (args instanceof PlaybackSeekArgsType3 && session.playback instanceof OpenPlaybackArgsType3
                && ((PlaybackSeekArgsType3) args).seekTime >= 0) {
            session.playbackPts = ((PlaybackSeekArgsType3) args).seekTime * 1000L;
        } else {
            return ERR_ARGS;
        }
        return OK;
    }

    public static synchronized int getPlaybackStreamData(int handle, int channel, FrameData frame, IvyIoInteger flow, int decodeFormat, int reserved) {
        return getPlaybackRawStreamData(handle, channel, frame, flow, reserved);
    }

    /** The stand-in's frames are already raw pixels, so raw and decoded data are the same. */
    public static synchronized int getPlaybackRawStreamData(int handle, int channel, FrameData frame, IvyIoInteger flow, int reserved) {
        Session session = sessions.get(handle);
        int state = playbackState(session);
        if (state != OK) {
            return state;
        }
        if (!frameDue(session)) {
            return ERR_NO_DATA;
        }
        fillFrame(frame, session.playbackPts, (byte) 0x30, (byte) 0xA0, (byte) 0x50);
        session.playbackPts += FRAME_MS;
        return OK;
    }

    /** 20 ms of a 400 Hz sawtooth tone each time one is due. */
    public static synchronized int getPlaybackAudioStreamData(int handle, int channel, FrameData frame, IvyIoInteger flow, int reserved) {
        Session session = sessions.get(handle);
        int state = playbackState(session);
        if (state != OK) {
            return state;
        }
        long now = System.nanoTime() / 1000000;
        if (now < session.nextAudio) {
            return ERR_NO_DATA;
        }
        session.nextAudio = now + AUDIO_MS;
        byte[] pcm = new byte[(int) (AUDIO_RATE * AUDIO_MS / 1000) * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            int sample = (session.audioSample++ * 400 % AUDIO_RATE) * 16000 / AUDIO_RATE - 8000;
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        frame.data = pcm;
        frame.dataLen = pcm.length;
        frame.pts = session.audioSample * 1000L / AUDIO_RATE;
        return OK;
    }

    /** OK when the session is logged in and has a playback open, else the error. */
    private static int opened(Session session) {
        if (check(session) != OK) {
            return check(session);
        }
        return session.playback == null ? ERR_STATE : OK;
    }

    private static int playbackState(Session session) {
        int state = opened(session);
        return state == OK && session.paused ? ERR_NO_DATA : state;
    }

    private static boolean frameDue(Session session) {
        long now = System.nanoTime() / 1000000;
        if (now < session.nextFrame) {
            return false;
        }
        session.nextFrame = now + FRAME_MS;
        return true;
    }

    /** A solid frame of one colour, its bytes in the R, G, B, A order of an ARGB_8888 bitmap. */
    private static void fillFrame(FrameData frame, long pts, byte red, byte green, byte blue) {
        byte[] pixels = new byte[FRAME_W * FRAME_H * 4];
        for (int i = 0; i < pixels.length; i += 4) {
            pixels[i] = red;
            pixels[i + 1] = green;
            pixels[i + 2] = blue;
            pixels[i + 3] = (byte) 0xFF;
        }
        frame.data = pixels;
        frame.dataLen = pixels.length;
        frame.video_w = FRAME_W;
        frame.video_h = FRAME_H;
        frame.pts = pts;
    }
}
