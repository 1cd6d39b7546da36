/*
 * Shows one image full screen in a zoomable PhotoView, loading it from the URL passed to start,
 * under a transparent toolbar whose close icon finishes the activity.
 */
package com.jaldevan.balthazar.android.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.squareup.picasso.Picasso;

public class PhotoViewerActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "extra_url";

    /**
     * Starts the viewer from the given Context; the URL is the only extra onCreate reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        // Hides the status bar so the image can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String url = getIntent().getStringExtra(EXTRA_URL);
        PhotoView photoView = findViewById(R.id.iv_photo);
        photoView.setBackgroundTintList(AppThemeManager.INSTANCE.getMainColorStateList());
        // Picasso loads asynchronously, so the screen appears first and the image fills in when
        // the download or cache lookup finishes.
        Picasso.get().load(url).into(photoView);

        Toolbar toolbar = findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        // A transparent background lets the image show through behind the close button.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
