/*
 * Shows the web page named by the "url" argument in a WebView with JavaScript, zoom controls and
 * automatic image loading, and sets the toolbar title from the "title" argument.
 */
package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.FragmentNavigator;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import com.pp.hindumatrimony.R;

/**
 * getActivity() is cast to FragmentNavigator, so the host must implement it.
 */
public class WebPageFragment extends Fragment {
    FragmentNavigator host;
    Activity activity;
    MatrimonyDatabase session;
    NetworkChecker connection;
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        activity = getActivity();
        host = (FragmentNavigator) getActivity();
        webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        session = new MatrimonyDatabase(activity);
        connection = new NetworkChecker(activity);

        Bundle bundle = getArguments();
        // Without arguments the page stays blank and the title is unchanged.
        if (bundle != null) {
            host.setToolbarTitle(bundle.getString("title"));
            if (connection.isNetworkAvailable()) {
                webView.loadUrl(bundle.getString("url"));
            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                // With no network, the fragment pops the back stack rather than showing an empty
                // page.
                host.popBackStack("", 0);
            }
        }
        return rootView;
    }
}
