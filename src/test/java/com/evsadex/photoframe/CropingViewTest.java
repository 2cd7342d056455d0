/*
 * Robolectric tests of the Cut button on CutPasteActivity with its CropingView, built on the open,
 * trace and cropingView helpers of CutPasteActivityTest. They check that Cut with no outline only
 * shows a toast, and that a traced triangle leads to the feather dialog and then to
 * EraserActivity. They also check that the cut left in CutPasteActivity.bitmap is trimmed and
 * scaled as expected, and that Reset empties the outline.
 */
package com.evsadex.photoframe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evsadex.crop.CropingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.evsadex.photoframe.CutPasteActivityTest.cropingView;
import static com.evsadex.photoframe.CutPasteActivityTest.open;
import static com.evsadex.photoframe.CutPasteActivityTest.trace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropingViewTest {
    @Test
    public void cutWithNothingTracedAsksForAnArea() throws IOException {
        CutPasteActivity activity = open();
        activity.findViewById(R.id.cut).performClick();
        assertEquals("Please select area to crop", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Traces a triangle, cuts it with the feather dialog's button and returns the cut. */
    static Bitmap cut(int button) throws IOException {
        CutPasteActivity activity = open();
        trace(cropingView(activity), 20, 20, 300, 20, 20, 300);
        activity.findViewById(R.id.cut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        // Running the main looper's pending work lets the click's effects, such as starting
        // EraserActivity, take place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EraserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Bitmap cut = CutPasteActivity.bitmap;
        assertEquals(CutPasteActivity.screenWidth / 2, cut.getWidth());
        assertEquals(CutPasteActivity.screenWidth / 2, cut.getHeight());
        // The triangle's box is 280 pixels wide, so 280 scaled to 160 maps (x, y) to (x-20)*4/7.
        assertEquals(Color.RED, cut.getPixel(34, 34));
        // (131, 131) maps to about (249, 249), whose sum of 498 is past the long side x+y=320, so
        // it lies outside and is transparent.
        assertEquals(0, Color.alpha(cut.getPixel(131, 131)));
        return cut;
    }

    @Test
    public void cutWithFeatherSoftensTheEdgeOnly() throws IOException {
        // (78, 78) lies three pixels inside the triangle's long side.
        assertTrue(Color.alpha(cut(DialogInterface.BUTTON_POSITIVE).getPixel(78, 78)) < 240);
        assertEquals(255, Color.alpha(cut(DialogInterface.BUTTON_NEGATIVE).getPixel(78, 78)));
    }

    @Test
    public void resetDropsTheOutline() throws IOException {
        CutPasteActivity activity = open();
        CropingView view = cropingView(activity);
        trace(view, 20, 20, 300, 20, 20, 300);
        activity.findViewById(R.id.reset).performClick();
        // Reset leaves the view's shared path with no segments.
        assertTrue(view.getP().isEmpty());
        activity.findViewById(R.id.cut).performClick();
        // The empty path then gives the same toast as a cut with nothing traced.
        assertEquals("Please select area to crop", ShadowToast.getTextOfLatestToast());
    }
}
