// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
package com.ivyio.sdk;

/** Opens the recordings of a time range, for devices of SDK version 0. */
public class OpenPlaybackArgsType0 {
    public int argsType;
    public int sTime;
    public int eTime;
    public int streamType;
}
