package com.dordato.ipclibrary.model;

/**
 * A recording of a device with a later SDK version, given by its file path.
 */
public class PlaybackRecordListInfoArgsType1 extends PlaybackRecordInfo {
    public String recordPath;
}
