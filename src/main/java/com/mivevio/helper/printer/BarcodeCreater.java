package com.mivevio.helper.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Makes bar code and 2D code pictures with zxing, and saves pictures as JPEG files in the folder
 * that DesignModelsMain reads template previews from.
 */
public class BarcodeCreater {

	/** Where saveBitmap2file writes; DesignModelsMain reads previews from here. */
	public static final String FOLDER = "/sdcard/printer/";

	/** Format numbers the callers pass: 1 a CODE_128 bar code, 2 a QR code. */
	private static BarcodeFormat toFormat(int format) {
		switch (format) {
		case 1:
			return BarcodeFormat.CODE_128;
		case 2:
			return BarcodeFormat.QR_CODE;
		default:
			throw new IllegalArgumentException("format " + format);
		}
	}

	/**
	 * A one-dimensional bar code of width x height pixels; with displayCode the contents are
	 * written under the bars. Throws WriterException or IllegalArgumentException when the contents
	 * can't be encoded.
	 */
	public static Bitmap creatBarcode(Context context, String contents, int width, int height,
			boolean displayCode, int format) throws WriterException {
		int textSize = displayCode ? height / 5 : 0;
		BitMatrix matrix = new MultiFormatWriter().encode(contents, toFormat(format), width,
				height - textSize);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(toBitmap(matrix), 0, 0, null);
		if (displayCode) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(textSize * 0.8f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(contents, width / 2f, height - textSize * 0.2f, paint);
		}
		return bitmap;
	}

	/** A 2D code of width x height pixels; throws when the contents can't be encoded. */
	public static Bitmap encode2dAsBitmap(String contents, int width, int height, int format)
			throws WriterException {
		return toBitmap(new MultiFormatWriter().encode(contents, toFormat(format), width, height));
	}

	private static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/** Writes the bitmap as FOLDER/fileName in JPEG; false when it can't. */
	public static boolean saveBitmap2file(Bitmap bmp, String fileName) {
		File folder = new File(FOLDER);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			return false;
		}
	}
}
