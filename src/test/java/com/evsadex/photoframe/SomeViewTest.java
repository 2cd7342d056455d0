/*
 * Robolectric tests of the cut that SomeView triggers through CutPasteActivity.setCropImg. Tracing
 * a triangle on ivImg and lifting the finger keeps the inside, trimmed to the outline's box.
 * Calling setCropImg with false keeps the outside at full size. The picture helper decodes the PNG
 * bytes sent on to EraserActivity. A tap, or a missing picture, leaves the activity open with a
 * toast.
 */
package com.evsadex.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.evsadex.photoframe.CutPasteActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SomeViewTest {
    static Bitmap picture(CutPasteActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), intent.getComponent().getClassName());
        // 7 is the position that CutPasteActivityTest.open passed in.
        assertEquals(7, intent.getIntExtra("position", 0));
        byte[] png = intent.getByteArrayExtra("picture");
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void tracedOutlineKeepsInsideOrOutside() throws IOException {
        CutPasteActivity activity = open();
        // Lifting the finger cuts through setCropImg(true, ...): the inside is kept, trimmed to
        // the outline's box from (20,20).
        CutPasteActivityTest.trace(activity.findViewById(R.id.ivImg), 20, 20, 140, 20, 20, 140);
        assertTrue(activity.isFinishing());
        Bitmap inside = picture(activity);
        assertTrue(inside.getWidth() <= 122);
        // (30, 20) in the cut is (50, 40) on screen, inside the triangle since 50+40 is below the
        // long side's 160, and in the red half.
        assertEquals(Color.RED, inside.getPixel(30, 20));
        // (100, 100) is (120, 120) on screen, past the long side since 240 is above 160, so it is
        // transparent.
        assertEquals(0, Color.alpha(inside.getPixel(100, 100)));

        // The triangle's points are still in SomeView's static list, so this cut reuses them, with
        // ratios of 1.
        activity.setCropImg(false, 1, 1, activity.imageUri.toString());
        Bitmap outside = picture(activity);
        // With no trim, cut coordinates equal screen ones, so (50, 40) inside the triangle is
        // cleared while (10, 15) and (120, 120) outside it stay red.
        assertEquals(0, Color.alpha(outside.getPixel(50, 40)));
        assertEquals(Color.RED, outside.getPixel(10, 15));
        assertEquals(Color.RED, outside.getPixel(120, 120));
        assertEquals(Color.BLUE, outside.getPixel(CutPasteActivity.screenWidth - 10, 10));
    }

    @Test
    public void cutThatCannotBeMadeStaysOnTheScreen() throws IOException {
        CutPasteActivity activity = open();
        // A tap traces no area, so the cut would keep no pixel.
        CutPasteActivityTest.trace(activity.findViewById(R.id.ivImg), 20, 20);
        assertFalse(activity.isFinishing());
        assertEquals("Please select area to crop", ShadowToast.getTextOfLatestToast());

        // A Uri that cannot be opened gives the load toast, and the activity stays.
        activity.setCropImg(true, 1, 1, "file:///missing.png");
        assertFalse(activity.isFinishing());
        assertEquals("Can't load image.", ShadowToast.getTextOfLatestToast());
    }
}
