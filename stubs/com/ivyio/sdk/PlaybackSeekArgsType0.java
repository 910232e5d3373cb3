// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
package com.ivyio.sdk;

/** Seeks to a time within the opened range, for devices of SDK version 0. */
public class PlaybackSeekArgsType0 {
    public int seekTime;
}
