package com.pp.hindumatrimony.utilities.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Builds the request for CropActivity, which crops the source image to a centred square and
 * writes it as JPEG to the destination.
 */
public class ImageCropper {

    private Intent cropIntent;

    private ImageCropper(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /**
     * Grants the crop screen access to the source and destination; the crop is always square.
     */
    public ImageCropper configure() {
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return this;
    }

    /**
     * The crop screen's title; blank keeps the default one.
     */
    public ImageCropper withLabel(String label) {
        cropIntent.putExtra(CropActivity.EXTRA_LABEL, label);
        return this;
    }

    /**
     * Starts the crop screen so that its result reaches the fragment's onActivityResult.
     */
    public void start(Activity activity, Fragment fragment, int requestCode) {
        cropIntent.setClass(activity, CropActivity.class);
        fragment.startActivityForResult(cropIntent, requestCode);
    }
}
