// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
package com.ivyio.sdk;

/** Seeks to a second of the opened recording. */
public class PlaybackSeekArgsType3 {
    public int seekTime;
}
