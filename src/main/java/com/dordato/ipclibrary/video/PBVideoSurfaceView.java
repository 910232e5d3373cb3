/*
 * Plays recorded camera video on an Android SurfaceView by driving the device SDK's playback
 * session and decoding the frames it returns. The public open, close, pause, resume and seek
 * methods each submit a task to Global.es. Each task picks argument types by the device's SDK
 * version, calls the SDK, updates the local drawing state and reports to the listener. Opening
 * starts one decode thread, either a hardware MediaCodec loop or a software bitmap loop chosen by
 * device model, plus an audio thread. These threads share the cameraHandle, frameData, isDraw and
 * isPause fields. Closing the session or destroying the surface ends them through stopDraw, and
 * the hardware loop hands over to the software loop when it fails.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ivyio.sdk.ClosePlaybackArgs;
import com.ivyio.sdk.ClosePlaybackArgsType0;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.OpenPlaybackArgsType0;
import com.ivyio.sdk.OpenPlaybackArgsType3;
import com.ivyio.sdk.PlaybackPauseArgs;
import com.ivyio.sdk.PlaybackPauseArgsType0;
import com.ivyio.sdk.PlaybackPauseArgsType1;
import com.ivyio.sdk.PlaybackResumeArgs;
import com.ivyio.sdk.PlaybackResumeArgsType0;
import com.ivyio.sdk.PlaybackResumeArgsType1;
import com.ivyio.sdk.PlaybackSeekArgsType0;
import com.ivyio.sdk.PlaybackSeekArgsType3;
import com.dordato.ipclibrary.audio.PBAudioThread;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;

import java.nio.ByteBuffer;

/**
 * SDK calls run on Global.es, frames are fetched and drawn on a decode thread, and the holder
 * callbacks run on the thread that delivers surface events, so fields read across these threads
 * are volatile or handled under stopDraw's lock.
 */
