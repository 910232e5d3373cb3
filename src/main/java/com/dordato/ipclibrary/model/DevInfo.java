/*
 * Holds the device name that IvyCamera.getDevInfo cuts from the device's answer.
 */
package com.dordato.ipclibrary.model;

public class DevInfo {
    public String devName;
}
