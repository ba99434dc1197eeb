// Replacement of the modified uCrop's UCrop builder (not the library itself): start opens
// com.alvirel.croplib.CropActivity with the "Finals.*" extras it reads; the screen's other
// options keep CropActivity's own defaults.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alvirel.croplib.CropActivity;

public class UCrop {

	private final Bundle mOptions = new Bundle();

	private UCrop(Uri source) {
		mOptions.putParcelable("Finals.InputUri", source);
	}

	/** The image to crop; the crop is written back to it. */
	public static UCrop of(Uri source) {
		return new UCrop(source);
	}

	public UCrop withAspectRatio(float x, float y) {
		mOptions.putBoolean("Finals.AspectRatioSet", true);
		mOptions.putFloat("Finals.AspectRatioX", x);
		mOptions.putFloat("Finals.AspectRatioY", y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		mOptions.putBoolean("Finals.MaxSizeSet", true);
		mOptions.putInt("Finals.MaxSizeX", width);
		mOptions.putInt("Finals.MaxSizeY", height);
		return this;
	}

	public void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtras(mOptions), requestCode);
	}
}
