/*
 * Shows a camera's live video inside a LinearLayout that inflates custom_layout, which holds a
 * video surface and a progress bar. init starts the camera SDK. startStream builds an IvyCamera,
 * logs it in on the Global.es executor and asks for device info; when that succeeds, the video
 * opens on the surface and the progress bar hides. stopStream closes the video, then logs out and
 * destroys the camera, so the camera field is the state both methods share. The video and observer
 * callbacks only log or do nothing.
 */
package com.melvivan.yale.yalehome;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.DevInfo;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKManager;
import com.dordato.ipclibrary.video.IVideoListener;
import com.dordato.ipclibrary.video.VideoSurfaceView;

import java.util.Observable;
import java.util.Observer;

public class CustomView extends LinearLayout implements Observer, IVideoListener {
  private final String TAG = "FOSCAMVIEW";
  private ProgressBar progressBar;
  private VideoSurfaceView videoview;
  /**
   * The current session, where null means none. startStream sets it, and stopStream or login
   * status 8 clears it.
   */
  private IvyCamera camera;
  private Context context;

  public CustomView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public void init() {
    View v = inflate(getContext(), R.layout.custom_layout, this);
    videoview = v.findViewById(R.id.videoview);
    progressBar = v.findViewById(R.id.progressBar);

    // The bar stays up until a video opens; on connection or login errors it is left showing.
    progressBar.setVisibility(VISIBLE);

    SDKManager.getInstance().setLog("");
    // The SDK singleton is initialised here, before startStream creates any IvyCamera.
    SDKManager.getInstance().init();

    // These callbacks only log. Opening the video is driven by the getDevInfo result, not by
    // surface creation.
    videoview.getHolder().addCallback(new SurfaceHolder.Callback() {
      public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "SURFACE_CREATED");
      }
      public void surfaceChanged(SurfaceHolder holder, int format,
                                  int width, int height) {
        Log.e(TAG, "SURFACE_CHANGED");
      }
      public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "SURFACE_DESTROYED");
      }
    });
  }

  /**
   * Only the first call creates and logs in a camera. Later calls with the same user, password and
   * uid reuse it and reopen the video at once; other ones stop it first. stopStream clears camera,
   * so the next start logs in afresh.
   */
  public void startStream(String user, String password, String uid) {
    progressBar.setVisibility(VISIBLE);
    // Example: the same uid and user with a new password make this check true, so the old camera
    // is stopped and the block below logs in a new one.
    if (camera != null && !(uid.equals(camera.uid) && user.equals(camera.usrName) && password.equals(camera.password))) {
      stopStream();
    }
    if(camera == null){
      this.camera = new IvyCamera();
      this.camera.uid = uid;
      this.camera.usrName = user;
      this.camera.password = password;
      // Captured here because inside the anonymous callback below, this would refer to the
      // callback rather than the view.
      IVideoListener videoListener = this;

      // Login blocks, so it runs on the executor. The door sensor command is queued only after
      // login returns, so it uses the handle of a logged-in session.
      Global.es.execute(new Runnable() {
        public void run() {
          camera.login();

          Global.es.execute(new Runnable() {
            public void run() {
              CmdHelper.sendCGI(camera.getHandle(), "cmd=getDoorSensorInfo");
            }
          });
        }
      });
      camera.addObserver(this);

      // Device info is requested right after the login is queued, on the calling thread; its
      // callbacks decide whether the video opens.
      camera.getDevInfo(new ISdkCallback<DevInfo>() {
        @Override
        public void onSuccess(DevInfo devInfo) {
          videoview.setVisibility(VISIBLE);
          videoview.openVideo(camera, videoListener);
          progressBar.setVisibility(GONE);
        }
        @Override
        public void onError(int code) {
          Toast.makeText(context, "Home View Connection Error.", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onLoginError(int status){
          // On status 8 the session is logged out and dropped, so the retry logs in a new camera.
          if (status == 8) {
            camera.logout();
            camera.destroy();
            camera = null;
            startStream(user, password, uid);
          } else {
            Toast.makeText(context, "Home View Login Error.", Toast.LENGTH_LONG).show();
          }
        }
      });
    } else {
      // With the same credentials and a live camera there is no new login; only the video is
      // reopened.
      videoview.setVisibility(VISIBLE);
      videoview.openVideo(camera, this);
      progressBar.setVisibility(GONE);
    }
  }

  public void stopStream() {
    if(videoview != null){
      videoview.closeVideo();
      if (camera != null) {
        camera.logout();
        camera.destroy();
        camera = null;
      }
    }
  }

  @Override
  public void update(Observable observable, Object data) {
    // Do nothing
  }

  @Override
  public void openVideoSucc() {
    Log.e(TAG, "openVideoSucc: ");
  }
  @Override
  public void openVideoFail(int error) {
    Log.e(TAG, "openVideoFail: " + error);
  }
  @Override
  public void closeVideoFail(int error) {
    // Do nothing
  }
  @Override
  public void closeVideoSucc() {
    // Do nothing
  }

  @Override
  public void firstFrameDone(byte[] bytes) {
    // Do nothing
  }
  @Override
  public void snapFinished(byte[] bytes) {
    // Do nothing
  }
}
