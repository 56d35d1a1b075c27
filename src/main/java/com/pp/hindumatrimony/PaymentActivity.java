/*
 * Confirms a chosen package, takes payment for it, and reports the outcome back through setResult.
 * onCreate fills the member's name, mobile and email from the first login row, reads the package
 * extras, and builds a Google Play Billing client with this activity as its purchase listener. The
 * pay button goes through onStartTransaction, which connects, queries the in-app product whose id
 * is the package id, and launches the billing flow. onPurchasesUpdated then sends each purchase to
 * handlePurchase, which consumes it, records it locally and posts it in RecordPurchaseTask. A
 * second path, onStartTransaction1, fetches a checksum, starts a Paytm SDK transaction and posts
 * its status in TransactionStatusTask. Both server posts share the params map and set the same
 * result extras.
 */
package com.pp.hindumatrimony;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Built once in onCreate; each pay click calls startConnection on this same client again.
     */
    com.android.billingclient.api.BillingClient billingClient;

    TextView nameView;
    TextView mobileView;
    TextView emailView;
    TextView purposeView;
    TextView amountView;

    Button payButton;

    MatrimonyDatabase dbHelper;
    NetworkChecker networkChecker;

    HttpClient apiClient = new HttpClient();

    /**
     * Held so that the checksum dialog's cancel listener can cancel the fetch.
     */
    AsyncTask checksumTask;
    /**
     * Points to whichever server-post task ran last, either RecordPurchaseTask or
     * TransactionStatusTask.
     */
    AsyncTask transactionTask;

    /**
     * The package fields are empty strings only until onCreate reads the extras; a missing extra
     * makes them null, and the ""+ concatenations below then turn them into the text "null".
     */
    String packageId, packageTitle, packageAmount, contacts, details, mobileNumber, email;
    /**
     * A single request map shared by every server call in this activity; keys put by one step,
     * such as ORDER_ID, transaction_status or CHECKSUMHASH, stay in it for later posts.
     */
    HashMap params;
    /**
     * The millisecond clock at creation, sent as ORDER_ID on the Paytm path; e.g. 1700000000000 is
     * sent as "1700000000000". It stays fixed for the life of the activity.
     */
    long orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the payment screen out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_payment);

        packageId = "";
        packageTitle = "";
        packageAmount = "";
        mobileNumber = "";
        email = "";

        setTitle("Confirm Package");

        orderId = System.currentTimeMillis();
        params = new HashMap();

        nameView = (TextView) findViewById(R.id.tvName);
        mobileView = (TextView) findViewById(R.id.tvMobileNumber);
        emailView = (TextView) findViewById(R.id.tvEmail);
        purposeView = (TextView) findViewById(R.id.tvPurpose);
        amountView = (TextView) findViewById(R.id.tvAmount);
        payButton = (Button) findViewById(R.id.btnPayNow);

        dbHelper = new MatrimonyDatabase(this);

        networkChecker = new NetworkChecker(this);

        // Only the first row of the login cursor is read. With no row, the labels keep their
        // layout text and mobileNumber and email stay empty strings.
        Cursor cursor = dbHelper.getLogin();

        if(cursor.moveToFirst()){
            String memberName = cursor.getString(cursor.getColumnIndex("member_name"));
            mobileNumber = cursor.getString(cursor.getColumnIndex("member_mobile"));
            email = cursor.getString(cursor.getColumnIndex("member_email"));
            // Prefixing "" makes a null column show as the text "null".
            nameView.setText(""+memberName);
            mobileView.setText(""+mobileNumber);
            emailView.setText(""+email);
        }

        Intent data = getIntent();

        packageId = data.getStringExtra("package_id");
        packageTitle = data.getStringExtra("package_title");
        packageAmount = data.getStringExtra("package_amount");
        contacts = data.getStringExtra("package_contacts");
        details = data.getStringExtra("package_details");

        purposeView.setText(""+packageTitle);
        amountView.setText(""+packageAmount);

        // enablePendingPurchases lets purchases arrive in the pending state, which handlePurchase
        // reports on its own. The client is not connected until onStartTransaction calls
        // startConnection.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                .setListener(this).enablePendingPurchases().build();


        payButton.setOnClickListener(this);

    }

    public void startTransactionClicked(View view) {

        try{
            String payeeVpa = ((TextView)findViewById(R.id.edtPayeeVpa)).getText().toString();
            String payeeName = ((TextView)findViewById(R.id.edtPayeeName)).getText().toString();
            String merchCode = ((TextView)findViewById(R.id.edtMerchantCode)).getText().toString();
            String orderId = ((TextView)findViewById(R.id.edtOrderId)).getText().toString();
            String amount = ((TextView)findViewById(R.id.edtAmount)).getText().toString();
            String pspId = ((TextView)findViewById(R.id.edtPspId)).getText().toString();
            String txnNotes = ((TextView)findViewById(R.id.edtNotes)).getText().toString();
            String minAmount = ((TextView)findViewById(R.id.edtMinAmount)).getText().toString();
            String currencyCode = ((TextView)findViewById(R.id.edtCurrency)).getText().toString();
            String referralId = ((TextView)findViewById(R.id.edtRefId)).getText().toString();
            String deepLink = ((TextView)findViewById(R.id.edtDeepLink)).getText().toString();

        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), 0).show();
        }

    }

    @Override
    public void onClick(View v) {

        // The pay button always takes the Play Billing path, not onStartTransaction1.
        onStartTransaction(v);

    }



    /**
     * Called once for each purchase on a successful update. Only the purchased state consumes the
     * token so the product can be bought again, stores the order locally and posts it to the
     * server; the pending and unspecified states only show a message.
     */
    void handlePurchase(final com.android.billingclient.api.Purchase purchase) {
        // purchase state 1: purchased, 2: pending, 0: unspecified
        if (purchase.getPurchaseState() == 1) {
            // Grant entitlement to the user.

            Toast.makeText(this, "Payment successful", 1).show();

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String s) {
                    // Code 0 is OK in Play Billing; only a successful consume is logged.
                    if(billingResult.getResponseCode() == 0){
                        Log.e("TAG", "Payment consumed token-"+s+" "+billingResult.getDebugMessage());
                    }
                }
            };

            // consumeAsync returns at once, so the local record and the server post below do not
            // wait for the consume result.
            billingClient.consumeAsync(consumeParams, listener);

            // The order is saved locally before the post. RecordPurchaseTask deletes it only when
            // the server answers with result "true", so a failed post leaves the row in the
            // database.
            dbHelper.insertTransaction(""+purchase.getOrderId(), ""+packageId, ""+packageAmount, ""+packageTitle);

            // These two keys go into the shared map before the task adds the rest of its fields in
            // doInBackground.
            params.put("ORDER_ID", ""+purchase.getOrderId());
            params.put("transaction_status","TXN_SUCCESS");

            transactionTask = new RecordPurchaseTask();
            transactionTask.execute();

        } else if (purchase.getPurchaseState() == 2) {
            Toast.makeText(this, "Payment is in pending mode, if transaction was successful you will get your credit points updated automatically...", 1).show();

        }else if(purchase.getPurchaseState() == 0){
            Toast.makeText(this, "Payment is in unknown state, if transaction was successful you will get your credit points updated automatically...", 1).show();
        }
    }


    /**
     * Posts a Play purchase to the server with action add_paytm_transaction, the same action the
     * Paytm path uses, and turns the reply into the activity result. Its dialog cannot be
     * cancelled, so the user waits for the reply.
     */
    class RecordPurchaseTask extends AsyncTask{

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(PaymentActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Fetching your transaction details, please do not press back or close this window.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            // Uses the static visibility flag; while the activity is stopped, the dialog is built
            // but not shown.
            if(isActivityVisible && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params1) {

            // Runs on the worker thread and writes into the shared params map, which already holds
            // ORDER_ID and transaction_status from handlePurchase.
            params.put("action","add_paytm_transaction");
            params.put("package_id",""+packageId);
            params.put("CUST_ID",""+dbHelper.getMemberId());
            params.put("TXN_AMOUNT",""+packageAmount);
            params.put("WEBSITE", "DEFAULT");
            params.put("MOBILE_NO", ""+mobileNumber);
            params.put("EMAIL", ""+email);

            String response = apiClient.post(AppUtils.actsUrl, params);

            return response;
        }

        @Override
        protected void onPostExecute(Object obj) {
            String response = (String) obj;

            super.onPostExecute(obj);



            // Mirrors the visibility check in onPreExecute, so the dismiss is skipped while the
            // activity is stopped.
            if(progressDialog != null && isActivityVisible)
                progressDialog.dismiss();

            // A null or blank reply only shows a message; the local transaction row stays and no
            // result is set.
            if( (response == null) || (response.trim().length()<=0)){
                Toast.makeText(PaymentActivity.this, "No response form server, Please check your internet connection", 1).show();

                return;
            }

            Log.e("output", "output "+response);

            try{

                JSONObject responseObj = new JSONObject( response );

                String result = responseObj.getString( "result" );

                // Only result "true" deletes the local record and sets a result; any other value
                // keeps the activity open.
                if(result.equals( "true" )){

                    String transactionId =  responseObj.getString( "transaction_id" );

                    // The row is deleted by the returned transaction_id, which has to match the
                    // order id stored by insertTransaction for a row to be found.
                    dbHelper.deleteTransaction(""+transactionId);

                    String transactionStatus = responseObj.getString("transaction_status");

                    // Both branches return RESULT_OK; member_call_status is "true" only for
                    // TXN_SUCCESS, which tells the caller whether the server counted the payment
                    // as successful.
                    if(transactionStatus.equals("TXN_SUCCESS")) {
                        Toast.makeText(PaymentActivity.this, "Your transaction is successful, credit points are added to your account.", 0).show();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("package_id", ""+packageId);
                        resultIntent.putExtra("member_call_status", "true");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                    }else {

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("package_id", ""+packageId);
                        resultIntent.putExtra("member_call_status", "false");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }else{
                    Toast.makeText(PaymentActivity.this, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", 1).show();
                }

            }catch (JSONException e){
                // A malformed reply or a missing key is only logged; no result is set and the
                // activity stays open.
                e.printStackTrace();
            }
        }
    }

    /**
     * In Play Billing, code 0 is OK and code 1 is user cancellation. For example, code 0 with a
     * null list skips both branches and shows the generic error message.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0
                && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(this, "Payment was cancelled", 1).show();
        } else {
            // Handle any other error codes.
            Toast.makeText(this, "Payment cancelled, due to another error", 1).show();
        }
    }

    /**
     * Static, so it is shared by every instance of this activity; onStart and onStop set it for
     * whichever instance changed state last.
     */
    static boolean isActivityVisible = false;

    @Override
    public void onStart() {
        super.onStart();

        isActivityVisible = true;

    }

    @Override
    public void onStop() {
        super.onStop();

        isActivityVisible = false;

    }

    /**
     * Fills the shared params map with the order fields, using the orderId fixed in onCreate and
     * the mobile and email as shown on screen. It then fetches a checksum if online. Offline, it
     * closes the activity without setting a result, so the caller gets the default cancelled
     * result.
     */
    public void onStartTransaction1(View view) {

        String mobile = mobileView.getText().toString();
        String emailId = emailView.getText().toString();

        params.put("MID", "YOUR_PAYTM_MID");
        params.put("ORDER_ID", ""+orderId);
        params.put("CUST_ID", ""+dbHelper.getMemberId());
        params.put("INDUSTRY_TYPE_ID", "Retail");
        params.put("CHANNEL_ID", "WAP");
        params.put("TXN_AMOUNT", ""+packageAmount);
        params.put("WEBSITE", "DEFAULT");
        params.put("MOBILE_NO", ""+mobile);
        params.put("EMAIL", ""+emailId);
        params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+orderId);

        if(networkChecker.isNetworkAvailable()) {
            checksumTask = new ChecksumFetchTask();
            checksumTask.execute();
        }else{
            Toast.makeText(this, "Please check your internet connection", 0).show();
            finish();
        }

    }

    /**
     * Posts the whole params map to the checksum URL, adds the returned CHECKSUMHASH to that same
     * map, and hands the map to the Paytm SDK as the order.
     */
    class ChecksumFetchTask extends AsyncTask{

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(PaymentActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    checksumTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params1) {

            HttpClient apiClient = new HttpClient();

            String url = AppUtils.checksumUrl;

            String response = apiClient.post(url, params);

            return response;
        }

        @Override
        protected void onPostExecute(Object obj) {
            String response = (String) obj;

            super.onPostExecute(obj);

            progressDialog.dismiss();

            // A null or blank reply stops here: the payment never starts and the activity stays
            // open.
            if( (response == null) || (response.trim().length()<=0)){
                Toast.makeText(PaymentActivity.this, "No response from server, Please check your internet connection", 0).show();

                return;
            }

            try{

                JSONObject responseObj = new JSONObject( response );

                // getString throws when CHECKSUMHASH is absent, which jumps to the catch below
                // without starting the payment.
                String checksumHash = responseObj.getString( "CHECKSUMHASH" );


                params.put("CHECKSUMHASH",""+checksumHash );

                com.paytm.pgsdk.PaytmOrder order = new com.paytm.pgsdk.PaytmOrder(params);

                // The production service is used, and initialize attaches the order before
                // startPaymentTransaction runs.
                com.paytm.pgsdk.PaytmPGService service = com.paytm.pgsdk.PaytmPGService.getProductionService();
                service.initialize(order, null);
                service.startPaymentTransaction(PaymentActivity.this, true, true, new PaytmPaymentTransactionCallback() {
                    // The client, UI, back-press, network and page-load callbacks are empty, so
                    // none of these cases shows a message or posts to the server.
                    @Override
                    public void clientAuthenticationFailed(String s) {

                    }

                    @Override
                    public void someUIErrorOccurred(String s) {

                    }

                    @Override
                    public void onBackPressedCancelTransaction() {

                    }

                    @Override
                    public void networkNotAvailable() {

                    }

                    @Override
                    public void onErrorLoadingWebPage(int i, String s, String s1) {

                    }

                    @Override
                    public void onTransactionCancel(String s, Bundle bundle) {
                        // A cancelled transaction shows a failure toast but posts nothing to the
                        // server and sets no result.
                        Log.e("LOG", "Payment Transaction Failed " + s);
                        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", 1).show();
                    }

                    @Override
                    public void onTransactionResponse(Bundle bundle) {
                        String s = "Payment Transaction is successful " + bundle;
                        Log.e("LOG", s);

                        // A bundle without STATUS counts as "TXN_FAILURE", and this status string
                        // is what TransactionStatusTask posts.
                        String status = bundle.getString("STATUS","TXN_FAILURE");

                        transactionTask = new TransactionStatusTask();
                        transactionTask.execute(status);

                    }


                });


            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the outcome to the same server action as RecordPurchaseTask, reusing the params map
     * that still holds the order fields and CHECKSUMHASH from the checksum step. It then sets the
     * same result extras.
     */
    class TransactionStatusTask extends AsyncTask{

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(PaymentActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Fetching your transaction details, please do not press back or close this window.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            // Shown without checking isActivityVisible, unlike the dialog in RecordPurchaseTask.
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params1) {

            params.put("action","add_paytm_transaction");
            // package_id is put here without the "" prefix, so a missing extra goes into the map
            // as null rather than "null".
            params.put("package_id",packageId);
            // params1[0] is the status string passed to execute, e.g. "TXN_SUCCESS" or the
            // "TXN_FAILURE" default.
            params.put("transaction_status",""+params1[0]);

            String response = apiClient.post(AppUtils.actsUrl, params);

            return response;
        }

        @Override
        protected void onPostExecute(Object obj) {
            String response = (String) obj;

            super.onPostExecute(obj);

            progressDialog.dismiss();

            if( (response == null) || (response.trim().length()<=0)){
                Toast.makeText(PaymentActivity.this, "No response form server, Please check your internet connection", 1).show();

                return;
            }

            Log.e("output", "output "+response);

            try{

                JSONObject responseObj = new JSONObject( response );

                String result = responseObj.getString( "result" );

                // No local record is deleted on this path, because the Paytm flow never inserts
                // one; otherwise the result handling matches RecordPurchaseTask.
                if(result.equals( "true" )){

                    String transactionStatus = responseObj.getString("transaction_status");

                    if(transactionStatus.equals("TXN_SUCCESS")) {
                        Toast.makeText(PaymentActivity.this, "Your transaction is successful, credit points are added to your account.", 0).show();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("package_id", ""+packageId);
                        resultIntent.putExtra("member_call_status", "true");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                    }else {

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("package_id", ""+packageId);
                        resultIntent.putExtra("member_call_status", "false");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }else{
                    Toast.makeText(PaymentActivity.this, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", 1).show();
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects the billing client on each click. Once setup reports code 0, it queries the in-app
     * product whose id is the package id. Any other setup code, or a disconnect, leads to nothing
     * further.
     */
    public void onStartTransaction(View view) {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {

                    List<com.android.billingclient.api.QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(
                            com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(""+packageId)
                                    .setProductType("inapp")
                                    .build());

                    // This local params shadows the activity's request map and carries only the
                    // product query.
                    com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

                    billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult1, List list) {

                            // Only the first returned product is used, and an empty list is just
                            // logged. The launch is posted to the UI thread with runOnUiThread.
                            if (!list.isEmpty()) {

                                com.android.billingclient.api.ProductDetails productDetails = (com.android.billingclient.api.ProductDetails) list.get(0);
                                runOnUiThread(() -> {
                                    // Request a purchase through GooglePlay.
                                    launchPurchaseFlow(productDetails);

                                });

                            } else  {
                                Log.i("TAG", "onProductDetailsResponse: No products");
                            }
                        }

                        // Builds a one-product flow and shows the Play purchase screen over this
                        // activity; the outcome comes back through onPurchasesUpdated.
                        private void launchPurchaseFlow(com.android.billingclient.api.ProductDetails productDetails) {

                            List<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(
                                    com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails )
                                            .build());


                            com.android.billingclient.api.BillingFlowParams flowParams =
                                    com.android.billingclient.api.BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                            billingClient.launchBillingFlow(PaymentActivity.this, flowParams);
                        }

                    });





                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }
}
