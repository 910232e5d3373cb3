/*
 * Open and close each report success or an error code; firstFrameDone gets a copy of the first
 * frame's bytes.
 */
package com.dordato.ipclibrary.video;

/**
 * Callbacks of VideoSurfaceView, the live view.
 */
public interface IVideoListener {
    void openVideoSucc();

    void openVideoFail(int error);

    void closeVideoSucc();

    void closeVideoFail(int error);

    void firstFrameDone(byte[] bytes);

    void snapFinished(byte[] bytes);
}
