package com.evsadex.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evsadex.photoframe.CutPasteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap scaled to the view's width and takes the outline a finger traces over it. The
 * points go into the static list that CutPasteActivity.setCropImg reads, and lifting the finger
 * hands the outline to the activity through crop(). As setCropImg draws the picture from (0,0) of
 * a screen-sized canvas, scaled to the screen's width, the view's own coordinates serve as is.
 */
public class SomeView extends View implements CutPasteActivity.Crop {
    public static List<Point> points = new ArrayList<Point>();
    private final Path outline = new Path();
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private Uri uri;

    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    public CutPasteActivity.Crop getCrop() {
        return this;
    }

    public void clear() {
        points.clear();
        outline.reset();
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, Uri uri) {
        this.bitmap = bitmap;
        this.uri = uri;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            float scale = (float) getWidth() / bitmap.getWidth();
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
        canvas.drawPath(outline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                outline.moveTo(x, y);
                points.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_MOVE:
                outline.lineTo(x, y);
                points.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_UP:
                outline.close();
                crop();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public void crop() {
        float heightratio = (float) bitmap.getHeight() / getHeight();
        float widthratio = (float) bitmap.getWidth() / getWidth();
        ((CutPasteActivity) getContext()).setCropImg(true, heightratio, widthratio, uri.toString());
    }
}
