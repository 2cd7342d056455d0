package com.evsadex.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is this app's host, so this starts CutPasteActivity as Android does, with
 * a picture's file:// Uri as "imageuri", waits for Glide's load and writes the screen to a PNG.
 * Run by the README's start command: mvn -q test -Dtest=Start -Dpicture=PATH [-Dposition=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        CutPasteActivity activity = open(Uri.fromFile(new File(System.getProperty("picture"))), Integer.getInteger("position", 0));
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The screen is in " + png);
    }

    static CutPasteActivity open(Uri picture, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutPasteActivity.class)
                .putExtra("imageuri", picture.toString())
                .putExtra("position", position);
        final CutPasteActivity activity = Robolectric.buildActivity(CutPasteActivity.class, intent).setup().get();
        waitFor(() -> activity.image_bitmap != null);
        return activity;
    }

    /** Glide decodes on its own threads and posts its result to the main looper. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
