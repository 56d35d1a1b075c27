/*
 * Shows the purchasable packages for the logged-in member and hands the chosen one to
 * PaymentActivity. onCreate binds an empty list to a PackageAdapter. If the network is up, it
 * starts PackagesFetchTask with a GET URL built from the versioned API base and the stored member
 * id. Without a network it closes at once. The task shows a progress dialog, fetches on a worker
 * thread, and on the main thread parses the "data" array into PackageItem rows through the
 * adapter. Tapping a row forwards its fields as extras to PaymentActivity and closes this screen.
 */
package com.pp.hindumatrimony;

import adapter.PackageAdapter;

import model.PackageItem;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesActivity extends AppCompatActivity {

    MatrimonyDatabase dbHelper;
    NetworkChecker networkChecker;

    ListView packagesList;

    PackageAdapter packagesAdapter;
    /**
     * Read back by position in the click listener; the cast there expects every element to be a
     * PackageItem.
     */
    ArrayList packages;

    HttpClient apiClient = new HttpClient();

    /**
     * Kept so that onDestroy and the dialog's cancel listener can cancel the running fetch; it
     * stays null when there was no network at start.
     */
    AsyncTask fetchTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_packages);
        setTitle("Packages");

        packages = new ArrayList();

        packagesList = findViewById(R.id.lvPackages);

        packagesAdapter = new PackageAdapter(this, packages);

        packagesList.setAdapter(packagesAdapter);

        networkChecker = new NetworkChecker(this);

        dbHelper = new MatrimonyDatabase(this);

        if(networkChecker.isNetworkAvailable()) {
            fetchTask = new PackagesFetchTask();
            // Parameters are appended as raw text to the versioned base URL:
            // action=get_all_packages plus the member id read from the local database.
            String url = AppUtils.actsUrlVersioned + "action=get_all_packages&my_id="+dbHelper.getMemberId();
            fetchTask.execute(url);
        }else{
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            // Closing here means the list is never shown while offline.
            finish();
        }

        packagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PackageItem packageItem = (PackageItem) packages.get(position);
                Intent intent = new Intent(PackagesActivity.this, PaymentActivity.class);
                intent.putExtra("package_id", packageItem.getPackageId());
                intent.putExtra("package_title",packageItem.getPackageTitle());
                intent.putExtra("package_amount",packageItem.getPackageAmount());
                intent.putExtra("package_contacts",packageItem.getPackageContacts());
                intent.putExtra("package_details",packageItem.getPackageDetails());
                // FORWARD_RESULT moves the result target of this activity to PaymentActivity, so
                // whatever it passes to setResult reaches the activity that started this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // Finishing right after the launch keeps the list out of the back stack; with the
                // forwarded result, the caller hears from PaymentActivity directly.
                finish();

            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled with interrupt, and then its dialog is dismissed so it does not
        // outlive the window. progressDialog exists here because onPreExecute runs synchronously
        // inside execute.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            ((PackagesFetchTask) fetchTask).progressDialog.dismiss();
        }
    }

    class PackagesFetchTask extends AsyncTask{

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(PackagesActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Getting packages");
            progressDialog.setCanceledOnTouchOutside(false);
            // A back press cancels the dialog, which cancels the task. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the list stays as it was.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fetchTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            String url = (String) params[0];
            // Runs on the worker thread; a null or blank return is handled in onPostExecute rather
            // than here.
            String response = apiClient.get(url);

            return response;
        }

        @Override
        protected void onPostExecute(Object obj) {
            String response = (String) obj;

            super.onPostExecute(obj);

            progressDialog.dismiss();

            // Null or whitespace-only bodies are treated as a network failure and close the
            // screen.
            if( (response == null) || (response.trim().length()<=0)){
                Toast.makeText(PackagesActivity.this, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            try{

                JSONObject responseObj = new JSONObject( response );

                String result = responseObj.getString( "result" );

                // The flag is compared as the string "true"; any other value leaves the list empty
                // and shows no message.
                if(result.equals( "true" )){

                    JSONArray dataArray = responseObj.getJSONArray( "data" );

                    // Clearing first means a repeated fetch replaces the rows instead of appending
                    // to them.
                    packagesAdapter.clear();
                    for (int i=0;i<dataArray.length();i++ ){
                        JSONObject packageObj = dataArray.getJSONObject( i );
                        String packageId = packageObj.getString( "package_id" );
                        String packageTitle = packageObj.getString( "package_title" );
                        String contacts = packageObj.getString( "package_contacts" );
                        String packageAmount = packageObj.getString( "package_amount" );
                        String details = packageObj.getString( "package_details" );
                        // Constructor order is id, title, contacts, amount, details, so contacts
                        // comes before amount here.
                        packagesAdapter.add( new PackageItem( packageId, packageTitle,  contacts, packageAmount, details ) );
                    }

                }

            }catch (JSONException e){
                // Malformed JSON or a missing key in any package object ends here and closes the
                // screen, even if earlier rows were already added.
                e.printStackTrace();
                Toast.makeText(PackagesActivity.this, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }

}
