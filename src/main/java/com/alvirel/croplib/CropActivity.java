/*
 * Hosts a uCrop gesture crop view that loads an image from the intent's input Uri, lets the user
 * pan, scale and rotate it, and on save writes the crop back over that same Uri. onCreate inflates
 * the layout, InitView wires the crop, overlay and button views, then setImageData reads the
 * intent extras and starts the image load. The crop view calls back into onLoadComplete, which
 * fades the view in. onClick sends the buttons to cancel, rotate or CropAndSaveImage, which
 * returns the Uri and final angle to the caller as the activity result.
 */
package com.alvirel.croplib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.yalantis.ucrop.util.BitmapLoadUtils;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.OutputStream;

public class CropActivity extends Activity implements TransformImageView.TransformImageListener, View.OnClickListener {
    /**
     * Keys of the result extras: IMAGE_PATH holds the Uri string that was written,
     * ORIENTATION_IN_DEGREES the crop view's current angle as a float.
     */
    public static final String IMAGE_PATH = "image-path";
    public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";

    private GestureCropImageView mGestureCropImageView;
    private UCropView mUCropView;
    private OverlayView mOverlayView;

    private View rotateRightView,rotateLeftView, cancelView, saveView;

    /**
     * Serves as both the source image and the save destination, so saving overwrites the input.
     */
    Uri mOutputUri;

