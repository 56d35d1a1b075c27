/*
 * Builds the dashboard: a ViewPager of seven profile-list fragments with a tab strip showing their
 * titles, and asks for storage permissions when a network is available. The view is inflated once
 * and reused on later onCreateView calls, so the pager, adapter and tab strip are set up only on
 * the first call. DashboardPagerAdapter keeps the fragments in the order they are added and maps
 * each position to a fixed title.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import api.FragmentNavigator;
import api.ImageLoader;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.pp.hindumatrimony.adapters.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import com.pp.hindumatrimony.R;

public class DashboardFragment extends Fragment implements View.OnClickListener {
    FragmentNavigator listener;
    Activity activity;
    ImageLoader imageLoader;
    MatrimonyDatabase session;
    private ViewPager viewPager;
    NetworkChecker connectivity;
    /**
     * Kept across onCreateView calls so the inflated layout and its pager survive the fragment's
     * view being recreated.
     */
    View rootView;
    PagerSlidingTabStrip tabStrip;
    private DashboardPagerAdapter pagerAdapter;

    public DashboardFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuse the view built earlier instead of inflating it again
        if (rootView != null) {
            // A view can have only one parent; returning it while still attached to the old
            // container would make the new container's addView throw IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        activity = getActivity();

        listener = (FragmentNavigator) getActivity();
        imageLoader = new ImageLoader(activity);
        session = new MatrimonyDatabase(activity);
        connectivity = new NetworkChecker(activity);
        viewPager = rootView.findViewById(R.id.container);
        // Keeps up to five pages on each side of the current one alive: from position 0, pages 1
        // to 5 stay; from position 3, all seven pages (0 to 6) stay.
        viewPager.setOffscreenPageLimit(5);
        // getCount() reports pages.size(), so the page count comes from the addPage calls below, not from
        // this argument.
        pagerAdapter = new DashboardPagerAdapter(getChildFragmentManager(), 5);
        // The add order fixes each tab's position and must match the titles in getPageTitle(), from 0 MATCHES
        // to 6 UNLOCKED ME.
        pagerAdapter.addPage(new MatchesFragment());
        pagerAdapter.addPage(new ShortlistedFragment());
        pagerAdapter.addPage(new ViewedProfilesFragment());
        pagerAdapter.addPage(new RecentlyViewedFragment());
        pagerAdapter.addPage(new ShortlistedMeFragment());
        pagerAdapter.addPage(new UnlockedFragment());
        pagerAdapter.addPage(new UnlockedProfilesFragment());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = rootView.findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(ContextCompat.getColor(activity, R.color.colorWhite));
        // Without a network only a toast is shown and no permission is requested.
        if (connectivity.isNetworkAvailable()) {
            // Both permissions are requested together when either one is missing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 100 is the request code onRequestPermissionsResult switches on.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    // Permission result; the grant values are read but not acted on
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:

                if (grantResults.length > 0) {
                    for (int x = 0; x < grantResults.length; x++) {
                        int grantResult = grantResults[0];
                    }

                }
                break;

        }
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * getItem hands back the stored instances rather than new ones, so each page keeps the
     * fragment object created in onCreateView.
     */
    public class DashboardPagerAdapter extends FragmentPagerAdapter {
        /**
         * getItem() casts each entry to Fragment, and addPage accepts only fragments.
         */
        List pages = new ArrayList();

        int pageCount;

        public DashboardPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        // Number of pages
        @Override
        public int getCount() {
            return pages.size();
        }

        // Page at the given position
        @Override
        public Fragment getItem(int position) {
            return (Fragment) pages.get(position);
        }

        /**
         * Appends at the next position; the first page added is position 0.
         */
        public void addPage(Fragment fragment) {
            pages.add(fragment);
        }


        // Tab title for the given position
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 6 gets null.
            switch (position) {

                case 0:
                    return "MATCHES";
                case 1:
                    return "SHORTLISTED";
                case 2:
                    return "VIEWED MY PROFILE";
                case 3:
                    return "RECENTLY VIEWED";

                case 4:
                    return "SHORTLISTED ME";
                case 5:
                    return "UNLOCKED";
                case 6:
                    return "UNLOCKED ME";
            }
            return null;
        }
    }

}
