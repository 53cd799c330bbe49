package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.TableTypes;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test helper: opens screens the way the app does, from MainActivity's menu, and answers dialogs. */
final class Screens {
	static final int FIELDS = 0, RELATIONS = 1, TICKET = 2, DESIGN = 3, TEMPLATES = 4, TEXT = 5,
			WEB = 6, SETTINGS = 7;

	static MainActivity main;

	/** Starts MainActivity, taps the menu cell and builds the screen it started. */
	static <T extends Activity> ActivityController<T> controller(int cell, Class<T> screen) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return menu(cell, screen);
	}

	/** Taps the menu cell of the running MainActivity and builds the screen it started. */
	static <T extends Activity> ActivityController<T> menu(int cell, Class<T> screen) {
		((GridView) main.findViewById(R.id.gv_menu)).performItemClick(null, cell, 0);
		return started(main, screen);
	}

	/** Builds the screen that from started last, which must be of that class. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> T open(int cell, Class<T> screen) {
		return controller(cell, screen).get();
	}

	/** Stores a field of the given type (0 number, 1 text) and returns its id. */
	static int field(String name, int type) {
		TableTypes field = new TableTypes();
		field.setName(name);
		field.setType(type);
		DBManager.AddTableTypes(field);
		return DBManager.getLastInsertId("TableTypes");
	}

	/** A picked picture: a w x h PNG in the cache folder, as a file:// address. */
	static Uri picture(int w, int h) throws IOException {
		File file = new File(main.getCacheDir(), "pick" + w + "x" + h + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(
					Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Answers the screen's gallery pick with the picture. */
	static void pick(Activity screen, Uri picture) {
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** What the printer stand-in has put on paper.txt so far. */
	static String paper() throws IOException {
		File file = new File(main.getFilesDir(), "paper.txt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				: "";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Picks item which of the latest single-choice dialog. */
	static void choose(int which) {
		shadowOf(dialog()).clickOnItem(which);
		idle();
	}

	/** Presses OK on the latest dialog. */
	static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
