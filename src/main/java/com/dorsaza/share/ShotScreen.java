package com.dorsaza.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot of a screen, shared as a PNG.
 */
public class ShotScreen {

	/**
	 * Draws the activity's whole window into a new bitmap.
	 */
	public static Bitmap captureScreen2(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Returns a copy of the bitmap with the text written along its bottom edge.
	 */
	public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text) {
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		float density = context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * density);
		new Canvas(copy).drawText(text, 8 * density, copy.getHeight() - 8 * density, paint);
		return copy;
	}

	/**
	 * Saves the bitmap as name.png under external storage; returns its path, or "" when it could
	 * not be saved.
	 */
	public static String saveFile(Bitmap bitmap, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Offers the image with its subject and text to the apps that can send it.
	 */
	public static void shareMsg(Activity activity, String chooserTitle, String subject,
			String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
