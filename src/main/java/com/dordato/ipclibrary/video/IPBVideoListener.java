/*
 * Open, close, pause, resume and seek each report success or an error code through their own pair
 * of methods; onPlayStart has no failing twin.
 */
package com.dordato.ipclibrary.video;

/**
 * Callbacks of PBVideoSurfaceView, the playback of a recording.
 */
public interface IPBVideoListener {
    void openPBVideoSucc();

    void openPBVideoFail(int error);

    void closePBVideoSucc();

    void closePBVideoFail(int error);

    void pausePBVideoSucc();

    void pausePBVideoFail(int error);

    void resumePBVideoSucc();

    void resumePBVideoFail(int error);

    void seekPBVideoSucc();

    void seekPBVideoFail(int error);

    void onPlayStart();
}
