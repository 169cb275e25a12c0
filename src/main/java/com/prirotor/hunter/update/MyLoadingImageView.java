/*
 * A view that loads "toppic.jpg" in its constructor, from a folder formed by "/sdcard/" plus the
 * app's data directory, or from the app's assets when that file is absent. onDraw enlarges the
 * image to cover the view and draws it centered.
 */
package com.prirotor.hunter.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyLoadingImageView extends View {
	// 原始图片
	Bitmap originalImage = null;

	int posion_x = 0;
	int posion_y = 0;

	public MyLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String file = "toppic.jpg";

		// 优先使用sd卡上的图片，不存在时使用assets中的图片
		String dirPath = "/sdcard/" + context.getApplicationInfo().dataDir + "/assets/";

		// If reading fails with IOException, the error is only printed and originalImage stays
		// null.
		String assetPath = dirPath + file;

		try {
			File imageFile = new File(assetPath);
			if (imageFile.exists()) {
				originalImage = BitmapFactory.decodeFile(assetPath);

			} else {
				InputStream is = getResources().getAssets().open(file);
				originalImage = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 缩放图片
	public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
		// Stretches to exactly dst_w by dst_h with separate horizontal and vertical factors, so
		// the aspect ratio is not kept.
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		float scale_w = ((float) dst_w) / src_w;
		float scale_h = ((float) dst_h) / src_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix,
				true);
		return dstbmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int bitSrc_w = originalImage.getWidth();
		int bitSrc_h = originalImage.getHeight();
		int imgDst_w = this.getWidth();
		int imgDst_h = this.getHeight();
		// The larger factor is used so the image covers the whole view, and centering crops the
		// overflow. E.g. 800x600 in a 1000x500 view gives factors 1.25 and 0.83, so the image
		// becomes 1000x750, drawn at y = -125.
		if (imgDst_w > bitSrc_w || imgDst_h > bitSrc_h) {// 图片小于视图时等比放大
			float scale_w = ((float) imgDst_w) / bitSrc_w;
			float scale_h = ((float) imgDst_h) / bitSrc_h;		
			float scale_wh=scale_h;
			if(scale_w>scale_h)
				scale_wh=scale_w;
			Matrix matrix = new Matrix();
			matrix.postScale(scale_wh, scale_wh);
			Bitmap dstbmp = Bitmap.createBitmap(originalImage, 0, 0, bitSrc_w, bitSrc_h, matrix,
					true);
			bitSrc_w = dstbmp.getWidth();
			bitSrc_h = dstbmp.getHeight();
			// Keeping the enlarged bitmap lets later draws at the same size skip scaling. An image
			// larger than the view is never shrunk, only centered and cropped.
			originalImage=dstbmp;
		}

		posion_x = imgDst_w / 2 - bitSrc_w / 2;
		posion_y = imgDst_h / 2 - bitSrc_h / 2;

		canvas.drawBitmap(originalImage, posion_x, posion_y, null);
		super.onDraw(canvas);
	}

}
