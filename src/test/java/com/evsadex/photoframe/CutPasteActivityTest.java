/*
 * Robolectric tests of CutPasteActivity, plus helpers that the other test classes import. picture
 * writes a two-colour test image, open starts the activity on it through Start.open, trace plays a
 * finger's path into a view, and cropingView finds the current crop view. The tests cover the
 * first screen, a picture that fails to decode once or is missing, and camera, gallery and
 * request-code-2 results. They also cover closing the screen from the toolbar. Several tests tell
 * whether the screen was set up again by comparing the crop view object before and after.
 */
package com.evsadex.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evsadex.crop.CropingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutPasteActivityTest {
    /** A 160x235 picture, red on its left half and blue on its right, written to file. */
    static File picture(File file, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(160, 235, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 235; y++) {
            // Columns from 80 to 159 are blue, so the split falls exactly at half the width.
            for (int x = 80; x < 160; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }

    static CutPasteActivity open() throws IOException {
        // Position 7 is the value SomeViewTest expects to find again in the intent that starts
        // EraserActivity.
        return Start.open(Uri.fromFile(picture(File.createTempFile("picture", ".png"), Bitmap.CompressFormat.PNG)), 7);
    }

    /** A finger put down on the first point, moved through the others and lifted at the last. */
    static void trace(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    static CropingView cropingView(Activity activity) {
        ViewGroup crop = activity.findViewById(R.id.crop);
        // The last child of the crop container is taken; callers compare this object before and
        // after to see whether a new view replaced it.
        return (CropingView) crop.getChildAt(crop.getChildCount() - 1);
    }

    @Test
    public void opensTheCutScreenOnThePicture() throws IOException {
        CutPasteActivity activity = open();
        assertEquals("Cut", ((Toolbar) activity.findViewById(R.id.cut_toolbar)).getTitle());
        Bitmap shown = cropingView(activity).getBitmap();
        int width = CutPasteActivity.screenWidth, height = CutPasteActivity.screenHeight;
        assertEquals(width, shown.getWidth());
        // The expected height is computed in double and truncated; a height of 470 gives 470 -
        // 104.44 = 365.56, then 365.
        assertEquals((int) (height - height / 4.5), shown.getHeight());
        // The 160-pixel-wide picture is stretched to the screen's width, so a quarter of the width
        // lands in red and three quarters in blue.
        assertEquals(Color.RED, shown.getPixel(width / 4, 10));
        assertEquals(Color.BLUE, shown.getPixel(width * 3 / 4, shown.getHeight() - 10));
        assertEquals(View.GONE, activity.findViewById(R.id.ivImg).getVisibility());
    }

    @Test
    public void pictureThatFailsToDecodeLeavesAWorkingScreen() throws IOException {
        // The first decode of this content Uri reads nothing; Glide's, the second, reads the picture.
        final byte[] png = Files.readAllBytes(picture(File.createTempFile("picture", ".png"), Bitmap.CompressFormat.PNG).toPath());
        // The count lives in an array so the supplier lambda can change it between reads.
        final int[] reads = {0};
        Uri uri = Uri.parse("content://pictures/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(reads[0]++ == 0 ? new byte[0] : png));
        assertEquals(Color.RED, cropingView(Start.open(uri, 0)).getBitmap().getPixel(10, 10));

        // A picture that is not there: no crop view, and Cut asks for an area.
        CutPasteActivity missing = Robolectric.buildActivity(CutPasteActivity.class,
                new Intent().putExtra("imageuri", "file:///missing.png")).setup().get();
        // Reset and Cut must both work with no crop view on the screen.
        missing.findViewById(R.id.reset).performClick();
        missing.findViewById(R.id.cut).performClick();
        assertEquals("Please select area to crop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraResultDecodesThePhotoAndInitialisesAgain() throws IOException {
        CutPasteActivity activity = open();
        CropingView before = cropingView(activity);
        // The photo is written as temp.jpg in the external storage root, the file that the scan
        // broadcast below names.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File photo = picture(new File(root, "temp.jpg"), Bitmap.CompressFormat.JPEG);
        activity.onActivityResult(CutPasteActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
        // The test picture is 160 pixels wide, so a width of 500 shows the photo was rescaled on
        // decoding.
        assertEquals(500, activity.m_bitmap1.getWidth());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, as earlier ones may come from other work.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());
        assertNotSame(before, cropingView(activity));
    }

    @Test
    public void galleryResultLoadsThePickedPictureAndInitialisesAgain() throws IOException {
        final CutPasteActivity activity = open();
        final CropingView before = cropingView(activity);
        Uri picked = Uri.fromFile(picture(File.createTempFile("picked", ".png"), Bitmap.CompressFormat.PNG));
        activity.onActivityResult(CutPasteActivity.SELECT_FILE, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery pick loads asynchronously. waitFor gives up silently after 500 rounds, so
        // the next assertion is what fails if no new view arrives.
        Start.waitFor(() -> cropingView(activity) != before);
        assertNotSame(before, cropingView(activity));
    }

    @Test
    public void requestTwoWithoutDataFinishesWithResultOk() throws IOException {
        CutPasteActivity activity = open();
        // Request code 2 arrives with no data intent at all.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upOnTheToolbarClosesTheScreen() throws IOException {
        CutPasteActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.cut_toolbar);
        // The Up control is the toolbar's ImageButton child; every ImageButton found is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
