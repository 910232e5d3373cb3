/*
 * Checks that LinkToYaleView starts a VIEW activity on a yaleview liveview URI that carries the
 * device and channel given.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YaleViewLinkingTest {
    @Test
    public void opensLiveViewOfDeviceAndChannel() throws Exception {
        Js.launch();
        Js.call("YaleViewLinking", "LinkToYaleView", "DEV42", "3");
        Intent intent = shadowOf(Js.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Device "DEV42" and channel "3" go into the query as deviceid then channelid.
        assertEquals("yaleview://liveview?deviceid=DEV42&channelid=3", intent.getDataString());
    }
}
