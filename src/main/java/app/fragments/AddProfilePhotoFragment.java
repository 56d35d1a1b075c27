/*
 * Lets the member pick a new profile photo from the camera or the gallery, crop it, and upload it
 * as Base64 JPEG text. A tap on the change-photo image opens a source dialog. The camera result
 * (request 1) and the gallery result (request 2) are each test-decoded and handed to startCrop.
 * The crop result (request 6709) is read back from cropPath, scaled, compressed and encoded into
 * encodedImage and imageName. The upload button then runs UploadPhotoTask, which posts those two
 * fields with the member id and pops the back stack when the server answers. imagePath and
 * cropPath carry file locations from launching an activity to handling its result, so each is set
 * before its request starts.
 */
package app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.pp.hindumatrimony.utilities.crop.CropUriUtils;
import com.pp.hindumatrimony.utilities.crop.ImageCropper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.pp.hindumatrimony.R;

public class AddProfilePhotoFragment extends Fragment implements View.OnClickListener {

    HttpClient http;
    Activity activity;
    FragmentNavigator listener;
    NetworkChecker connectivity;
    ImageView changePhotoView;
    ImageView profileImage;
    MatrimonyDatabase session;
    Button uploadButton;
    /**
     * Empty until a result handler encodes an image; onClick refuses to upload while it is blank,
     * so tapping upload before picking a photo does nothing.
     */
    String encodedImage = "";
    String imageName = "";
    AsyncTask uploadTask;
    /**
     * Set by createImageFile and createCropFile just before the camera or the cropper starts, then
     * read back in onActivityResult for request codes 1 and 6709.
     */
    String imagePath, cropPath;

    public AddProfilePhotoFragment() {
        http = new HttpClient();
    }

    class UploadPhotoTask extends AsyncTask {

