// Replacement of uCrop's TransformImageView (not the library itself): loads the bitmap of a Uri
// (sampled down to the max bitmap size) and rotates it; the subclass places it on screen.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class TransformImageView extends ImageView {

	public interface TransformImageListener {

		void onLoadComplete();

		void onLoadFailure(@NonNull Exception e);

		void onRotate(float currentAngle);

		void onScale(float currentScale);
	}

	protected Bitmap mBitmap;
	/** Degrees clockwise. */
	protected float mCurrentAngle;
	private int mMaxBitmapSize;
	private TransformImageListener mListener;

	public TransformImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setTransformImageListener(TransformImageListener listener) {
		mListener = listener;
	}

	/** The longest side a loaded bitmap may have; 0 for 2048. */
	public void setMaxBitmapSize(int maxBitmapSize) {
		mMaxBitmapSize = maxBitmapSize;
	}

	/** Loads the image now, then calls the listener's onLoadComplete or onLoadFailure. */
	public void setImageUri(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			BitmapLoadUtils.close(in);
			int max = mMaxBitmapSize > 0 ? mMaxBitmapSize : 2048;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContext().getContentResolver().openInputStream(uri);
			// No EXIF orientation is applied, unlike uCrop, so a photo loads as stored.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("无法读取图片: " + uri);
			}
			mBitmap = bitmap;
			mCurrentAngle = 0;
			setImageBitmap(bitmap);
			updateMatrix();
			if (mListener != null) {
				mListener.onLoadComplete();
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onLoadFailure(e);
			}
		} finally {
			BitmapLoadUtils.close(in);
		}
	}

	public float getCurrentAngle() {
		return mCurrentAngle;
	}

	public void postRotate(float deltaAngle) {
		mCurrentAngle = (mCurrentAngle + deltaAngle) % 360;
		updateMatrix();
		if (mListener != null) {
			mListener.onRotate(mCurrentAngle);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/** Places the rotated bitmap in the view (the image matrix). */
	protected abstract void updateMatrix();
}
