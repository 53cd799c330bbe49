package com.mivevio.helper.printer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ticket printer, a device these machines lack. It puts what it is sent on
 * "paper" in a folder: text is appended to paper.txt, and each picture is saved as the next
 * numbered PNG (1.png, 2.png, ...) with a line "[image N.png]" in paper.txt, so the order shows.
 */
public class PaperPrinter {

	private final File folder;

	public PaperPrinter(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}

	public void printText(String text) {
		append(text);
	}

	public void printImage(Bitmap bitmap) {
		int number = 1;
		while (new File(folder, number + ".png").exists()) {
			number++;
		}
		String name = number + ".png";
		try (OutputStream out = new FileOutputStream(new File(folder, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		append("[image " + name + "]\n");
	}

	private void append(String text) {
		try (OutputStream out = new FileOutputStream(new File(folder, "paper.txt"), true)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
