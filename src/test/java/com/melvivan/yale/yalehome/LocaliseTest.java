/*
 * Drives the RNLocaliseSdk module as the app's JavaScript would. A string asked for before
 * initialisation is rejected. initFirstTime and init each resolve with "done", and an empty SDK
 * token is rejected. showTestToast shows a toast with the text passed.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocaliseTest {
    @Test
    public void initFirstTimeThenLocalizedStringIsTheAppsOwn() throws Exception {
        Js.launch();
        Js.TestPromise early = new Js.TestPromise();
        Js.call("RNLocaliseSdk", "getLocalizedString", "app_name", early);
        // Before initFirstTime no localized string can be given, so the promise is expected to
        // hold an error.
        assertNotNull(early.error);

        Js.TestPromise init = new Js.TestPromise();
        Js.call("RNLocaliseSdk", "initFirstTime", "sdk-token", "project-1", init);
        assertEquals("done", init.value);
        Js.TestPromise name = new Js.TestPromise();
        Js.call("RNLocaliseSdk", "getLocalizedString", "app_name", name);
        // The Lokalise stub downloads no translations, so the expected string is the app's own
        // app_name resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), name.value);
    }

    @Test
    public void initResolvesOnce() throws Exception {
        Js.launch();
        Js.TestPromise init = new Js.TestPromise();
        Js.call("RNLocaliseSdk", "init", "sdk-token", "project-1", init);
        assertEquals("done", init.value);
    }

    @Test
    public void initFirstTimeWithoutTokenIsRejected() throws Exception {
        Js.launch();
        Js.TestPromise init = new Js.TestPromise();
        // The token is empty, and the stub's LokaliseSDK.init throws IllegalArgumentException for
        // it; the test expects that to surface as a rejection.
        Js.call("RNLocaliseSdk", "initFirstTime", "", "project-1", init);
        assertNotNull(init.error);
    }

    @Test
    public void showTestToastShowsText() throws Exception {
        Js.launch();
        Js.call("RNLocaliseSdk", "showTestToast", "Hello");
        // Robolectric's ShadowToast keeps the text of the latest toast, so no screen is needed to
        // check it.
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
