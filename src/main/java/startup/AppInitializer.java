package startup;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * One-time set-up of the SDKs the screens use, run before the first ad loads.
 */
public class AppInitializer {

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
