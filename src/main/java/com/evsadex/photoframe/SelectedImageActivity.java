package com.evsadex.photoframe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the picture that uCrop cropped, as CutPasteActivity left it in Global.
 */
public class SelectedImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);
        ImageView image = findViewById(R.id.selected_image);
        image.setImageBitmap(((Global) getApplication()).getImage());
    }
}
