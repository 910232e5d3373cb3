/*
 * Opens the yaleview live-view deep link for a given device and channel from JavaScript, logging
 * instead of reporting back when no activity can be started.
 */
package com.melvivan.yale.yalehome;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class YaleViewLinkingModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "YaleViewLinking";

    YaleViewLinkingModule(ReactApplicationContext context){
        super(context);
    }

    @ReactMethod
    public void LinkToYaleView(String DeviceId, String ChannelId){
        String yaleViewURL = "yaleview://liveview?deviceid="+ DeviceId + "&channelid=" + ChannelId;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(yaleViewURL));
            // NEW_TASK is required when starting an activity from a non-activity context such as
            // this application context; CLEAR_TASK starts the target in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try{
                getReactApplicationContext().startActivity(intent);
            }catch (Exception e){
                Log.d("Failed", "start activity failed"+ e);
            }
        } catch (Exception e){
            Log.d("Failed", "Intent failed");
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
