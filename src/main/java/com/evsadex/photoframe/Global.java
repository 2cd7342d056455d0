package com.evsadex.photoframe;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application object. It carries the image that CutPasteActivity's uCrop result hands on to
 * SelectedImageActivity.
 */
public class Global extends Application {
    private Bitmap image;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