public class PBVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SDVideoSurfaceView";
    private static final boolean LOG = false;
    /**
     * Reusable ARGB_8888 frame bitmap for software decoding, sized to the current video frame; it
     * is rebuilt when the resolution changes and recycled by stopDraw.
     */
    private Bitmap mBit;
    private Canvas mCanvas;
    private SurfaceHolder sfh;
    /**
     * src covers the whole bitmap and dst the whole surface; drawBitmap scales one onto the other.
     */
    private Rect src, dst;
    private SoftDecodeThread softDecodeThread;
    private MediaCodecThread mediaCodecThread;
    /**
     * A device is treated as unfit for hardware decoding when Build.MODEL ends with an entry or
     * Build.MANUFACTURER equals one exactly; the manufacturer test is case-sensitive.
     */
    private String[] supportHardDecodeWeakMobile = {
            "HUAWEI P6-T00",
            "samsung",
            "H60-L01",
            "Coolpad 8675",
            "smartisan",
            "HM 2A",
    };//已知的硬解码播放Img时的低端机型
    //播放相关
    private volatile boolean isDraw = false;
    /**
     * While set, both decode loops sleep in 300-unit steps without fetching frames; the SDK
     * session itself is paused separately by playbackPause.
     */
    private volatile boolean isPause = false;//是否暂停
    /**
     * Zero means no open session; both decode loops idle in 15-unit sleeps while it is zero or
     * negative.
     */
    private int cameraHandle = 0;
    /**
     * A single frame buffer shared by whichever decode thread runs; each SDK read overwrites it,
     * and the software loop sets it to null after a drawing exception so it gets recreated.
     */
    private FrameData frameData = new FrameData();
    private PBAudioThread mAudioThread;
    private IPBVideoListener videoListener;
    /**
     * Set from getWidth/getHeight at construction, which is 0 before layout; surfaceChanged later
     * stores the real size used as the dst rectangle.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    /**
     * Target time per software frame: a frame fetched and drawn in 12 is followed by an 18 sleep,
     * while one taking 40 gets no sleep.
     */
    private int sleepTime = 30;//软解码时，每帧睡眠时间
    /**
     * The hardware loop gives up and switches to software decoding after more than this many
     * consecutive passes without an output frame.
     */
    private static final int INDEX_ILLEGALITY_TIMES = 1000;

    public PBVideoSurfaceView(Context context) {
        super(context);
        initSurfaceView();
    }

    public PBVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
    }

    public PBVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceView();
    }

    /**
     * 打开回放视频
     * @param camera     播放视频所属设备
     * @param recordInfo 录像信息
     * @param listener   回调
     */
    public void openPBVideo(final IvyCamera camera,final PlaybackRecordInfo recordInfo,final IPBVideoListener listener) {
        // The work runs on Global.es rather than the caller's thread, so the outcome arrives only
        // through the listener callbacks, on that executor thread.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // The handle and listener are stored when the task runs, after any close queued
                // before it on Global.es, and before any call queued after it.
                cameraHandle = camera.getHandle();
                videoListener = listener;
                int result = -1;
                // Version 0 devices play by time range and need a PlaybackRecordListInfoArgsType0;
                // other versions play a recorded file by path and need a
                // PlaybackRecordListInfoArgsType1. A mismatched recordInfo fails the cast inside
                // the task.
                if(IvyIoSdkJni.devSdkVer(cameraHandle)==0){
                    PlaybackRecordListInfoArgsType0 type0 = (PlaybackRecordListInfoArgsType0) recordInfo;
                    Logs.d(TAG, "openPlayback start.handle=" + cameraHandle);
                    OpenPlaybackArgsType0 openPlaybackArgsType = new OpenPlaybackArgsType0();
                    openPlaybackArgsType.argsType = 0;
                    openPlaybackArgsType.sTime = type0.sTime;
                    openPlaybackArgsType.eTime = type0.eTime;
                    openPlaybackArgsType.streamType = 0;
                    // The range is copied from the record; streamType 0 and the trailing arguments
                    // go to the SDK unchanged.
                    result = IvyIoSdkJni.openPlayback(cameraHandle, openPlaybackArgsType, 30000, 1);
                    Logs.d(TAG, "openPlayback end.handle=" + cameraHandle + ",result=" + result);
                    if (result == 0) {
                        // Decoding and audio start before the success callback, so a listener that
                        // reacts to success already has frames flowing.
                        startDraw();
                        if (listener != null) {
                            listener.openPBVideoSucc();
                        }
                    } else {
                        // On failure nothing is started and cameraHandle keeps the value just set.
                        if (listener != null) {
                            listener.openPBVideoFail(result);
                        }
                    }
                }else{
                    PlaybackRecordListInfoArgsType1 type1 = (PlaybackRecordListInfoArgsType1) recordInfo;
                    Logs.d(TAG, "openPlayback start.handle=" + cameraHandle);
                    OpenPlaybackArgsType3 openPlaybackArgsType = new OpenPlaybackArgsType3();
                    openPlaybackArgsType.filePath = type1.recordPath;
                    result = IvyIoSdkJni.openPlayback(cameraHandle, openPlaybackArgsType, 30000, 1);
                    Logs.d(TAG, "openPlayback end.handle=" + cameraHandle + ",result=" + result);
                    if (result == 0) {
                        startDraw();
                        if (listener != null) {
                            listener.openPBVideoSucc();
                        }
                    } else {
                        if (listener != null) {
                            listener.openPBVideoFail(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * 关闭播放视频
     */
    public void closePBVideo() {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                ClosePlaybackArgs closePlaybackArgs;
                Logs.d(TAG, "closePlayback start.handle=" + cameraHandle);
                // The close argument class follows the same SDK-version split as open, using the
                // handle stored by the last open.
                if (IvyIoSdkJni.devSdkVer(cameraHandle) == 0) {
                    closePlaybackArgs = new ClosePlaybackArgsType0();
                } else {
                    closePlaybackArgs = new ClosePlaybackArgs();

                }
                int result = IvyIoSdkJni.closePlayback(cameraHandle, closePlaybackArgs, 30000, 1);
                Logs.d(TAG, "closePlayback end.handle=" + cameraHandle + ",result=" + result);
                // Only a successful close tears down the decode and audio threads; after a failure
                // playback threads keep running and the listener stays attached.
                if (result == 0) {
                    // stopDraw clears videoListener, so keep a reference for the callback
                    IPBVideoListener listener = videoListener;
                    stopDraw();
                    // The handle is cleared only once the device's playback is closed and the
                    // decode and audio threads have ended, so none of them is still reading it.
                    cameraHandle = 0;
                    if (listener != null) {
                        listener.closePBVideoSucc();
                    }
                } else {
                    // videoListener is still set here because stopDraw was not called.
                    if (videoListener != null) {
                        videoListener.closePBVideoFail(result);
                    }
                }

            }
        });
    }

    /**
     * 暂停播放视频
     */
    public void pausePBVideo() {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d(TAG, "playbackPause start.handle=" + cameraHandle);
                PlaybackPauseArgs args;
                // Pausing and resuming both pick Type0 or Type1 args by SDK version and send no
                // other fields.
                if (IvyIoSdkJni.devSdkVer(cameraHandle) == 0) {
                    args = new PlaybackPauseArgsType0();
                } else {
                    args = new PlaybackPauseArgsType1();
                }
                int result = IvyIoSdkJni.playbackPause(cameraHandle, args, 30000);
                Logs.d(TAG, "playbackPause end.handle=" + cameraHandle + ",result=" + result);
                if (result == 0) {
                    // Local pausing happens only after the device accepts the pause, so a failed
                    // call leaves the decode loops and audio running.
                    pauseDraw();
                    if (videoListener != null) {
                        videoListener.pausePBVideoSucc();
                    }
                } else {
                    if (videoListener != null) {
                        videoListener.pausePBVideoFail(result);
                    }
                }
            }
        });
    }

    /**
     * 恢复播放视频
     */
    public void resumePBVideo() {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d(TAG, "playbackResume start.handle=" + cameraHandle);
                PlaybackResumeArgs args;
                if (IvyIoSdkJni.devSdkVer(cameraHandle) == 0) {
                    args = new PlaybackResumeArgsType0();
                } else {
                    args = new PlaybackResumeArgsType1();
                }
                int result = IvyIoSdkJni.playbackResume(cameraHandle, args, 30000);
                Logs.d(TAG, "playbackResume end.handle=" + cameraHandle + ",result=" + result);
                if (result == 0) {
                    // Clears isPause so the decode loops start fetching again, and resumes audio.
                    resumeDraw();
                    if (videoListener != null) {
                        videoListener.resumePBVideoSucc();
                    }
                } else {
                    if (videoListener != null) {
                        videoListener.resumePBVideoFail(result);
                    }
                }
            }
        });
    }

    /**
     * 拖动播放视频
     *
     * @param seekTime 拖动到的时间
     */
    public void seekPBVideo(final int seekTime) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d(TAG, "playbackSeek start.handle=" + cameraHandle);
                int result = -1;
                // Both branches send the same seekTime and differ only in the argument class; on
                // success the view does no local work besides the callback, so the decode threads
                // keep reading whatever the SDK delivers after the seek.
                if (IvyIoSdkJni.devSdkVer(cameraHandle) == 0) {
                    PlaybackSeekArgsType0 seekArgsType0 = new PlaybackSeekArgsType0();
                    seekArgsType0.seekTime = seekTime;
                    result = IvyIoSdkJni.playbackSeek(cameraHandle, seekArgsType0, 30000, 0);
                    Logs.d(TAG, "playbackSeek end.handle=" + cameraHandle + ",result=" + result);
                } else {
                    PlaybackSeekArgsType3 seekArgsType3 = new PlaybackSeekArgsType3();
                    seekArgsType3.seekTime = seekTime;
                    result = IvyIoSdkJni.playbackSeek(cameraHandle, seekArgsType3, 30000, 0);
                    Logs.d(TAG, "playbackSeek end.handle=" + cameraHandle + ",result=" + result);
                }
                if (result == 0) {
                    if (videoListener != null) {
                        videoListener.seekPBVideoSucc();
                    }
                } else {
                    if (videoListener != null) {
                        videoListener.seekPBVideoFail(result);
                    }
                }
            }
        });
    }

    /**
     * Gives the timestamp of the frame last read into the shared buffer, or -1 when the buffer has
     * been dropped after a software drawing error.
     */
    private long getPTS() {
        if (frameData != null) {
            return frameData.pts;
        }
        return -1;
    }

    /**
     * Registers this view for holder callbacks so that surfaceChanged and surfaceDestroyed reach
     * it.
     */
    private void initSurfaceView() {
        sfh = getHolder();
        sfh.addCallback(this);
        mCanvas = new Canvas();
        src = new Rect();
        dst = new Rect();
        surfaceWidth = getWidth();
        surfaceHeight = getHeight();
    }

    /**
     * Clears any pause before the loops start. The null checks keep a second open from starting
     * another decode or audio thread while one is still held. The decoder choice is made once
     * here: hardware unless the model is on the weak list.
     */
    private void startDraw() {
        isDraw = true;
        isPause = false;
        if (enableMediaCodec()) {
            if (mediaCodecThread == null) {
                mediaCodecThread = new MediaCodecThread(sfh.getSurface());
                mediaCodecThread.start();
            }
        } else {
            if (softDecodeThread == null) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }
        startAudio();
    }

    /**
     * The audio thread captures cameraHandle when it is created, so the handle must be set before
     * this runs, as openPBVideo does.
     */
    private void startAudio() {
        if (mAudioThread == null) {
            mAudioThread = new PBAudioThread(cameraHandle);
            mAudioThread.isPlayAudio = true;
            mAudioThread.init();
            mAudioThread.start();
        }
    }

    /**
     * synchronized makes a close on Global.es and a surface destruction on another thread run one
     * at a time rather than interleaving joins and recycling.
     */
    private synchronized void stopDraw() {
        // Clearing isDraw first lets both decode loops leave their while loops, so the joins below
        // can return. Each join is retried on interrupt until the thread has actually ended, and
        // only then is the bitmap recycled. Surface destruction and a close may both call this, so
        // it runs for one caller at a time.
        isDraw = false;
        if (softDecodeThread != null) {
            while (true) {
                try {
                    softDecodeThread.join();
                    break;
                } catch (InterruptedException ignored) {
                }
            }
        }
        // The software thread is dropped only after it has ended, so a later startDraw can create
        // a fresh one.
        softDecodeThread = null;
        mCanvas = null;
        if (mediaCodecThread != null) {
            while (true) {
                try {
                    mediaCodecThread.join();
                    break;
                } catch (InterruptedException ignored) {
                }
            }
        }
        mediaCodecThread = null;
        // Recycling happens only after both joins, so no decode thread can still be copying into
        // or drawing this bitmap.
        if (mBit != null && !mBit.isRecycled()) {
            mBit.recycle();
        }
        mBit = null;
        stopAudio();
        // Clearing the listener after teardown stops further onPlayStart callbacks from any later
        // session until an open sets it again.
        videoListener = null;
        Logs.e(TAG, "关闭解码器+++++++++++++++++++++++");
    }

    /**
     * The flag is cleared before the join, and StopRun is called only after the audio thread has
     * ended; the join retries on interrupt like the decode joins.
     */
    private void stopAudio() {
        if (mAudioThread != null) {
            mAudioThread.isPlayAudio = false;
            while (true) {
                try {
                    mAudioThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
            mAudioThread.StopRun();
        }
        mAudioThread = null;
    }

    private void pauseDraw() {
        isPause = true;
        if (mAudioThread != null) {
            mAudioThread.PausePlay();
        }
    }

    private void resumeDraw() {
        isPause = false;
        if (mAudioThread != null) {
            mAudioThread.ResumePlay();
        }
    }

    /**
     * Example: a 1280x720 bitmap on a 1080x1920 surface gives src (0,0,1280,720) and dst
     * (0,0,1080,1920), so the frame is stretched to fill the surface without keeping its aspect
     * ratio.
     */
    private void calcImgSize(int width, int height) {
        src.left = 0;
        src.top = 0;
        src.right = width;
        src.bottom = height;
        dst.left = 0;
        dst.top = 0;
        dst.right = surfaceWidth;
        dst.bottom = surfaceHeight;
    }

    /**
     * Returns null instead of throwing when the allocation runs out of memory, after asking for
     * garbage collection and finalization; callers skip that frame and try again on the next one.
     */
    private Bitmap createBitmap(int videoW, int videoH) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(videoW, videoH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
        }
        return b;
    }
    /**
     * 是否使用硬解码
     */
    private boolean enableMediaCodec() {
        Logs.d(TAG, "Android OS Version:" + Build.VERSION.SDK_INT + "\nModel:" + Build.MODEL+"\nManufacturer:"+Build.MANUFACTURER);
        boolean valid = true;
        //硬解码相关已知机器的不支持情况
        boolean isHardWeakModel = false;
        // Example: a model string ending with one of the entries matches through endsWith, and a
        // manufacturer string equal to an entry matches through equals; either test sets the flag
        // and ends the search.
        for (String model : supportHardDecodeWeakMobile) {
            if (Build.MODEL.endsWith(model)) {
                isHardWeakModel = true;
                break;
            }
            if(Build.MANUFACTURER.equals(model)){
                isHardWeakModel = true;
                break;
            }
        }
        if (isHardWeakModel) {//低端机器
            valid = false;
        }
        return valid;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The new size reaches dst only if a bitmap already exists; otherwise calcImgSize picks it
        // up when the first bitmap is created.
        surfaceWidth = width;
        surfaceHeight = height;
        if (mBit != null) {
            calcImgSize(mBit.getWidth(), mBit.getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends decoding and audio when the surface goes away, since neither decoder can draw
        // without it; the SDK session itself stays open.
        stopDraw();
    }
    //硬解码
    private class MediaCodecThread extends Thread {
        private Surface surface;
        private MediaCodec decoder;

        /**
         * The Surface is taken when the thread is created; the wait below checks validity through
         * the holder instead.
         */
        private MediaCodecThread(Surface surface) {
            this.surface = surface;
        }

        @Override
        public void run() {
            Logs.d(TAG, "MediaCodecLowThread thread start.");
            //等待surface初始化OK
            while (isDraw && (!sfh.getSurface().isValid())) {
                Logs.e(TAG, "surface is invalid.");
                SystemClock.sleep(50);
            }
            // The format is fixed to AVC at 1920x1080, 15 frames per second and a max input size
            // of 0, whatever the stream's actual resolution.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
            try {
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
                decoder.configure(mediaFormat, surface, null, 0);
                decoder.start();
                Logs.d(TAG, "decoder start.");
            } catch (Throwable e) {
                Logs.e(TAG, "硬解码初始化或配置时异常，改为软解码，Exception="+e.getMessage());
                e.printStackTrace();
                // A decoder that was created but failed to configure or start is stopped and
                // released before the handover; stop may throw for a decoder that never started,
                // so that is ignored.
                if (decoder != null) {
                    try {
                        decoder.stop();
                    } catch (Throwable ignored) {
                    }
                    decoder.release();
                    decoder = null;
                }
                // A fresh frame buffer is used and the software thread is stored in
                // softDecodeThread, so stopDraw can join it later; this thread then ends right
                // away.
                frameData = new FrameData();
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
                return;
            }
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            boolean isBreak=false;
            // consecutive attempts without a decoded output frame
            int illegalIndexTimes = 0;
            while (isDraw) {
                // Passes spent waiting for a handle or during a pause return before the try block,
                // so they never count toward the fallback limit.
                if (cameraHandle <= 0) {
                    Logs.e(TAG, "cameraHandle is invalid. cameraHandle=" + cameraHandle);
                    SystemClock.sleep(15);
                    continue;
                }
                if (isPause) {
                    Logs.e(TAG, "PBVideo is paused.");
                    SystemClock.sleep(300);
                    continue;
                }
                if (frameData == null) {
                    frameData = new FrameData();
                }
                try {
                    // A timeout of 0 means the call does not block; with no free buffer it returns
                    // a negative index and the pass goes straight to draining output.
                    int inputIndex = decoder.dequeueInputBuffer(0);
                    if (inputIndex >= 0) {
                        IvyIoInteger flow_value = new IvyIoInteger(0);
                        // Compressed frames are fetched only after an input buffer is held, so a
                        // frame is never read without somewhere to put it.
                        int result = IvyIoSdkJni.getPlaybackRawStreamData(cameraHandle, 0, frameData, flow_value, 0);
                        if (result != 0 || frameData.dataLen <= 0 || frameData.data == null) {
                            // The buffer goes back to the decoder empty, so none is lost.
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                            SystemClock.sleep(15);
                            continue;
                        }
                        // onPlayStart fires for every frame whose pts is 0, not only the first
                        // one, and runs on this decode thread.
                        if (frameData.pts == 0 && videoListener != null) {
                            videoListener.onPlayStart();
                        }
                        int inputLength = frameData.dataLen;
                        inputBuffers[inputIndex].clear();
                        inputBuffers[inputIndex].put(frameData.data, 0, frameData.dataLen);
                        Thread.sleep(60);
                        // Presentation time and flags are always 0, so the decoder gets no timing
                        // from the stream.
                        decoder.queueInputBuffer(inputIndex, 0, inputLength, 0, 0);
                    }
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputIndex = decoder.dequeueOutputBuffer(info, 0);
                    if (outputIndex >= 0) {
                        // Passing true renders the decoded frame to the configured surface instead
                        // of copying it out.
                        decoder.releaseOutputBuffer(outputIndex, true);
                        illegalIndexTimes = 0;
                        continue;
                    }
                    // Example: after 1000 consecutive passes that queued input or found no free
                    // buffer but got no output, the next such pass pushes the count to 1001, which
                    // exceeds the limit and ends the loop.
                    illegalIndexTimes++;
                    isBreak = illegalIndexTimes > INDEX_ILLEGALITY_TIMES;
                    if (isBreak) {
                        break;
                    }
                } catch (Throwable throwable) {
                    Logs.e(TAG, "硬解码数据播放异常，改为软解码，Throwable = " + throwable.getMessage());
                    // Any decoder or SDK exception ends hardware decoding at once and triggers the
                    // software fallback below.
                    isBreak = true;
                    break;
                }
            }
            // Release runs on every exit path, including a normal stop, and its failure is only
            // logged so that the fallback check still runs.
            try {
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                    decoder = null;
                }
            } catch (Throwable throwable) {
                Logs.e(TAG, "解码器释放时异常，Throwable = " + throwable.getMessage());
            }
            // The fallback starts only after the decoder has been released, and only when the loop
            // broke because of an error or a stall, not when isDraw was cleared.
            if (isBreak) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
            Logs.d(TAG, "MediaCodecLowThread thread end.");
        }
    }
    //软解码
    private class SoftDecodeThread extends Thread {
        /**
         * Passed to every getPlaybackStreamData call; its value after each call is not read here.
         */
        private IvyIoInteger flow_value = new IvyIoInteger(-1);//流状态标志
        private long lastTime = 0;//记录绘制上一帧的时间，
        @Override
        public void run() {
            Logs.d(TAG, "SoftDecodeThread thread start.");
            // Unlike the hardware thread, this loop checks surface validity on every pass, so it
            // also waits out a surface that becomes invalid mid-playback.
            while (isDraw) {
                if (!sfh.getSurface().isValid()) {
                    Logs.e(TAG, "surface is invalid.");
                    SystemClock.sleep(50);
                    continue;
                }
                if (cameraHandle <= 0) {
                    Logs.e(TAG, "cameraHandle is invalid. cameraHandle=" + cameraHandle);
                    SystemClock.sleep(15);
                    continue;
                }
                if (isPause) {
                    Logs.e(TAG, "PBVideo is paused.");
                    SystemClock.sleep(300);
                    continue;
                }
                if (frameData == null) {
                    frameData = new FrameData();
                }
                lastTime = System.currentTimeMillis();
                // Decoded frame data arrives in frameData, with dimensions in video_w and video_h,
                // and is later copied straight into an ARGB_8888 bitmap.
                int result = IvyIoSdkJni.getPlaybackStreamData(cameraHandle, 0, frameData, flow_value, 2, 0);
                if (result != 0 || frameData.dataLen <= 0 || frameData.data == null) {
                    SystemClock.sleep(15);
                    continue;
                }
                if (frameData.pts == 0 && videoListener != null) {
                    videoListener.onPlayStart();
                }
                try {
                    // Any continue inside this try still passes through finally, so a locked
                    // canvas is always unlocked and posted, even when a frame is skipped.
                    mCanvas = sfh.lockCanvas();
                    ByteBuffer buffer = ByteBuffer.wrap(frameData.data);
                    if (buffer.capacity() <= 0) {
                        continue;
                    }
                    if (mBit == null) {
                        mBit = createBitmap(frameData.video_w, frameData.video_h);
                        if (mBit == null) {
                            Logs.e(TAG, "bitmap init,bitmap is null.");
                            continue;
                        }
                        calcImgSize(mBit.getWidth(), mBit.getHeight());
                    }
                    // On a resolution change the old bitmap is recycled and replaced, and the
                    // rectangles are recomputed so the new frame still fills the surface.
                    if (mBit.getWidth() != frameData.video_w || mBit.getHeight() != frameData.video_h) {
                        if (!mBit.isRecycled()) {
                            mBit.recycle();
                            mBit = null;
                        }
                        mBit = createBitmap(frameData.video_w, frameData.video_h);
                        if (mBit == null) {
                            Logs.e(TAG, "resolution change,bitmap is null.");
                            continue;
                        }
                        calcImgSize(mBit.getWidth(), mBit.getHeight());
                    }
                    if (mBit != null) {
                        // The buffer must hold at least width × height × 4 bytes, for example
                        // 921,600 for 640x360; a shorter one makes the copy throw, which the catch
                        // below handles.
                        mBit.copyPixelsFromBuffer(buffer);
                        if (mCanvas != null) {
                            mCanvas.drawBitmap(mBit, src, dst, null);
                        }
                        // Elapsed time counts from just before the SDK fetch, so fetch, copy and
                        // draw all count against sleepTime.
                        int currTime = (int) (System.currentTimeMillis() - lastTime);
                        if (currTime < sleepTime) {
                            Thread.sleep(sleepTime - currTime);
                        }
                    }
                } catch (Exception e) {
                    // Dropping the shared buffer makes the next pass allocate a new FrameData
                    // rather than reuse one left in an unknown state.
                    frameData = null;
                    e.printStackTrace();
                } finally {
                    try {
                        if (mCanvas != null) {
                            sfh.unlockCanvasAndPost(mCanvas);
                        } else {
                            Logs.e(TAG, "canvas is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.e(TAG, "unlockCanvasAndPost exception.msg=" + e.getMessage());
                    }
                }
            }
            Logs.d(TAG, "SoftDecodeThread thread end.");
        }
    }
}
