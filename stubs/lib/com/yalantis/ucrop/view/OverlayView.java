// Replacement of uCrop's OverlayView (not the library itself): dims the view outside the crop
// frame (or outside its inscribed oval), then draws the grid and the frame, in the colours and
// widths set.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Dims and draws using only the values passed to its setters, each zero or false until set, and
 * handles no touches, whereas uCrop's view lets the user move and resize the frame by touch in
 * free-style mode.
 */
public class OverlayView extends View {

	private final RectF mCropRect = new RectF();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private int mDimmedColor, mCropFrameColor, mCropGridColor;
	private int mCropFrameStrokeWidth, mCropGridStrokeWidth, mCropGridRowCount, mCropGridColumnCount;
	private boolean mOvalDimmedLayer, mShowCropFrame, mShowCropGrid;

	public OverlayView(Context context) {
		super(context);
	}

	/** Set by GestureCropImageView whenever the frame moves. */
	void setCropRect(RectF cropRect) {
		mCropRect.set(cropRect);
		invalidate();
	}

	public void setDimmedColor(int dimmedColor) {
		mDimmedColor = dimmedColor;
	}

	public void setOvalDimmedLayer(boolean ovalDimmedLayer) {
		mOvalDimmedLayer = ovalDimmedLayer;
	}

	public void setShowCropFrame(boolean showCropFrame) {
		mShowCropFrame = showCropFrame;
	}

	public void setCropFrameColor(int cropFrameColor) {
		mCropFrameColor = cropFrameColor;
	}

	public void setCropFrameStrokeWidth(int width) {
		mCropFrameStrokeWidth = width;
	}

	public void setShowCropGrid(boolean showCropGrid) {
		mShowCropGrid = showCropGrid;
	}

	/** The number of lines across the frame. */
	public void setCropGridRowCount(int rowCount) {
		mCropGridRowCount = rowCount;
	}

	/** The number of lines down the frame. */
	public void setCropGridColumnCount(int columnCount) {
		mCropGridColumnCount = columnCount;
	}

	public void setCropGridColor(int cropGridColor) {
		mCropGridColor = cropGridColor;
	}

	public void setCropGridStrokeWidth(int width) {
		mCropGridStrokeWidth = width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.setFillType(Path.FillType.EVEN_ODD);
		mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (mOvalDimmedLayer) {
			mPath.addOval(mCropRect, Path.Direction.CW);
		} else {
			mPath.addRect(mCropRect, Path.Direction.CW);
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mDimmedColor);
		canvas.drawPath(mPath, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		if (mShowCropGrid) {
			mPaint.setColor(mCropGridColor);
			mPaint.setStrokeWidth(mCropGridStrokeWidth);
			for (int i = 1; i <= mCropGridRowCount; i++) {
				float y = mCropRect.top + mCropRect.height() * i / (mCropGridRowCount + 1);
				canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mPaint);
			}
			for (int i = 1; i <= mCropGridColumnCount; i++) {
				float x = mCropRect.left + mCropRect.width() * i / (mCropGridColumnCount + 1);
				canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mPaint);
			}
		}
		if (mShowCropFrame) {
			mPaint.setColor(mCropFrameColor);
			mPaint.setStrokeWidth(mCropFrameStrokeWidth);
			canvas.drawRect(mCropRect, mPaint);
		}
	}
}
