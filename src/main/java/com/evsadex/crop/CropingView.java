/*
 * Touch events build one Path: a down event starts a subpath, a move extends it and an up event
 * closes it. Each event triggers a redraw that paints the bitmap at (0,0) and strokes the path
 * over it in white. cropBitmap reads that same path and masks a full-size copy of the bitmap with
 * it. It then trims the copy to the path's box, writes it to cut.png in the cache directory and
 * records its absolute path in url. resetBitmap empties the path, and the flag set by setFeater
 * only affects later cropBitmap calls.
 */
package com.evsadex.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a bitmap and the outline that a finger traces over it. cropBitmap() cuts out the part
 * inside the outline, with a softened edge when feather is on, and saves it as a PNG file.
 */
public class CropingView extends View {
    private Bitmap bitmap;
    /**
     * Every traced stroke stays in this path until resetBitmap, so a second touch-down adds
     * another closed subpath that cropBitmap also fills. getP hands out this same object.
     */
    private final Path p = new Path();
    private final Paint outline = new Paint();
    private boolean feather;
    /**
     * Stays null until a cropBitmap call writes its file; later calls overwrite the same file and
     * path.
     */
    private String url;

    public CropingView(Context context) {
        super(context);
        outline.setAntiAlias(true);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4);
        outline.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Path getP() {
        return p;
    }

    /**
     * No redraw is needed, because the flag only changes how cropBitmap builds its mask.
     */
    public void setFeater(boolean feather) {
        this.feather = feather;
    }

    public String getUrl() {
        return url;
    }

    public void resetBitmap() {
        p.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        // The outline is stroked even when no bitmap is set.
        canvas.drawPath(p, outline);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions other than these three, such as cancel, add no point but still trigger a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                p.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                p.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Closing joins the last point back to the first, so the area that cropBitmap
                // fills matches the shape the stroke shows.
                p.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Returns the bitmap inside the outline, transparent outside and trimmed to the outline's
     * bounds, or null when no outline is traced.
     */
    public Bitmap cropBitmap() {
        RectF bounds = new RectF();
        // With exact set to true, the bounds come from the path's real geometry, not just its
        // control points.
        p.computeBounds(bounds, true);
        Rect box = new Rect();
        // roundOut widens the box to whole pixels, so a partly covered edge pixel is kept; bounds
        // from 20.4 to 300.6 become 20 to 301.
        bounds.roundOut(box);
        // A bitmap must already be set, as its size is read here. intersect clips the box to the
        // bitmap and returns false when they do not overlap, so an outline lying wholly off the
        // picture also yields null.
        if (p.isEmpty() || !box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        // The mask is drawn on a transparent ARGB_8888 canvas, so every pixel outside the path
        // keeps alpha 0.
        Bitmap cut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (feather) {
            // The blur spreads the mask's edge over a radius of 10 pixels, so alpha ramps down
            // across the outline instead of stepping.
            paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(p, paint);
        // The filter is cleared so that only the mask is softened and the picture drawn next stays
        // sharp.
        paint.setMaskFilter(null);
        // SRC_IN keeps each picture pixel only where the mask has alpha and scales it by that
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // After the intersect, the box lies inside the bitmap, so this subset call stays within
        // its bounds.
        cut = Bitmap.createBitmap(cut, box.left, box.top, box.width(), box.height());
        File file = new File(getContext().getCacheDir(), "cut.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            url = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cut;
    }
}
