// Replacement of uCrop's GestureCropImageView (not the library itself). The crop is always the
// centred part of the rotated image at the target aspect ratio (the image's own when 0), shown
// filling the crop frame and cropped scaled down to the max result size. No gestures or
// animations run here, so their settings are accepted and unused.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class GestureCropImageView extends TransformImageView {

	/** Set by UCropView: shows the crop frame. */
	OverlayView mOverlayView;
	private float mTargetAspectRatio;
	private int mMaxResultImageSizeX, mMaxResultImageSizeY;

	public GestureCropImageView(Context context) {
		super(context);
	}

	public void setTargetAspectRatio(float targetAspectRatio) {
		mTargetAspectRatio = targetAspectRatio;
		updateMatrix();
	}

	/** The width to height ratio of the crop (the rotated image's own when set to 0). */
	public float getTargetAspectRatio() {
		if (mTargetAspectRatio > 0 || mBitmap == null) {
			return mTargetAspectRatio;
		}
		RectF bounds = rotatedBounds();
		return bounds.width() / bounds.height();
	}

	public void setMaxResultImageSizeX(int maxResultImageSizeX) {
		mMaxResultImageSizeX = maxResultImageSizeX;
	}

	public void setMaxResultImageSizeY(int maxResultImageSizeY) {
		mMaxResultImageSizeY = maxResultImageSizeY;
	}

	public void setMaxScaleMultiplier(float maxScaleMultiplier) {
	}

	public void setImageToWrapCropBoundsAnimDuration(long duration) {
	}

	public void setScaleEnabled(boolean scaleEnabled) {
	}

	public void setRotateEnabled(boolean rotateEnabled) {
	}

	public void cancelAllAnimations() {
	}

	/** The crop of the rotated image, no larger than the max result size; null before a load. */
	public Bitmap cropImage() {
		if (mBitmap == null) {
			return null;
		}
		Matrix rotation = new Matrix();
		rotation.setRotate(mCurrentAngle);
		Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotation, true);
		RectF crop = centred(rotated.getWidth(), rotated.getHeight(), getTargetAspectRatio());
		int width = Math.max(1, Math.round(crop.width()));
		int height = Math.max(1, Math.round(crop.height()));
		Bitmap cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - width) / 2, (rotated.getHeight() - height) / 2,
				width, height);
		float scale = 1;
		if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0) {
			scale = Math.min(1, Math.min((float) mMaxResultImageSizeX / width, (float) mMaxResultImageSizeY / height));
		}
		if (scale < 1) {
			cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		return cropped;
	}

	@Override
	protected void updateMatrix() {
		RectF frame = centred(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), getTargetAspectRatio());
		frame.offset(getPaddingLeft(), getPaddingTop());
		if (mOverlayView != null) {
			mOverlayView.setCropRect(frame);
		}
		if (mBitmap == null || frame.isEmpty()) {
			return;
		}
		RectF bounds = rotatedBounds();
		float scale = frame.width() / centred(bounds.width(), bounds.height(), getTargetAspectRatio()).width();
		Matrix matrix = new Matrix();
		matrix.setTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		matrix.postRotate(mCurrentAngle);
		matrix.postScale(scale, scale);
		matrix.postTranslate(frame.centerX(), frame.centerY());
		setImageMatrix(matrix);
	}

	private RectF rotatedBounds() {
		RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		Matrix rotation = new Matrix();
		rotation.setRotate(mCurrentAngle);
		rotation.mapRect(bounds);
		return bounds;
	}

	/** The largest rect of the given width to height ratio centred in width x height; empty for no ratio. */
	private static RectF centred(float width, float height, float ratio) {
		if (ratio <= 0 || width <= 0 || height <= 0) {
			return new RectF();
		}
		float w = Math.min(width, height * ratio);
		float h = w / ratio;
		return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}
}
