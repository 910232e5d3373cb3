package com.dordato.ipclibrary.model;

/**
 * A recording to play back. Its type follows the device SDK version: see the two subclasses.
 */
public abstract class PlaybackRecordInfo {
}
