package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextPrinterTest {

	private TextPrinter screen;

	private EditText box() {
		return (EditText) screen.findViewById(R.id.editText1);
	}

	/** Chooses the address through the screen's file button. */
	private void choose(Uri address) {
		// The file button starts a chooser for result, and the test answers it at once with the
		// address, as a file picker would.
		screen.findViewById(R.id.bt_printerfile).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(address));
	}

	private void choose(File file) {
		choose(Uri.fromFile(file));
	}

	/**
	 * A small Word 6 .doc: an OLE file whose WordDocument stream holds the header, the text at 512
	 * and one character run page at 1024 covering the text.
	 */
	private static void writeDoc(File file, String text) throws Exception {
		// The stream is three 512-byte blocks, with the header at 0, the text at 512 and the run
		// page at 1024.
		ByteBuffer doc = ByteBuffer.allocate(1536).order(ByteOrder.LITTLE_ENDIAN);
		// For "Word text", which has nine characters, fcMac is 512 + 9 = 521.
		int fcMin = 512, fcMac = fcMin + text.length();
		doc.putShort(0, (short) 0xA5EC).putShort(2, (short) 101);
		doc.putInt(24, fcMin).putInt(28, fcMac);
		// Offset 184 points at a ten-byte table at 300, made of two 4-byte positions and one
		// 2-byte page number.
		doc.putInt(184, 300).putInt(188, 10);
		// The page number 2 counts 512-byte pages, so it names the run page at 1024.
		doc.putInt(300, fcMin).putInt(304, fcMac).putShort(308, (short) 2);
		doc.position(fcMin);
		// ISO-8859-1 writes one byte per character, so the byte count matches the length used for
		// fcMac.
		doc.put(text.getBytes(StandardCharsets.ISO_8859_1));
		// The last byte of the page, at 1535, holds the run count of 1.
		doc.putInt(1024, fcMin).putInt(1028, fcMac).put(1024 + 511, (byte) 1);
		POIFSFileSystem ole = new POIFSFileSystem();
		ole.createDocument(new ByteArrayInputStream(doc.array()), "WordDocument");
		try (OutputStream out = new FileOutputStream(file)) {
			ole.writeFilesystem(out);
		}
	}

	@Test
	public void printTypedText() throws Exception {
		screen = Screens.open(Screens.TEXT, TextPrinter.class);
		box().setText("Hello ticket");
		screen.findViewById(R.id.bt_printer).performClick();
		// Paper must hold the typed text with a newline appended and nothing else.
		assertEquals("Hello ticket\n", Screens.paper());
	}

	@Test
	public void printClipboardText() throws Exception {
		screen = Screens.open(Screens.TEXT, TextPrinter.class);
		ClipboardManager clipboard = (ClipboardManager) screen
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("copied", "From the clipboard"));
		screen.findViewById(R.id.bt_printerc).performClick();
		assertEquals("From the clipboard\n", Screens.paper());
	}

	@Test
	public void chosenFileLoadsTxtAsGbkAndDocAndRefusesOthers() throws Exception {
		screen = Screens.open(Screens.TEXT, TextPrinter.class);
		File txt = new File(screen.getCacheDir(), "note.txt");
		// The file is written in GBK, so its non-ASCII characters come back right only if the
		// screen decodes .txt files as GBK.
		Files.write(txt.toPath(), "小票 ticket".getBytes("GBK"));
		choose(txt);
		assertEquals("小票 ticket", box().getText().toString());

		File doc = new File(screen.getCacheDir(), "letter.doc");
		writeDoc(doc, "Word text");
		choose(doc);
		// Trim leaves out any whitespace the Word reader puts around the extracted text.
		assertEquals("Word text", box().getText().toString().trim());

		File pdf = new File(screen.getCacheDir(), "other.pdf");
		Files.write(pdf.toPath(), new byte[] { 1 });
		choose(pdf);
		assertEquals("Only .txt and .doc files can be opened", ShadowToast.getTextOfLatestToast());
		// A refused file leaves the box holding the earlier .doc text.
		assertEquals("Word text", box().getText().toString().trim());

		// A picker's content address: its shown name tells the type.
		Uri picked = Uri.parse("content://downloads/document/7");
		// The content address has no extension, so the screen must learn the type from the
		// DISPLAY_NAME the resolver reports, which the cursor below sets to picked.txt.
		ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
		resolver.registerInputStream(picked, new ByteArrayInputStream("取货 ticket".getBytes("GBK")));
		RoboCursor name = new RoboCursor();
		name.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
		name.setResults(new Object[][] { { "picked.txt" } });
		resolver.setCursor(picked, name);
		choose(picked);
		assertEquals("取货 ticket", box().getText().toString());
	}
}