        /**
         * params[0] is the member id supplied by onClick; the image fields are read from the
         * fragment when this runs on the worker thread.
         */
        protected String upload(String... params) {
            String memberId = params[0];
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("action", "add_member_profile");
            data.put("member_id", memberId);
            data.put("base64", encodedImage);
            data.put("image_name", imageName);
            return http.post(AppUtils.actsUrl, data);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask hands over the very array given to execute; onClick passes a
            // String[], so this cast succeeds, whereas execute with separate string arguments
            // would build an Object[] and throw ClassCastException here.
            return upload((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleResponse((String) object);
        }

        protected void handleResponse(String json) {
            super.onPostExecute(json);
            // Only a null or blank body shows the connection warning.
            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(json);
                    String result = object.getString("result");
                    // Any result other than the string true leaves the screen without a message,
                    // and a body that is not JSON or lacks result only prints a stack trace and
                    // keeps the screen open.
                    if (result.equals("true")) {
                        Toast.makeText(activity, "New Photo successfully added", Toast.LENGTH_SHORT).show();
                        listener.popBackStack("", 0);
                    } else {
                        listener.popBackStack("", 0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "No response from server, Please check your interent connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private File createImageFile() throws IOException {
        // The pattern yyyyMMdd_HHmmss has one-second resolution; createTempFile adds its own
        // unique characters between prefix and suffix, so two captures in the same second still
        // get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );


        imagePath = image.getAbsolutePath();
        return image;
    }


    private File createCropFile() {

        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A fixed name, so every crop overwrites the same file rather than adding a new one.
        File image = new File(storageDir,"JPEG_temp_");
        cropPath = image.getAbsolutePath();
        return image;
    }


    private void startCrop(Uri source) {
        File createdFile = createCropFile();
        if (createdFile != null) {

            // The destination is exposed through the app's FileProvider authority so the cropping
            // activity can write the result; 6709 is the request code the crop branch of
            // onActivityResult matches.
            Uri destination =FileProvider.getUriForFile(requireContext(), "com.pp.hindumatrimony.provider", createdFile);
            ImageCropper.of(source, destination)
                    .configure()
                    .withLabel("")
                    .start(activity, this, 6709);
        }
    }


    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no activity can handle image capture, the method returns without any message.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File imageFile = null;
            try {
                // On IOException the file stays null and the camera is not launched.
                imageFile = createImageFile();
            } catch (IOException ex) {

            }


            if (imageFile != null) {

                Uri imageUri = FileProvider.getUriForFile(requireContext(), "com.pp.hindumatrimony.provider", imageFile);


                // With EXTRA_OUTPUT the camera writes the full image into this file, which is why
                // the request-1 result reads imagePath instead of the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            }
        }
    }


    private void showImageSourceDialog() {
        final CharSequence[] items = {"Add Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so renaming an entry in items requires
                // changing the matching comparison too.
                if (items[item].equals("Add Photo")) {

                    launchCamera();

                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_add_profile_photos, container, false);
        activity = getActivity();
        // The host activity must implement FragmentNavigator; otherwise this cast throws
        // ClassCastException.
        listener = (FragmentNavigator) getActivity();


        listener.setToolbarTitle("Add Photo");


        profileImage = rootView.findViewById(R.id.ivMemberProfile);
        changePhotoView = rootView.findViewById(R.id.ivChangePhoto);
        uploadButton = rootView.findViewById(R.id.btnUploadPhoto);
        connectivity = new NetworkChecker(activity);

        session = new MatrimonyDatabase(activity);
        changePhotoView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        if (v == changePhotoView) {
            showImageSourceDialog();
        } else {
            // Any click not on changePhotoView is treated as the upload button, the only other
            // view given this listener.
            if (encodedImage != null && encodedImage.trim().length() > 0) {
                if (connectivity.isNetworkAvailable()) {
                    uploadTask = new UploadPhotoTask();
                    uploadTask.execute(new String[]{session.getMemberId()});
                } else {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    // Handles the camera, gallery and crop results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100: decodes the returned image and scales it with AppUtils.scaleBitmap at 800.
        // It is then re-encoded as quality-100 JPEG and stored Base64-encoded, without cropping.
        // Failures are swallowed and leave the previous image in place.
        if (requestCode == 100
                && resultCode == Activity.RESULT_OK) {
            try {
                Uri imageUri = data.getData();
                Bitmap photo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                photo = AppUtils.scaleBitmap(photo, 800);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();

                photo.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                byte[] ba = bao.toByteArray();

                // Base64.DEFAULT wraps the output with line breaks, and this text is sent
                // unchanged in the base64 field.
                encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);
                // Milliseconds since the epoch plus .jpg, so each encoded image gets a new name.
                imageName = System.currentTimeMillis() + ".jpg";
                uploadButton.setVisibility(View.VISIBLE);
                profileImage.setImageURI(imageUri);

            } catch (Exception e) {


            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                Uri source = data.getData();
                try {
                    // The full bitmap is decoded only to confirm the picked URI is a readable
                    // image; a null result skips cropping.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), source);
                    if (bitmap != null) {

                        startCrop(source);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            File imageFile = new File(imagePath);
            Uri source = CropUriUtils.fromFile(imageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Then decode image
            Bitmap bitmap = BitmapFactory.decodeFile(source.getEncodedPath(), options);
            // A cancelled or empty capture decodes to null, and then no crop is started.
            if (bitmap != null) {


                startCrop(source);

            }


        } else if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            File cropfile = new File(cropPath);
            Uri cropUri = CropUriUtils.fromFile(cropfile);
            Log.e("cropped","cropp "+cropPath);
           // Same scaling, compression and encoding steps as the request-100 branch, but reading
           // the cropped file; any failure is logged and the upload button stays as it was.
           try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), cropUri);
                photo = AppUtils.scaleBitmap(photo, 800);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();

                photo.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                byte[] ba = bao.toByteArray();

                encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);
                imageName = System.currentTimeMillis() + ".jpg";
                uploadButton.setVisibility(View.VISIBLE);
               profileImage.setImageURI(cropUri);

            } catch (Exception e) {
               Log.e("exception","crop "+e.toString());

            }
        }
    }

}
