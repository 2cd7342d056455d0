/*
 * Lets the user cut a region out of a photo whose URI arrives in the "imageuri" extra and passes
 * the result to EraserActivity. init wires the toolbar, dialog and library-crop button, then
 * initImg loads the photo into a crop view and a hidden SomeView. Cut opens a feather dialog,
 * whose listeners ask the crop view for its cut bitmap and publish it through the public static
 * bitmap field before finishing. setCropImg masks a reloaded image with SomeView's static points
 * and sends trimmed PNG bytes instead. The library crop goes through UCrop and onActivityResult to
 * SelectedImageActivity, handing the bitmap over on the Global application object.
 */
package com.evsadex.photoframe;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsadex.crop.CropingView;
import com.evsadex.crop.SomeView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CutPasteActivity extends AppCompatActivity {
    /**
     * Public and static, so other screens can read them after this activity finishes; bitmap1
     * receives each Glide decode and bitmap receives the feather listeners' output.
     */
    public static Bitmap bitmap1,bitmap;
    Bitmap image_bitmap;
    SomeView ivImg;
    private ImageView mDrawingView;
    Uri imageUri;
    private Crop crop1;
    /**
     * Filled from the display metrics in init and read by the feather listeners to size their
     * square output.
     */
    public static int screenWidth,screenHeight;
    private CropingView cropingView;
    Toolbar toolbar;
    private LinearLayout cut,reset,lib_crop;
    private RelativeLayout layout_crop;
    /**
     * Stored by setCropImg and not read again within this class.
     */
    float heightratio=0,widthratio=0;
    Bitmap resultingImage = null;
    boolean crop;
    RelativeLayout lout_croview;
    /**
     * Request codes that onActivityResult compares against, along with 2 and UCrop.REQUEST_CROP.
     */
    protected static final int SELECT_FILE = 222;
    protected static final int REQUEST_CAMERA = 111;
    Bitmap m_bitmap1;
    File captureFile;
    AlertDialog featherDialog;
    private int position;
    AlertDialog.Builder featherDialogBuilder;
    private Uri sourceImageUri;
    Random random;
    ArrayList<Integer> resourcelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutpaste);
        init();

    }


    /**
     * Must run before initImg, since initImg attaches listeners to the cut and reset views and
     * adds the crop view to layout_crop, all looked up here.
     */
    public void init(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth=displayMetrics.widthPixels;
        screenHeight=displayMetrics.heightPixels;
        // The starting intent must carry "imageuri" as a string; it is reused by initImg and by
        // the library crop button.
        sourceImageUri=Uri.parse(getIntent().getStringExtra("imageuri"));
        position=getIntent().getIntExtra("position",0);
        lout_croview=findViewById(R.id.lout_croview);
        ivImg=findViewById(R.id.ivImg);
        crop1 = ivImg.getCrop();

        toolbar=findViewById(R.id.cut_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        lib_crop=findViewById(R.id.lib_crop);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Searches the toolbar's children for the TextView showing the activity title and gives it
        // the asset font and size; every TextView passed on the way is centred, and the loop stops
        // at the first match.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {

                TextView tv = (TextView) view;
                Typeface face= Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                if (tv.getText().equals(getTitle())) {
                    // You can apply any font here.
                    tv.setTypeface(face);
                    tv.setTextSize(18);
                    break;
                }
            }
        }
        // Runs after the font loop, so the "Cut" text appears in the TextView that was just styled
        // when that view is the title view.
        getSupportActionBar().setTitle("Cut");
        layout_crop=findViewById(R.id.crop);
        cut=findViewById(R.id.cut);
        reset=findViewById(R.id.reset);

        initImg();

        featherDialogBuilder=new AlertDialog.Builder(this);
        featherDialogBuilder.setTitle("Feather");
        featherDialogBuilder.setMessage("Do you want to apply feather effect");
        // Both buttons hand this activity to listeners that run the actual cut, with or without
        // feathering.
        featherDialogBuilder.setPositiveButton("Yes",new FeatherYesListener(this)).setNegativeButton("No",new FeatherNoListener(this));
        featherDialog=featherDialogBuilder.create();

        lib_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // UCrop writes its output to SampleCropImage.png in the cache directory, and the
                // result returns through onActivityResult under UCrop.REQUEST_CROP.
                UCrop.of(sourceImageUri, Uri.fromFile(new File(getCacheDir(), "SampleCropImage" + ".png")))
                        .start(CutPasteActivity.this);
            }
        });
    }
    /**
     * Builds the crop view twice over if needed: first from a direct MediaStore decode, then from
     * the asynchronous Glide load, which fills in the crop view only when the first attempt
     * failed.
     */
    public void initImg(){
        lout_croview.setVisibility(View.GONE);
        mDrawingView=findViewById(R.id.drawing);
        System.gc();
        Bitmap mBitmap=null;
        try{
            // On failure this only logs, leaving mBitmap null, so the scaling below throws and is
            // caught, cropingView stays null and the Glide callback creates it.
            mBitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),sourceImageUri);
        }catch (Exception e){Log.e("error in::::","bitmap creation from uri");e.printStackTrace();}
        try{
            // The crop bitmap is full screen width and the screen height minus a 4.5th; for a
            // 1080x1920 screen, 1920 - 426.67 = 1493.33, cast to 1493, so 1080x1493.
            mBitmap= Bitmap.createScaledBitmap(mBitmap,screenWidth,(int)(screenHeight-screenHeight/4.5),true);
            cropingView=new CropingView(this);
            cropingView.setBitmap(mBitmap);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layout_crop.addView(cropingView,params);
        }catch (Exception e){Log.e("error in::::","crop view creation");e.printStackTrace();}
        Log.d("TAG", "initImg: "+sourceImageUri);

        // Both Glide caches are skipped so every call decodes the URI afresh; the decoded bitmap
        // is loaded into SomeView, which is kept hidden.
        Glide.with(this).load(sourceImageUri).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                System.gc();
                bitmap1=bitmap;
                ivImg.clear();
                ivImg.setBitmap(bitmap,sourceImageUri);
                ivImg.setVisibility(View.GONE);
                image_bitmap=bitmap;
                // The crop view is rebuilt only when the first decode left it missing or without a
                // bitmap, so two crop views are not added to the layout.
                if (cropingView==null || cropingView.getBitmap()==null)
                {
                    Bitmap mBitmap= Bitmap.createScaledBitmap(bitmap,screenWidth,(int)(screenHeight-screenHeight/4.5),true);
                    cropingView=new CropingView(CutPasteActivity.this);
                    cropingView.setBitmap(mBitmap);
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    layout_crop.addView(cropingView,params);
                }

            }
        });
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cutting needs a traced path. With an empty path, the user gets a message instead
                // of the feather dialog, as they do when no crop view could be made.
                if (cropingView==null || cropingView.getP().isEmpty()) {
                    Toast.makeText(getApplicationContext(),"Please select area to crop",Toast.LENGTH_LONG).show();
                }
                else
                {
                    featherDialog.show();
                }
            }
        });

        // Reset is ignored while no crop view exists; otherwise the crop view restores its bitmap
        // through resetBitmap.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropingView!=null)
                    cropingView.resetBitmap();
            }
        });


    }

    /**
     * Adds the permission to the list when it is not granted, and then returns false only if no
     * rationale should be shown; a granted permission returns true and leaves the list unchanged.
     */
    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    /**
     * Fits the bitmap to one side of the box chosen by the box's shape and derives the other side
     * from the image ratio; a 1000x500 image in a 1080x1920 box has box ratio 0.5625, so the
     * height becomes 1080 / 2.0 = 540, giving 1080x540. A zero or negative bound returns the input
     * unscaled.
     */
    private static Bitmap resize(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        if (desiredHeight > 0 && desiredWidth > 0) {
            float ratioBitmap = (float) bitmap.getWidth() / bitmap.getHeight();
            float maxWidth = desiredWidth;
            float maxHeight = desiredHeight;

            if (maxWidth / maxHeight > 1) {
                desiredWidth = (int) (maxHeight * ratioBitmap);
            } else {
                desiredHeight = (int) (maxWidth / ratioBitmap);
            }

            return Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
        } else {
            return bitmap;
        }
    }
    /**
     * Every menu item is reported as handled without action; back navigation goes through the
     * toolbar listener set in init.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Single-method callback type; init keeps SomeView's instance in crop1.
     */
    public interface Crop {

        void crop();

    }
    /**
     * Masks a fresh decode of imageurl with the outline in SomeView.points; isSaveEnable picks
     * whether the inside or the outside of that outline survives.
     */
    public void setCropImg(boolean isSaveEnable,float heightratio,float widthratio,String imageurl) {
        crop = isSaveEnable;
        this.heightratio=heightratio;
        this.widthratio=widthratio;
        imageUri=Uri.parse(imageurl);

        // SomeView.points is a static list, so this method reads whatever points were last stored
        // there.
        Log.e("size", "" + SomeView.points.size());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display;
        // Locals that shadow the static fields of the same name and are filled the same way.
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
        }
        Bitmap bitmap = null;
        try {
            System.gc();
            // A decode failure leaves bitmap null, which the check below turns into a message and
            // an early return.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(),"Can't load image.",Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap newBM = resize(bitmap, screenWidth, screenHeight);
        // The canvas covers the whole screen, and the scaled image is drawn at its top-left
        // corner, so the path points and image pixels share one coordinate space.
        resultingImage = Bitmap.createBitmap(screenWidth, screenHeight, newBM.getConfig());
        Canvas canvas = new Canvas(resultingImage);


        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The path starts at the first point and joins the points in list order. drawPath fills
        // that shape with the default paint, and the shape becomes the mask for the next draw.
        Path path = new Path();
        if (!SomeView.points.isEmpty())
            path.moveTo(SomeView.points.get(0).x, SomeView.points.get(0).y);
        for (int cropPointIndex = 0; cropPointIndex < SomeView.points.size(); cropPointIndex++) {
            path.lineTo(SomeView.points.get(cropPointIndex).x,
                    SomeView.points.get(cropPointIndex).y);
        }
        canvas.drawPath(path, paint);

        // SRC_IN keeps only the image pixels inside the filled path; SRC_OUT keeps only those
        // outside it, leaving the traced shape transparent.
        if(isSaveEnable)
        {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        else
        {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        canvas.drawBitmap(newBM, 0, 0, paint);

        // Trimming happens before encoding, so EraserActivity gets only the visible box as PNG
        // bytes under "picture". A cut that keeps no pixel stays on this screen.
        resultingImage=CropBitmapTransparency(resultingImage);
        if (resultingImage == null) {
            Toast.makeText(getApplicationContext(),"Please select area to crop",Toast.LENGTH_LONG).show();
            return;
        }
        // Quality 100 is passed, and PNG keeps the transparency that the mask produced.
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        resultingImage.compress(Bitmap.CompressFormat.PNG,100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        Intent intent =new Intent(CutPasteActivity.this,EraserActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("picture", b);
        startActivity(intent);
        finish();
        mDrawingView.setImageBitmap(resultingImage);

    }
    /**
     * Finds the smallest box holding every pixel whose alpha is above zero and copies it out. The
     * bounds start inverted (min at the size, max at -1), so a bitmap with no visible pixel keeps
     * max below min. Example: visible pixels spanning x 10..20 and y 5..8 give a copy of 11x4
     * starting at (10,5).
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Takes the top byte of the ARGB colour as the alpha value.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);

    }
    /**
     * Results with a code other than RESULT_OK are ignored entirely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode ==RESULT_OK)
        {
            if(requestCode==REQUEST_CAMERA)
            {
                // Scans the root of external storage for a file named temp.jpg; when none matches,
                // captureFile remains the directory itself.
                captureFile = new File(Environment.getExternalStorageDirectory().toString());
                Log.e("path",""+captureFile.getAbsolutePath());
                for (File f : captureFile.listFiles()) {
                    if (f.getName().equals("temp.jpg")) {
                        captureFile = f;
                        break;
                    }
                }
                try {
                    int rotate = 0;
                    try {
                        // Maps the EXIF orientation to a rotation in degrees; other orientation
                        // values and read errors leave it at 0.
                        ExifInterface exif = new ExifInterface(
                                captureFile.getAbsolutePath());
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    m_bitmap1 = BitmapFactory.decodeFile(captureFile.getAbsolutePath());
                    int originalWidth = m_bitmap1.getWidth();
                    int originalHeight = m_bitmap1.getHeight();
                    final int resizedWidth = 500;
                    // Scales to a width of 500 while keeping the aspect ratio; a 4000x3000 photo
                    // becomes 500x375.
                    final int resizedHeight = (int) (originalHeight * (resizedWidth / (double) originalWidth));
                    m_bitmap1 = Bitmap.createScaledBitmap(m_bitmap1, resizedWidth, resizedHeight, true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    Uri url = Uri.fromFile(captureFile);
                    // Asks the media scanner to index the captured file so other apps can see it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url);
                    sendBroadcast(mediaScanIntent);
                    // Rebuilds the screen from sourceImageUri.
                    initImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(requestCode==SELECT_FILE)
            {
                try
                {

                    // Loads the picked image into a 500x500 target; once it is ready, initImg
                    // rebuilds the screen.
                    Glide.with(this).load(data.getData()).asBitmap().into(new SimpleTarget<Bitmap>(500,500) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            initImg();
                        }
                    });

                }catch (Exception e){e.printStackTrace();}
            }
            else if (requestCode == 2)
            {
                // Only a result without data sets RESULT_OK on this activity and closes it.
                if (data == null) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
            else if (requestCode==UCrop.REQUEST_CROP){

                handleCropResult(data);
            }

        }
    }
    /**
     * Turns UCrop's output URI into a file, decodes it, stores the bitmap on the Global
     * application object and opens SelectedImageActivity; any exception in between is caught and
     * dropped without a message.
     */
    private void handleCropResult(@NonNull Intent result)
    {
        try
        {

            Uri resultUri = UCrop.getOutput(result);
            if (resultUri != null)
            {
                String uriString = resultUri.toString();
                Log.d("TAG", "handleCropResult: "+resultUri);
                File f = null;
                try {
                    f = new File(new URI(uriString));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Bitmap       bm  = BitmapFactory.decodeFile(f.getAbsolutePath());
                Intent i=new Intent(CutPasteActivity.this,SelectedImageActivity.class);
                ((Global) getApplication()).setImage(bm);
                startActivity(i);

            } else {
                // Reached when UCrop returned no output URI.
                Toast.makeText(this, "Cann't retrive crop image.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returning true without inflating anything leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Handles "Yes" by turning feathering on before the cut; a null cut result leaves this
     * activity open and only closes the dialog.
     */
    class FeatherYesListener implements DialogInterface.OnClickListener{
        final CutPasteActivity activity;
        FeatherYesListener(CutPasteActivity act){
            activity=act;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            activity.cropingView.setFeater(true);
            activity.image_bitmap=activity.cropingView.cropBitmap();
            if (activity.image_bitmap!=null)
            {
                activity.startActivity(new Intent(activity.getApplicationContext(),EraserActivity.class));
                try
                {
                    // Prefers the file at the crop view's URL, scaled to a square half the screen
                    // width (540x540 on a 1080-wide screen); if loading or scaling throws, the
                    // unscaled cut bitmap is published instead.
                    activity.bitmap=BitmapFactory.decodeFile(activity.cropingView.getUrl());
                    activity.bitmap=Bitmap.createScaledBitmap(activity.bitmap,activity.screenWidth/2,activity.screenWidth/2,true);

                }catch (Exception e){activity.bitmap = activity.image_bitmap;}
                activity.finish();

            }
            activity.featherDialog.dismiss();
        }
    }
    /**
     * Same flow as the "Yes" listener but with feathering off.
     */
    class FeatherNoListener implements DialogInterface.OnClickListener{
        final CutPasteActivity activity;
        FeatherNoListener(CutPasteActivity act){
            activity=act;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            activity.cropingView.setFeater(false);
            activity.image_bitmap=activity.cropingView.cropBitmap();
            if (activity.image_bitmap!=null)
            {
                activity.startActivity(new Intent(activity.getApplicationContext(),EraserActivity.class));
                // The file at the crop view's URL is decoded and squared to half the screen width
                // with no fallback to the cut bitmap.
                activity.bitmap=BitmapFactory.decodeFile(activity.cropingView.getUrl());
                activity.bitmap=Bitmap.createScaledBitmap(activity.bitmap,activity.screenWidth/2,activity.screenWidth/2,true);
                activity.finish();
            }
            // Runs whether or not a cut was produced, so a failed cut returns the user to the crop
            // view.
            activity.featherDialog.dismiss();
        }
    }
}
