/*
 * Shows one image file from the pic_path extra, decoded at reduced size and made zoomable by
 * ImageZoomAttacher, whose cleanup runs in onDestroy.
 */
package com.qualatec.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import unnamed.ImageZoomAttacher;
import unnamed.ShareUtils;

public class SinglePicActivity extends Activity {
	private ImageView imageView = null;
	private ImageZoomAttacher attacher ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ShareUtils.getLayoutResource(this, "act_single_pic"));
		Intent intent = getIntent();
		final String picPath = intent.getStringExtra("pic_path");
		// Without a path the layout stays empty and no attacher is created, which the null check
		// in onDestroy allows for.
		if(picPath == null || "".equals(picPath)) {
			return;
		}
		imageView = (ImageView) findViewById(ShareUtils.getIdResource(this, "iv_photo"));
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		// The first decode reads only the image size, so the sample size can be chosen before any
		// pixels are loaded. Wider images target 512 by 256 and others 256 by 512.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath,option);
		int picOriginH = option.outHeight;
		int picOriginW = option.outWidth;
		
		if(picOriginW > picOriginH) {
			option.inSampleSize = calculateInSampleSize(option, 512, 256);
		} else {
			option.inSampleSize = calculateInSampleSize(option, 256, 512);
		}
		
		option.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(picPath,option);
		imageView.setImageBitmap(bitmap);
		
		attacher = new ImageZoomAttacher(imageView);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int heightRatio = 1; 
		int widthRatio = 1; 
		// Raw height and width of image 
		final int height = options.outHeight; 
		final int width = options.outWidth; 
		int inSampleSize = 1; 
		// Example: a 2048 by 1024 image against 512 by 256 gives ratios 4 and 4, so it decodes at
		// 512 by 256. An image already within the target keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) { 
			heightRatio = Math.round((float) height / reqHeight); 
			widthRatio = Math.round((float) width / reqWidth); 
			inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;

		} 
		return inSampleSize; 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (attacher != null) {
			attacher.cleanup();
		}
	}
}
