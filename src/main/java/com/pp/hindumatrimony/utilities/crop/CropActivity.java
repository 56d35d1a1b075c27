/*
 * Runs the crop screen: it reads the image Uri from the intent data, decodes a downsampled copy,
 * cuts out its centred square and shows it. The crop button writes that square as JPEG at quality
 * 90 to the Uri in EXTRA_OUTPUT and returns it in the result; a failed decode ends the screen with
 * RESULT_CANCELED before anything is shown.
 */
package com.pp.hindumatrimony.utilities.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.OutputStream;

import com.pp.hindumatrimony.R;

/**
 * Shows the centred square of the picked image; the button writes it as JPEG to the output Uri and
 * returns RESULT_OK. Back returns RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {

    static final String EXTRA_LABEL = "label";
    private static final int MAX_SIDE = 2048;

    /**
     * The centred square of the picked image, shown and saved as it is.
     */
    Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        String label = getIntent().getStringExtra(EXTRA_LABEL);
        // A null or whitespace-only label keeps the activity's default title.
        if (label != null && label.trim().length() > 0)
            setTitle(label);
        Bitmap picked = decode(getIntent().getData());
        if (picked == null) {
            Toast.makeText(this, "Unable to open the photo", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The shorter side sets the square and the excess of the longer side is split evenly: 3000
        // x 2000 gives side 2000 at x 500, y 0.
        int side = Math.min(picked.getWidth(), picked.getHeight());
        image = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
        ((ImageView) findViewById(R.id.ivCropImage)).setImageBitmap(image);
        findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    /**
     * Decodes at a power-of-two sample size that keeps the longer side within MAX_SIDE.
     */
    private Bitmap decode(Uri source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This first pass reads only the dimensions and allocates no pixels; the stream is
            // reopened afterwards because this pass consumed it.
            bounds.inJustDecodeBounds = true;
            InputStream is = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(is, null, bounds);
            is.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For 5000 x 3000, 5000/1 and 5000/2 exceed 2048 but 5000/4 = 1250 does not, so the
            // sample size is 4; if the bounds could not be read they are -1 and the size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE)
                options.inSampleSize *= 2;
            is = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveCrop() {
        Uri destination = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            OutputStream os = getContentResolver().openOutputStream(destination);
            image.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            // The destination is echoed back so the caller can find the crop through the result
            // intent.
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to save the photo", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        // Finishing in both branches means every tap ends the screen with a result set.
        finish();
    }
}