    /**
     * With PNG, a lossless format, Bitmap.compress ignores the quality value of 90.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    private int mCompressQuality = 90;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucrop);
        // InitView must run first, because setImageData and processOptions use the crop and
        // overlay view fields it assigns.
        InitView();
        setImageData(getIntent());

    }

    private void InitView(){
        mUCropView = (UCropView)findViewById(R.id.ucrop);
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        // The listener is registered before setImageUri is called, so this activity receives the
        // load callbacks.
        mGestureCropImageView.setTransformImageListener(this);

        cancelView = findViewById(R.id.discard);
        cancelView.setOnClickListener(this);
        rotateLeftView = findViewById(R.id.rotateLeft);
        rotateLeftView.setOnClickListener(this);
        rotateRightView = findViewById(R.id.rotateRight);
        rotateRightView.setOnClickListener(this);
        saveView = findViewById(R.id.save);
        saveView.setOnClickListener(this);
    }

    private void setImageData(@NonNull Intent intent) {
        // The input image is cropped and written back to the same uri
        mOutputUri = intent.getParcelableExtra("Finals.InputUri");
        // Options are applied before setImageUri, so the max bitmap size is already set when the
        // image is decoded.
        processOptions(intent);

        if (mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(mOutputUri);
            } catch (Exception e) {
               finish();
            }
        } else {
          finish();
        }

        if (intent.getBooleanExtra("Finals.AspectRatioSet", false)) {
            float aspectRatioX = intent.getFloatExtra("Finals.AspectRatioX", 0);
            float aspectRatioY = intent.getFloatExtra("Finals.AspectRatioY", 0);
            // Both parts must be positive. For example, 16 and 9 give a target ratio of 1.777…,
            // while 16 and 0 set the target to 0.
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0);
            }
        }

        if (intent.getBooleanExtra("Finals.MaxSizeSet", false)) {
            int maxSizeX = intent.getIntExtra("Finals.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("Finals.MaxSizeY", 0);

            // The limits apply only as a pair: 1000 by 0 leaves both the X and Y limits untouched.
            if (maxSizeX > 0 && maxSizeY > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
                mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
            }
        }
    }

    private void processOptions(@NonNull Intent intent) {
        // Bitmap max size
        mGestureCropImageView.setMaxBitmapSize(intent.getIntExtra("Finals.MaxBitmapSize", 0));
        // Defaults when the extras are absent: zoom up to 10 times, and a 500 ms animation that
        // snaps the image back inside the crop bounds.
        mGestureCropImageView.setMaxScaleMultiplier(intent.getFloatExtra("Finals.MaxScaleMultiplier", 10));
        mGestureCropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("Finals.ImageToCropBoundsAnimDuration", 500));

        // Overlay view
        mOverlayView.setDimmedColor(intent.getIntExtra("Finals.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
        mOverlayView.setOvalDimmedLayer(intent.getBooleanExtra("Finals.OvalDimmedLayer", false));
        mOverlayView.setShowCropFrame(intent.getBooleanExtra("Finals.ShowCropFrame", true));
        mOverlayView.setCropFrameColor(intent.getIntExtra("Finals.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        mOverlayView.setCropFrameStrokeWidth(intent.getIntExtra("Finals.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        mOverlayView.setShowCropGrid(intent.getBooleanExtra("Finals.ShowCropGrid", true));
        // Row and column counts default to 2 each.
        mOverlayView.setCropGridRowCount(intent.getIntExtra("Finals.CropGridRowCount", 2));
        mOverlayView.setCropGridColumnCount(intent.getIntExtra("Finals.CropGridColumnCount", 2));
        mOverlayView.setCropGridColor(intent.getIntExtra("Finals.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        mOverlayView.setCropGridStrokeWidth(intent.getIntExtra("Finals.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));

        // Enable scale and rotate gestures
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(true);
    }

    @Override
    public void onLoadFailure(@NonNull Exception e) {

    }


    private void CropAndSaveImage() {
        OutputStream outputStream = null;
        try {
            // cropImage yields the bitmap inside the crop frame at the current scale and rotation.
            // When it is null, the activity stays open and sets no result.
            Bitmap croppedBitmap = mGestureCropImageView.cropImage();
            if (croppedBitmap != null) {
                outputStream = getContentResolver().openOutputStream(mOutputUri);
                croppedBitmap.compress(mCompressFormat, mCompressQuality, outputStream);
                // The bitmap is recycled only after compress has finished writing its pixels to
                // the stream.
                croppedBitmap.recycle();

                Bundle returnBundle = new Bundle();
                // The Uri string is used as the intent action and is also repeated in the
                // IMAGE_PATH extra.
                Intent returnIntent = new Intent(mOutputUri.toString());
                returnIntent.putExtras(returnBundle);
                returnIntent.putExtra(IMAGE_PATH,mOutputUri.toString());
                returnIntent.putExtra(ORIENTATION_IN_DEGREES,mGestureCropImageView.getCurrentAngle());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        } catch (Exception e) {
            // Any failure while opening, writing or cropping reports RESULT_CANCELED and closes
            // the activity.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } finally {
            // Runs on success and on failure alike, so the output stream is released in both
            // cases.
            BitmapLoadUtils.close(outputStream);
        }
    }

    @Override
    public void onLoadComplete() {
        final View cropView = findViewById(R.id.ucrop);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ucrop_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The crop view is made visible as the fade starts, so it appears together with
                // the animation.
                mUCropView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        cropView.startAnimation(fadeInAnimation);
    }

    @Override
    public void onRotate(float currentAngle) {}

    @Override
    public void onScale(float currentScale) {}

    @Override
    protected void onStop() {
        super.onStop();
        // Stops pending crop-view animations while the activity is not visible.
        if (mGestureCropImageView != null) {
            mGestureCropImageView.cancelAllAnimations();
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched against the view fields stored by InitView.
        if(view.equals(cancelView)){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }else if(view.equals(saveView)) {
            CropAndSaveImage();
        }else if(view.equals(rotateLeftView)){
            if (mGestureCropImageView != null) {
                // postRotate adds to the current angle. Two right taps give 180, and that total is
                // reported at save.
                mGestureCropImageView.postRotate(-90);
            }
        }else if(view.equals(rotateRightView)) {
            if (mGestureCropImageView != null) {
                mGestureCropImageView.postRotate(90);
            }
        }
    }
}
