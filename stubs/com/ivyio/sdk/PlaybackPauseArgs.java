// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
package com.ivyio.sdk;

public class PlaybackPauseArgs {
}
