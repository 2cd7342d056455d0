/*
 * Robolectric tests of the uCrop path and of EraserActivity. Library crop sends a uCrop request
 * and runs the real UCropActivity on that intent. Its result is fed back, and the picture
 * SelectedImageActivity shows is compared with the file uCrop wrote and with the image Global
 * holds. Another test checks that a crop result with no output only shows a toast. The last test
 * opens EraserActivity from the static CutPasteActivity.bitmap and then from PNG bytes, and checks
 * that a drag clears the pixels it crosses.
 */
package com.evsadex.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import static com.evsadex.photoframe.CutPasteActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    /**
     * The ImageView is assumed to hold a BitmapDrawable; any other drawable makes the cast fail.
     */
    static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void libraryCropShowsTheCroppedPicture() throws IOException {
        final CutPasteActivity activity = open();
        activity.findViewById(R.id.lib_crop).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, sent.requestCode);
        final UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, sent.intent).setup().get();
        final ImageView image = uCrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // uCrop loads its image off the main thread, so the test waits until the crop view has a
        // drawable.
        Start.waitFor(() -> image.getDrawable() != null);
        shadowOf(uCrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // The crop menu item finishes uCrop only after work on other threads, so this waits for
        // isFinishing.
        Start.waitFor(uCrop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(uCrop).getResultCode());

        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(uCrop).getResultIntent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity selected = Robolectric.buildActivity(SelectedImageActivity.class, next).setup().get();
        // The cropped output is read back from the cache file named SampleCropImage.png to compare
        // sizes and a pixel.
        Bitmap cropped = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "SampleCropImage.png").getPath());
        Bitmap shown = shown(selected, R.id.selected_image);
        // assertSame shows SelectedImageActivity shows the very Bitmap object that Global holds.
        assertSame(((Global) RuntimeEnvironment.getApplication()).getImage(), shown);
        assertEquals(cropped.getWidth(), shown.getWidth());
        assertEquals(cropped.getPixel(1, 1), shown.getPixel(1, 1));
    }

    @Test
    public void cropResultWithoutOutputStartsNothing() throws IOException {
        CutPasteActivity activity = open();
        // RESULT_OK with an empty intent carries no crop output, which must give this toast and
        // start no screen.
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        assertEquals("Cann't retrive crop image.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dragErasesTheCut() {
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        CutPasteActivity.bitmap = cut;
        // With no "picture" extra, EraserActivity takes the static bitmap.
        assertEquals(Color.RED, shown(Robolectric.setupActivity(EraserActivity.class), R.id.eraser_image).getPixel(50, 50));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cut.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Clearing the static makes the second activity rely on the PNG bytes; falling back to it
        // would leave nothing to copy.
        CutPasteActivity.bitmap = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class).putExtra("picture", png.toByteArray());
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        ImageView view = eraser.findViewById(R.id.eraser_image);
        // The drag runs along the view's middle from 10% to 90% of its width. EraserActivity maps
        // it back through the image matrix, so it crosses the bitmap's row 50.
        CutPasteActivityTest.trace(view, view.getWidth() * 0.1f, view.getHeight() / 2f, view.getWidth() * 0.9f, view.getHeight() / 2f);
        Bitmap erased = shown(eraser, R.id.eraser_image);
        assertEquals(0, Color.alpha(erased.getPixel(50, 50)));
        // Row 10 lies 40 bitmap rows above the drag and keeps its red.
        assertEquals(Color.RED, erased.getPixel(50, 10));
    }
}
