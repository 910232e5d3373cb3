// Replacement for the Lokalise Android SDK, which is not served here. With no translation
// downloaded, a key answers the app's own string resource of that name, as the SDK falls back to.
package co.lokalise.android.sdk;

import android.content.Context;

public class LokaliseResources {
    private final Context context;

    public LokaliseResources(Context context) {
        this.context = context;
    }

    /** Returns null when the app has no string of that name. */
    public String getString(String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
