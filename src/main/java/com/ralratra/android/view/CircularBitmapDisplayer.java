/*
 * Crops a loaded bitmap to a circle for the image loader. display scales the source to the target
 * width, fills a circle on a new ARGB_8888 bitmap, then draws the scaled image over it with
 * SRC_IN, so only pixels inside the circle remain. sProfileImageOptions pairs this displayer with
 * one placeholder drawable for the loading, empty-URI and failure cases.
 */
package com.ralratra.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ralratra.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircularBitmapDisplayer implements BitmapDisplayer {
	
	/**
	 * Shared options: the loader does no scaling of its own (ImageScaleType.NONE), so all sizing
	 * happens in display.
	 */
	public static DisplayImageOptions sProfileImageOptions = new DisplayImageOptions.Builder()
	.displayer(new CircularBitmapDisplayer())
	.showImageOnLoading(R.drawable.ic_profile_pic)
	.showImageForEmptyUri(R.drawable.ic_profile_pic)
	.showImageOnFail(R.drawable.ic_profile_pic)
	.imageScaleType(ImageScaleType.NONE)
	.considerExifParams(true)
	.cacheOnDisc(true)
	.build();
	
	@Override
	public Bitmap display(Bitmap input, ImageAware imageAware, LoadedFrom loadedFrom) {
		
		int destWidth = imageAware.getWidth();
		int destHeight;
		int srcWidth = input.getWidth();
		int srcHeight = input.getHeight();
		
		// Keeps the aspect ratio inside a square of the target width, with integer division. For a
		// width of 100, a 400x200 source gives 100x50 and a 200x400 source gives 50x100.
		if (srcWidth > srcHeight) {
			destHeight = destWidth * srcHeight / srcWidth;
		}
		else {
			destHeight = destWidth;
			destWidth = destHeight * srcWidth / srcHeight;
		}
		
		final Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		Bitmap scaledUserBitmap = Bitmap.createScaledBitmap(input, destWidth, destHeight, false);
		
        Bitmap output = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The circle is centred, with a radius of half the shorter side. It must be drawn before
        // SRC_IN is set, because SRC_IN keeps the bitmap only where this circle already has alpha.
        canvas.drawCircle((destWidth / 2) + 0.05f, (destHeight / 2) + 0.05f, Math.min((destWidth / 2) + 0.05f, (destHeight / 2) + 0.05f), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledUserBitmap, 0, 0, paint);
        imageAware.setImageBitmap(output);
		
		return output;
	}
	
}
