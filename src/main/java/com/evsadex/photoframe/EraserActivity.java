package com.evsadex.photoframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a cut and erases it where a finger drags over it. The cut comes as PNG bytes under
 * "picture" (from setCropImg) or, without them, as CutPasteActivity.bitmap (from the feather
 * dialog).
 */
public class EraserActivity extends AppCompatActivity implements View.OnTouchListener {
    Bitmap bitmap;
    ImageView imageView;
    Canvas canvas;
    Paint eraser = new Paint();
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        byte[] picture = getIntent().getByteArrayExtra("picture");
        Bitmap cut = picture != null ? BitmapFactory.decodeByteArray(picture, 0, picture.length) : CutPasteActivity.bitmap;
        bitmap = cut.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        eraser.setAntiAlias(true);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        imageView = findViewById(R.id.eraser_image);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is mapped from the view into the bitmap, as the image is scaled to fit.
        Matrix toBitmap = new Matrix();
        imageView.getImageMatrix().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        eraser.setStrokeWidth(toBitmap.mapRadius(30));
        canvas.drawLine(lastX, lastY, point[0], point[1], eraser);
        lastX = point[0];
        lastY = point[1];
        imageView.invalidate();
        return true;
    }
}
