// Replacement of uCrop's UCropView (not the library itself): the crop image view with the
// overlay drawn over it, both made here.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {

	private final GestureCropImageView mCropImageView;
	private final OverlayView mOverlayView;

	public UCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike uCrop's UCropView, attrs here style neither child view.
		mCropImageView = new GestureCropImageView(context);
		mOverlayView = new OverlayView(context);
		mCropImageView.mOverlayView = mOverlayView;
		addView(mCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public GestureCropImageView getCropImageView() {
		return mCropImageView;
	}

	public OverlayView getOverlayView() {
		return mOverlayView;
	}
}
