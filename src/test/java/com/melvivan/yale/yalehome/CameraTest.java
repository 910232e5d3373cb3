/*
 * Robolectric tests that drive the camera features through the points JavaScript uses. Credentials
 * are checked through the FoscamConnectivity module, the live view through its view manager's
 * props and commands, and playback through PBVideoSurfaceView directly. Before each test, setUp
 * registers two cameras with the SDK and launches the activity. Results are judged from the SDK's
 * answers, the log lines the views write, listener events and toasts. Js.waitUntil keeps the main
 * looper running while the SDK work finishes on other threads.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;
import com.dordato.ipclibrary.sdk.SDKManager;
import com.dordato.ipclibrary.video.IPBVideoListener;
import com.dordato.ipclibrary.video.PBVideoSurfaceView;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ivyio.sdk.IvyIoSdkJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Only the porch camera gets a recording path, /rec/0001.mp4, which is the one playback
        // opens; the garden camera gets none.
        IvyIoSdkJni.addCamera("UID-PORCH", "Porch", "admin", "secret", 1, "/rec/0001.mp4");
        IvyIoSdkJni.addCamera("UID-GARDEN", "Garden", "admin", "garden", 1);
        activity = Js.launch();
    }

    /**
     * This is true once any line logged under the tag starts with text; ShadowLog keeps every line
     * written during the test.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void checkCredentialsResolvesLoginStatus() throws Exception {
        Js.TestPromise right = new Js.TestPromise();
        Js.TestPromise wrong = new Js.TestPromise();
        // Both checks of the same camera are started before either one is awaited.
        Js.call("FoscamConnectivity", "checkCredentials", "admin", "secret", "UID-PORCH", right);
        Js.call("FoscamConnectivity", "checkCredentials", "admin", "guess", "UID-PORCH", wrong);
        Js.waitUntil(() -> right.settled() && wrong.settled());
        assertEquals(0, right.value);
        // A wrong password still resolves, with the SDK's login error code; a rejection would
        // leave value null and fail here.
        assertEquals(IvyIoSdkJni.LOGIN_USR_OR_PWD_ERR, wrong.value);
    }

    @SuppressWarnings("unchecked")
    private CustomView showLiveView(String password, String uid) throws Exception {
        // The manager is fetched from the React host under its registered name, as JavaScript
        // would.
        ViewManager<CustomView> manager = (ViewManager<CustomView>) Js.host().getViewManager("FoscamVideoView");
        CustomView view = manager.createView(new ThemedReactContext(Js.host().getCurrentReactContext(), activity));
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("user", "admin");
        props.put("password", password);
        props.put("uid", uid);
        // The tests then wait for the stream to open with no further call, so applying these props
        // is what starts it.
        manager.updateProperties(view, props);
        return view;
    }

    /**
     * Counts successful closes: the "closeVideo end" lines that VideoSurfaceView logs with result
     * 0.
     */
    private static long closedStreams() {
        return ShadowLog.getLogsForTag("VideoSurfaceView").stream()
                .filter(item -> item.msg.startsWith("closeVideo end") && item.msg.endsWith(",result=0")).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void liveViewOpensOncePropsAreSetAndStopCommandOrUnmountClosesIt() throws Exception {
        CustomView view = showLiveView("secret", "UID-PORCH");
        View progressBar = view.findViewById(R.id.progressBar);
        // The stream is up once the progress bar is gone and openVideoSucc is logged under
        // FOSCAMVIEW.
        Js.waitUntil(() -> progressBar.getVisibility() == View.GONE && logged("FOSCAMVIEW", "openVideoSucc"));

        ViewManager<CustomView> manager = (ViewManager<CustomView>) Js.host().getViewManager("FoscamVideoView");
        // The count is checked with no wait, so the stop command must close the stream before it
        // returns.
        manager.receiveCommand(view, manager.getCommandsMap().get("stopFoscamStream"), null);
        assertEquals(1, closedStreams());
        manager.receiveCommand(view, manager.getCommandsMap().get("startFoscamStream"), null);
        // Restarting opens the stream a second time, which shows as a second openVideoSucc line.
        Js.waitUntil(() -> ShadowLog.getLogsForTag("FOSCAMVIEW").stream().filter(item -> item.msg.startsWith("openVideoSucc")).count() == 2);
        // Dropping the view closes the reopened stream, which brings the count to 2.
        manager.onDropViewInstance(view);
        assertEquals(2, closedStreams());
    }

    /** The device name of the camera whose live stream opened last, as the SDK answers it. */
    private static String lastStreamedCamera() {
        List<ShadowLog.LogItem> opened = ShadowLog.getLogsForTag("VideoSurfaceView").stream()
                .filter(item -> item.msg.startsWith("openVideo end") && item.msg.endsWith(",result=0"))
                .collect(Collectors.toList());
        // An empty answer while no stream has opened keeps the callers' waits polling.
        if (opened.isEmpty()) {
            return "";
        }
        // The most recent successful open, for example "openVideo end.handle=3,result=0".
        String msg = opened.get(opened.size() - 1).msg;
        StringBuilder name = new StringBuilder();
        // For that line, the handle starts 7 characters after "handle=" and ends at the first
        // comma, which gives 3; that handle is then asked for its name.
        IvyIoSdkJni.sendCGI(Integer.parseInt(msg.substring(msg.indexOf("handle=") + 7, msg.indexOf(","))),
                "cmd=getDevName", name, 1000);
        return name.toString();
    }

    @Test
    public void secondViewStreamsItsOwnCamera() throws Exception {
        showLiveView("secret", "UID-PORCH");
        // The answer is compared whole, with its "devName=" key included.
        Js.waitUntil(() -> "devName=Porch".equals(lastStreamedCamera()));
        showLiveView("garden", "UID-GARDEN");
        Js.waitUntil(() -> "devName=Garden".equals(lastStreamedCamera()));
        // No toast was shown at all, so neither view hit the login error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveViewWithWrongPasswordToastsLoginError() throws Exception {
        showLiveView("guess", "UID-PORCH");
        // The wrong password is seen only through this toast text.
        Js.waitUntil(() -> "Home View Login Error.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A device's SurfaceView once its surface is ready: its holder draws on a real Surface. */
    @Implements(SurfaceView.class)
    public static class ReadySurfaceView extends ShadowSurfaceView {
        /**
         * A Surface over a SurfaceTexture, so lockCanvas returns a real canvas and frames are
         * drawn instead of skipped.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * Only surface access and canvas locking are overridden; everything else comes from
         * FakeSurfaceHolder.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                return surface.lockCanvas(null);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                surface.unlockCanvasAndPost(canvas);
            }
        };

        /**
         * Every SurfaceView uses this holder in tests whose Config names this shadow.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = ReadySurfaceView.class)
    public void playbackOpensWithAudioPausesResumesSeeksAndCloses() throws Exception {
        IvyCamera camera = new IvyCamera();
        camera.uid = "UID-PORCH";
        camera.usrName = "admin";
        camera.password = "secret";
        SDKManager.getInstance().init();
        // The login runs on Global.es and is awaited, so the camera is logged in before any
        // playback call is queued behind it.
        assertEquals(0, (int) Global.es.submit(camera::login).get());
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        AtomicInteger playStarts = new AtomicInteger();
        // Every callback except onPlayStart is queued as its name plus its first argument, for
        // example "openPBVideoFail(n)", so events can be taken in order; onPlayStart is only
        // counted.
        IPBVideoListener listener = (IPBVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPBVideoListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPlayStart")) {
                        playStarts.incrementAndGet();
                    } else {
                        events.add(method.getName() + (args == null ? "" : "(" + args[0] + ")"));
                    }
                    return null;
                });
        AtomicInteger audioBytes = new AtomicInteger();
        // Adds up the bytes written to any AudioTrack, which shows the playback audio reaches a
        // track.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));
        // A device's video decoder takes a whole frame in one input buffer.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        PBVideoSurfaceView view = new PBVideoSurfaceView(activity);

        // The SDK holds no recording at this path, so the open has to fail with ERR_NOT_FOUND.
        PlaybackRecordListInfoArgsType1 unknown = new PlaybackRecordListInfoArgsType1();
        unknown.recordPath = "/rec/9999.mp4";
        view.openPBVideo(camera, unknown, listener);
        assertEquals("openPBVideoFail(" + IvyIoSdkJni.ERR_NOT_FOUND + ")", events.poll(5, TimeUnit.SECONDS));

        PlaybackRecordListInfoArgsType1 record = new PlaybackRecordListInfoArgsType1();
        record.recordPath = "/rec/0001.mp4";
        view.openPBVideo(camera, record, listener);
        assertEquals("openPBVideoSucc", events.poll(5, TimeUnit.SECONDS));
        // Waits until both audio bytes and a play start have been seen before pausing.
        Js.waitUntil(() -> audioBytes.get() > 0 && playStarts.get() > 0);
        view.pausePBVideo();
        assertEquals("pausePBVideoSucc", events.poll(5, TimeUnit.SECONDS));
        view.resumePBVideo();
        assertEquals("resumePBVideoSucc", events.poll(5, TimeUnit.SECONDS));
        view.seekPBVideo(30);
        assertEquals("seekPBVideoSucc", events.poll(5, TimeUnit.SECONDS));
        // Hardware decoding keeps going while frames come slower than it asks for them.
        assertFalse(Js.runUntil(() -> logged("SDVideoSurfaceView", "SoftDecodeThread thread start"), 2000));

        // Switching recordings: close, then open at once.
        view.closePBVideo();
        // The open is queued right behind the close with no wait in between, yet the events must
        // arrive as the close and then the open.
        view.openPBVideo(camera, record, listener);
        assertEquals("closePBVideoSucc", events.poll(5, TimeUnit.SECONDS));
        assertEquals("openPBVideoSucc", events.poll(5, TimeUnit.SECONDS));
        // A destroyed surface stops drawing; the later close still closes the device's playback.
        view.surfaceDestroyed(view.getHolder());
        view.closePBVideo();
        view.openPBVideo(camera, record, listener);
        assertEquals("openPBVideoSucc", events.poll(5, TimeUnit.SECONDS));
    }
}
