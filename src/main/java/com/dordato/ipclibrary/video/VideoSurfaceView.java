/*
 * Shows a camera's live stream. openVideo opens the stream on the shared single-thread executor,
 * and a DrawThread then reads frames from the SDK about every 30 ms and stretches each one onto
 * the surface. cameraHandle, videoListener and isDraw are volatile because the executor thread
 * writes them while DrawThread and closeVideo read them. closeVideo clears isDraw and waits for
 * DrawThread to end before it closes the SDK stream, so no frame is read after the close. Listener
 * calls come on the executor, the draw thread or closeVideo's caller; none of them is posted to
 * the main thread.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoSdkJni;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Shows the live stream of a camera, the live counterpart of PBVideoSurfaceView.
 */
public class VideoSurfaceView extends SurfaceView {
    private static final String TAG = "VideoSurfaceView";
    /**
     * This is the target length of one draw turn in ms; run sleeps for whatever is left of it, so
     * at most about 33 frames a second are drawn.
     */
    private static final int SLEEP_TIME = 30;
    private final SurfaceHolder sfh;
    private volatile boolean isDraw = false;
    private volatile int cameraHandle = 0;
    private volatile IVideoListener videoListener;
    private DrawThread drawThread;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sfh = getHolder();
    }

    /**
     * Opens the camera's live stream on Global.es, after any login already queued there, then
     * draws its frames on a thread.
     */
    public void openVideo(final IvyCamera camera, final IVideoListener listener) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int handle = camera.getHandle();
                // The 30000 ms timeout blocks the executor, so SDK calls queued after this one
                // wait until the stream opens or fails.
                int result = IvyIoSdkJni.openVideo(handle, 0, 30000);
                Logs.d(TAG, "openVideo end.handle=" + handle + ",result=" + result);
                if (result != 0) {
                    listener.openVideoFail(result);
                    return;
                }
                // The handle and the listener are set before isDraw and the thread start, so
                // DrawThread finds both in place on its first turn.
                cameraHandle = handle;
                videoListener = listener;
                isDraw = true;
                drawThread = new DrawThread();
                drawThread.start();
                listener.openVideoSucc();
            }
        });
    }

    /**
     * Stops drawing and closes the live stream on the calling thread, so that a logout called next
     * comes after it.
     */
    public void closeVideo() {
        // Clearing the flag first makes DrawThread leave its loop at its next check.
        isDraw = false;
        if (drawThread != null) {
            // The join is retried after an interrupt, so the stream is never closed while
            // DrawThread may still be reading from it.
            while (true) {
                try {
                    drawThread.join();
                    break;
                } catch (InterruptedException ignored) {
                }
            }
            drawThread = null;
        }
        // This blocks the calling thread for up to 30000 ms, so a logout called next comes after
        // the close.
        int result = IvyIoSdkJni.closeVideo(cameraHandle, 30000);
        Logs.d(TAG, "closeVideo end.handle=" + cameraHandle + ",result=" + result);
        // The volatile field is read once into a local; it is null if no open has succeeded, and
        // then nothing is reported.
        IVideoListener listener = videoListener;
        if (listener != null) {
            if (result == 0) {
                listener.closeVideoSucc();
            } else {
                listener.closeVideoFail(result);
            }
        }
    }

    /**
     * Each turn reads one frame. It reports the first frame, reuses the bitmap while the frame
     * size stays the same, and draws the bitmap over the whole view.
     */
    private class DrawThread extends Thread {
        @Override
        public void run() {
            FrameData frameData = new FrameData();
            Bitmap bitmap = null;
            boolean firstFrame = true;
            while (isDraw) {
                // The time is taken before the read, so the sleep below counts both read and draw:
                // a turn of 12 ms sleeps 18 ms, and a turn of 40 ms sleeps 1 ms.
                long lastTime = System.currentTimeMillis();
                int result = IvyIoSdkJni.getVideoStreamData(cameraHandle, frameData, 2);
                if (result == 0 && frameData.dataLen > 0 && frameData.data != null) {
                    if (firstFrame) {
                        firstFrame = false;
                        videoListener.firstFrameDone(Arrays.copyOf(frameData.data, frameData.dataLen));
                    }
                    // A new bitmap is made only when the size changes, for example from 640x360 to
                    // 1280x720; otherwise the new pixels overwrite the old bitmap.
                    if (bitmap == null || bitmap.getWidth() != frameData.video_w || bitmap.getHeight() != frameData.video_h) {
                        bitmap = Bitmap.createBitmap(frameData.video_w, frameData.video_h, Bitmap.Config.ARGB_8888);
                    }
                    // ARGB_8888 takes 4 bytes a pixel, so the buffer has to hold video_w*video_h*4
                    // bytes, which is 921600 for 640x360, or the copy throws.
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameData.data, 0, frameData.dataLen));
                    // The canvas is null while the surface is not ready.
                    Canvas canvas = sfh.lockCanvas();
                    if (canvas != null) {
                        // The source is the whole bitmap and the target is the whole view, so the
                        // frame is stretched to the view's size without keeping its aspect ratio.
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new Rect(0, 0, getWidth(), getHeight()), null);
                        sfh.unlockCanvasAndPost(canvas);
                    }
                }
                long spent = System.currentTimeMillis() - lastTime;
                try {
                    // The sleep is at least 1 ms, so even a slow turn pauses before the next read.
                    Thread.sleep(Math.max(1, SLEEP_TIME - spent));
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
