/*
 * Shows an image from the "path" intent extra in a crop view and saves the cropped result as a
 * JPEG, returning its path in the "path" result extra. The image is first decoded downsampled to
 * about 500 pixels and rotated upright using its EXIF orientation, and CropHelper then holds the
 * selected area. If decoding or saving fails, the screen closes without an OK result.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.CropHelper;
import com.yf.lib.ui.views.CropImageView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.at_tv_title)
	TextView titleView;
	@ViewInject(R.id.at_btn_left)
	Button leftButton;
	@ViewInject(R.id.at_btn_right)
	Button rightButton;

	private Bitmap sourceBitmap;
	private CropHelper cropHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLayout(R.layout.crop_view);
		x.view().inject(this);
		loadImage();
		setupViews();
	}

	private void loadImage() {
		String path = getIntent().getStringExtra("path");
		Logger.debug("ImageCropActivity" , " ImageCropActivity的path = " + path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size into options, leaving no pixels in memory.
		// Those sizes are used to pick the sample size.
		options.inJustDecodeBounds = true;
		sourceBitmap = BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, 500, 500);
		options.inJustDecodeBounds = false;
		// With inScaled off, the second decode keeps the sampled pixel size and does not rescale
		// for screen density.
		options.inScaled = false;
		sourceBitmap = BitmapFactory.decodeFile(path, options);

		// A missing or unreadable file leaves the bitmap null, so the screen shows a toast and
		// finishes.
		if (sourceBitmap == null) {
			showToastText(getString(R.string.image_load_error));
			finish();
			return;
		}

		// The rotation has to happen before the bitmap reaches the crop view, so that cropping
		// works on an upright image.
		sourceBitmap = rotateBitmap(sourceBitmap, readExifRotation(path));

		CropImageView imageView = (CropImageView) findViewById(R.id.image);
		imageView.setImageBitmap(sourceBitmap);
		imageView.resetBitmap(sourceBitmap , true);

		cropHelper = new CropHelper(this, imageView);
		cropHelper.setBitmap(sourceBitmap);
	}

	private void setupViews() {
		titleView.setText(R.string.edit_photo);

		rightButton.setText(R.string.save);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
			case R.id.at_btn_left:
				// clear rubber crop res
				cropHelper.clear();
				finish();
				break;
			case R.id.at_btn_right:
				// save
				saveCroppedImage();
				break;
		}
	}
	/**
	 * 保存裁剪后的图片并返回其路径
	 */
	private void saveCroppedImage() {
		Logger.debug("ImageCropActivity", " 编辑完成准备保存");
		String fileName = "myphoto.jpg";
		Bitmap bmp = cropHelper.crop(sourceBitmap);

		String savePath = saveBitmapToFile(bmp, fileName);
		// If the save fails, the caller receives RESULT_CANCELED and keeps its previous avatar.
		if (savePath == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		 Intent data = new Intent();
		 data.putExtra("path" , savePath);
		 setResult(RESULT_OK, data);
		 finish();
	}

	/**
	 * Always writes to picture/ under external storage using the given name, so each save
	 * overwrites the previous file.
	 */
	public String saveBitmapToFile(Bitmap bitmap , String s) {
		String baseFile = "/picture/";
		String baseDir = Environment.getExternalStorageDirectory().getPath();
		//获取文件上一级目录
		Logger.debug("ImageCropActivity" , "path: " + baseDir);
		File file = new  File(baseDir + baseFile);
		if (!file.exists()) {
			file.mkdirs();
		}

		String filePath = null;

		try {
			//文件真实路径
			filePath = file.getPath() + "/" + s;

			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				//png图片将会无损压缩，jpg格式则会压缩后输出
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
					throw new IOException("compress failed");
				}
				fos.flush();
			} finally {
				fos.close();
			}
			Logger.debug("ImageCropActivity" , " saveBmp is here");
		} catch (Exception e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}


	// 计算下采样比例
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		// Takes the outWidth and outHeight filled in by the bounds-only decode.
		final int width = options.outWidth;

		// Calculate ratios of height and width to requested height and width
		final int heightRatio = Math.round((float) height / (float) reqHeight);
		// Each ratio is rounded and the smaller one is used. For example, a 2000×1500 image with a
		// 500×500 target gives 4 and 3, so the result is 3. If the decode failed, the sizes are
		// not positive and the ratio rounds to 0 or less, which BitmapFactory treats as 1.
		final int widthRatio = Math.round((float) width / (float) reqWidth);

		// Choose the smallest ratio as inSampleSize value, this will guarantee
		// a final image with both dimensions larger than or equal to the
		// requested height and width.

		return heightRatio < widthRatio ? heightRatio : widthRatio;

	}

	/**
	 * 获取照片的旋转角度
	 */
	private int readExifRotation(String path) {
		int degree = 0;
		try {
			// Only the three plain rotations are mapped. Any other orientation value, or a read
			// error, leaves the angle at 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int orientation) {

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		Bitmap ret = null;
		try {
			// Passing true asks for filtering while rotating. An OutOfMemoryError here leaves ret
			// null, so the unrotated bitmap is used instead.
			ret = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (ret == null) {
			ret = bmp;
		}

		// The source is recycled only when a new bitmap came back, so a bitmap that createBitmap
		// returned unchanged stays valid.
		if (bmp != ret) {
			bmp.recycle();
		}
		return ret;
	}
}
