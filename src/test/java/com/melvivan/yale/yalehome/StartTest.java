/*
 * Launches MainActivity and checks what is there at start. A splash dialog shows the app name, and
 * the root view is tagged with the main component name. Every native module and the
 * FoscamVideoView view manager can be found by name. Calling SplashScreen.hide dismisses the
 * splash.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's start command: the app launched as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsSplashRegistersEveryPackageAndHideDismissesSplash() throws Exception {
        MainActivity activity = Js.launch();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash content's first child is a layout whose first child is the text with the app
        // name.
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) launchScreen.getChildAt(0)).getText().toString());
        // The ReactActivity stub tags its empty root view with getMainComponentName, so this
        // checks the name the activity gives.
        assertEquals("YaleSmartlivingHomeDev",
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTag());
        for (String name : new String[] {"AndroidNotification", "YaleViewLinking", "PersistentNotification",
                "Geolocation", "FoscamConnectivity", "RNLocaliseSdk", "SplashScreen"}) {
            // The name is passed as the message, so a failure says which module is missing.
            assertNotNull(name, Js.host().getNativeModule(name));
        }
        assertNotNull(Js.host().getViewManager("FoscamVideoView"));

        Js.call("SplashScreen", "hide");
        // Runs what is queued on the main looper before the check, in case hide posts its
        // dismissal there.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());
    }
}
