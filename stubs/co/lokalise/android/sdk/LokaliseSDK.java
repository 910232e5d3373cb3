// Replacement for the Lokalise Android SDK, which is not served here; its translation server
// cannot be reached, so no newer translations ever arrive and the app's own strings are used.
package co.lokalise.android.sdk;

import android.content.Context;
import android.text.TextUtils;

public class LokaliseSDK {

    /** Throws for a missing token or project id, as the SDK refuses to start without them. */
    public static void init(String sdkToken, String projectId, Context context) {
        if (TextUtils.isEmpty(sdkToken) || TextUtils.isEmpty(projectId)) {
            throw new IllegalArgumentException("Lokalise SDK needs an SDK token and a project id");
        }
    }

    /** There is no server to ask here: the translations held stay as they are. */
    public static void updateTranslations() {
    }
}
