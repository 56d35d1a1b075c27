package api;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity hosting the dashboard fragments: shows a fragment, sets the toolbar
 * title and goes back.
 */
public interface FragmentNavigator {

    void showFragment(Fragment fragment, boolean addToBackStack, String title);

    void setToolbarTitle(String title);

    void popBackStack(String name, int flag);
}
