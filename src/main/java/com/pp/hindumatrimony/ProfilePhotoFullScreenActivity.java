/*
 * Opens a full-screen photo view and hands ImageLoader an address built from AppUtils.imagesUrl
 * plus the photo name carried in the intent.
 */
package com.pp.hindumatrimony;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import api.AppUtils;
import api.ImageLoader;

/**
 * Shows one photo, named by the "profile_photo" extra, over the whole screen.
 */
public class ProfilePhotoFullScreenActivity extends AppCompatActivity {

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_full_screen);
        imageLoader = new ImageLoader(this);
        // A missing extra is concatenated as the text null.
        imageLoader.displayImage(AppUtils.imagesUrl + getIntent().getStringExtra("profile_photo"), findViewById(R.id.ivProfilePhoto));
    }
}
