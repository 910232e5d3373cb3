// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
package com.ivyio.sdk;

/** Opens a recording by its file path. */
public class OpenPlaybackArgsType3 {
    public String filePath;
}
