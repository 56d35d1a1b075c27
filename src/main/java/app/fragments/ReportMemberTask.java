/*
 * Sends a report request for the member shown in MemberProfileFragment off the main thread and
 * shows the outcome on that fragment. The background step fetches the URL through the fragment's
 * HTTP client. The main-thread step reads the JSON. A reported status sets the reported icon,
 * restarts DashboardActivity with the top cleared and pops the host's back stack; otherwise it
 * restores the plain report icon.
 */
package app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pp.hindumatrimony.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.pp.hindumatrimony.R;

class ReportMemberTask extends AsyncTask {

    /**
     * Must be a fragment whose onCreateView has run, because activity, reportView, host and
     * httpClient are read through package access.
     */
    MemberProfileFragment fragment;

    ReportMemberTask(MemberProfileFragment memberProfileFragment) {

        fragment = memberProfileFragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Requires execute to receive a String[]; a bare string would be wrapped in an Object[]
        // and fail this cast.
        return fetch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((String) result);
    }

    protected String fetch(String... params) {

        String serviceUrl = params[0];

        String data = fragment.httpClient.get(serviceUrl);

        return data;
    }

    protected void handleResponse(String data) {

        super.onPostExecute(data);

        if (data == null || data.trim().length() <= 0) {

            Toast.makeText(fragment.activity, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();

        } else {

            try {

                JSONObject meta = new JSONObject(data);

                // Any result other than "true" is ignored, and a missing key is only logged, so
                // the icon keeps its old state.
                if ((meta.getString("result")).equals("true")) {

                    if (meta.getString("member_reported_status").equalsIgnoreCase("true")) {

                        Toast.makeText(fragment.activity, "You reported member", Toast.LENGTH_SHORT).show();

                        fragment.reportView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reported, 0, 0, 0);

                        Intent intent = new Intent(fragment.activity, DashboardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        fragment.startActivity(intent);

                        fragment.host.popBackStack("", 0);


                    } else {

                        Toast.makeText(fragment.activity, "You unreported member", Toast.LENGTH_SHORT).show();

                        fragment.reportView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report, 0, 0, 0);
                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

    }

}
