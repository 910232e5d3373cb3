// Stand-in for the camera maker's native SDK (a device reached over JNI, not served here).
package com.ivyio.sdk;

/** One frame of a stream: ARGB pixels for video, 16-bit PCM for audio. */
public class FrameData {
    public byte[] data;
    public int dataLen;
    public long pts;
    public int video_w;
    public int video_h;
}
