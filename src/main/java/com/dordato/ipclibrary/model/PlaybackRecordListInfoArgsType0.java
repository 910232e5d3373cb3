package com.dordato.ipclibrary.model;

/**
 * A recording of a device with SDK version 0, given by its time range.
 */
public class PlaybackRecordListInfoArgsType0 extends PlaybackRecordInfo {
    public int sTime;
    public int eTime;
}
