/*
 * Shows one image across the whole screen, with no title bar and no status bar. Picasso loads it
 * from the URL passed in the intent's "imgUrl" extra and shows a small loader drawable until the
 * image arrives.
 */
package com.main.acube.olive.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.main.acube.olive.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "imgUrl" extra full screen.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView, because a window's features cannot
        // be changed once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_image);

        ImageView ivFullImage = (ImageView) findViewById(R.id.ivFullImage);
        Picasso.with(this).load(getIntent().getStringExtra("imgUrl")).placeholder(R.drawable.loader_small).into(ivFullImage);
    }
}
