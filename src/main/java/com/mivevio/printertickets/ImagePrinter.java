package com.mivevio.printertickets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture handed in through outBitmap and prints it on the printer.
 */
public class ImagePrinter extends Activity {

	/** Set by the caller before it starts this screen. */
	public static Bitmap outBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageprinter);
		((ImageView) findViewById(R.id.img)).setImageBitmap(outBitmap);
		findViewById(R.id.bt_printer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.pl.printImage(outBitmap);
			}
		});
	}
}
