/*
 * Reports whether the active network is Wi-Fi or mobile data and records which one in the static
 * connectionType.
 */
package api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    /**
     * Shared by all instances. It is set to "wifi" or "mobile" on success and null for any other
     * active type, and left unchanged when there is no connectivity service or no active network.
     */
    static String connectionType="";
    private Context context;
    public NetworkChecker(Context cont)
    {
        this.context=cont;
    }
    public boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork==null)
                return false;
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    connectionType="wifi";
                    return true;
                }
                else
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connectionType="mobile";
                    return true;
                }
            // Any other active network type, such as ethernet, counts as unavailable.
            connectionType=null;
        }
        return false;
    }
}
