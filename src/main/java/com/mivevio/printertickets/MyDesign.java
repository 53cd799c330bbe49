/*
 * Runs a screen for laying out a print template from text, pictures, barcodes, two-dimensional
 * codes and filled black rectangles on a RelativeLayout. Each element is both a child view of that
 * layout and a Design entry in listMydesign. Child 0 is the selection rectangle, so child i + 1
 * pairs with entry i, and every view's tag holds its entry's position. Touches select elements by
 * hit test, drag them and edit text, and ResetView copies each change back into the entry. Save
 * and print both render the whole layout to a bitmap; an id passed in the intent rebuilds a stored
 * template through StartDraw.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.helper.printer.BarcodeCreater;
import com.mivevio.view.RectView;
import com.mivevio.vo.Design;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Listens to touches on the design area itself, so every selection and drag goes through onTouch
 * below.
 */
public class MyDesign extends Activity implements View.OnTouchListener {
	private Button bt_addtext;
	private Button bt_printer;
	private Button bt_save;
	private Button bt_addpic;
	private Button bt_bar;
	private Button bt_line;
	private Button bt_del;
	private RelativeLayout rlayout;
	private RectView rectView;
	/**
	 * Design area size, read by GetLayoutWH shortly after creation; zoom-in keeps pictures smaller
	 * than this, and layouth is also stored as the template height.
	 */
	private int layoutw = 0;
	private int layouth = 0;
	int index = 0;
	/**
	 * Last bitmap decoded or generated, shared by the add and rebuild paths; CreateImgXY reads
	 * this field, not its argument.
	 */
	private Bitmap bitmap;
	private ZoomControls zoomControls;
	/**
	 * Scaled density: getTextSize returns pixels while setTextSize takes scaled units, so pixel
	 * sizes are divided by this before being set again.
	 */
	float value;

	/**
	 * Entry i describes child i + 1 of rlayout, and its index equals i.
	 */
	private ArrayList<Design> listMydesign = new ArrayList<Design>();
	/**
	 * Position of the selected entry, or -1 when nothing is selected.
	 */
	int highlightIndex = 0;
	/**
	 * 1 while stored entries are rebuilt, 0 once an add button is pressed; CreateImg records a new
	 * entry only while it is 0.
	 */
	int currentdrawtype = 0;
	/**
	 * Last touch point acted on; drags add the distance from here to the element's stored
	 * position.
	 */
	private int current_x = 0;
	private int current_y = 0;
	/**
	 * Touch-down point, compared with the touch-up point to tell a tap from a drag.
	 */
	private int downx = 0;
	private int downy = 0;
	private int upx = 0;
	private int upy = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydesign);
		System.gc();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		rectView = new RectView(MyDesign.this);
		// Added before any element, so the selection rectangle is always child 0 and shifts every
		// element to position index + 1.
		rectView.setLayoutParams(new RelativeLayout.LayoutParams(11, 11));
		value = dm.scaledDensity;
		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
		rlayout.addView(rectView);
		rlayout.setOnTouchListener(MyDesign.this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String ModelsId = bundle.getString("ModelsId");
			int h = bundle.getInt("Mheight");
			// A stored height of 0 or less leaves the layout height from the resource.
			if (h > 0) {
				try {
					rlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
					layouth = h;
				} catch (Exception e) {
				}
			}
			// An existing template is opened by id, and its elements are rebuilt only when the
			// query returns a list; otherwise the design starts empty.
			listMydesign = DBManager.getDesign(ModelsId);
			if (listMydesign != null) {
				StartDraw();
			} else {
				listMydesign = new ArrayList<Design>();
			}
		} else {
			// No extras means a new template: the user is asked for the design height in pixels.
			final EditText edittext = new EditText(MyDesign.this);
			new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_set_print_hight)).setIcon(android.R.drawable.ic_dialog_info).setView(edittext)
					.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							currentdrawtype = 0;
							String con = edittext.getText().toString();
							try {
								// Input that is not a whole number throws, is caught, and leaves
								// the layout height unchanged.
								int h = Integer.parseInt(con);
								rlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
								layouth = h;
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		bt_addtext = (Button) findViewById(R.id.bt_addtext);
		bt_printer = (Button) findViewById(R.id.bt_printer);
		bt_addpic = (Button) findViewById(R.id.bt_addpic);
		bt_bar = (Button) findViewById(R.id.bt_bar);
		bt_line = (Button) findViewById(R.id.bt_line);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText edittext = new EditText(MyDesign.this);
				new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_entry_modelname)).setIcon(android.R.drawable.ic_dialog_info).setView(edittext)
						.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								currentdrawtype = 0;
								String remarks = edittext.getText().toString();
								// An empty name saves nothing.
								if (remarks.length() > 0) {
									// The current time in milliseconds is both the template id and
									// the name of its preview image.
									String modelsId = System.currentTimeMillis() + "";
									String fileName = modelsId + ".JPEG";
									// The drawing cache holds the whole layout as drawn, selection
									// rectangle included, and is released once the scaled copy has
									// been made.
									rlayout.setDrawingCacheEnabled(true);
									rlayout.buildDrawingCache();
									Bitmap bmap = PrinterSettings.resizeImage(rlayout.getDrawingCache(), 384, 100);
									rlayout.setDrawingCacheEnabled(false);
									// Entries are stored only after the preview image file has
									// been written; a failed database call shows no message.
									if (!BarcodeCreater.saveBitmap2file(bmap, fileName)) {
										Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
									} else {
										if (DBManager.addModels(listMydesign, remarks, modelsId, layouth)) {
											Toast.makeText(MyDesign.this, getString(R.string.str_success), 1000).show();
										}
									}
								}
							}
						}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		bt_line.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = getLayoutInflater();
				// The dialog layout supplies two fields, read as the rectangle's width and height.
				final LinearLayout layout = (LinearLayout) factory.inflate(R.layout.dialogitem, (ViewGroup) findViewById(R.id.dialog));
				final EditText edittext_w = (EditText) layout.findViewById(R.id.editText1);
				edittext_w.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				final EditText edittext_h = (EditText) layout.findViewById(R.id.editText2);
				edittext_h.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_enter)).setIcon(android.R.drawable.ic_dialog_info).setView(layout)
						.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									currentdrawtype = 0;
									TextView tv = new TextView(MyDesign.this);
									// An empty or non-numeric field throws, is caught, shows the
									// failure message and adds nothing.
									LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Integer.parseInt(edittext_w.getText().toString()), Integer.parseInt(edittext_h
											.getText().toString()));
									// The 5-pixel margins make the wrapper 10 pixels larger each
									// way: input 100 by 2 gives a wrapper of 110 by 12, which is
									// the size stored and later reduced by 10 in AddLine.
									lp2.setMargins(5, 5, 5, 5);
									tv.setLayoutParams(lp2);
									tv.setBackgroundColor(getResources().getColor(R.color.black));
									LinearLayout layout = new LinearLayout(MyDesign.this);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									layout.setLayoutParams(lp);
									// The list size is the position the new entry will take once
									// SetLineToList appends it.
									layout.setTag(listMydesign.size());
									layout.setX(5);
									layout.setY(5);
									layout.addView(tv);
									rlayout.addView(layout);
									SetLineToList(layout);
								} catch (Exception e) {
									Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
								}
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		Button bt_2d = (Button) findViewById(R.id.bt_2d);
		bt_2d.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText edittext = new EditText(MyDesign.this);
				new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_enter)).setIcon(android.R.drawable.ic_dialog_info).setView(edittext)
						.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								currentdrawtype = 0;
								String con = edittext.getText().toString();
								if (con.length() > 0) {
									try {
										// The text is turned into UTF-8 bytes and back into a
										// String with the platform default charset before
										// encoding.
										con = new String(con.getBytes("utf8"));
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									try {
										// The 500 by 500 code is shown at most 200 pixels wide by
										// CreateImg, so it appears 200 by 200, and the same bitmap
										// is also written to a fixed file name.
										bitmap = BarcodeCreater.encode2dAsBitmap(con, 500, 500, 2);
										CreateImg(bitmap, con, 200, 4);
										BarcodeCreater.saveBitmap2file(bitmap, "mypic1.JPEG");
									} catch (Exception e) {
										Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
									}
									dialog.dismiss();
								}
							}
						}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		bt_bar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText edittext = new EditText(MyDesign.this);
				new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_enter)).setIcon(android.R.drawable.ic_dialog_info).setView(edittext)
						.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								currentdrawtype = 0;
								String con = edittext.getText().toString();
								if (con.length() > 0) {
									try {
										// If the generated barcode is 520 by 200, CreateImg shows
										// it at width 200: 520 / 200 = 2.6, and 200 / 2.6 gives a
										// height of 76.
										bitmap = BarcodeCreater.creatBarcode(MyDesign.this, con, 520, 200, true, 1);
										CreateImg(bitmap, con, 200, 2);
									} catch (Exception e) {
										Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
									}
								}
							}
						}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		bt_del = (Button) findViewById(R.id.bt_del);
		bt_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentdrawtype = 0;
				// Needs a selection; after a deletion highlightIndex is -1, so a second press does
				// nothing until another element is touched.
				if (highlightIndex >= 0 && listMydesign.size() > 0) {
					// Child index + 1 is removed, keeping the pairing between children and
					// entries.
					rlayout.removeViewAt(listMydesign.get(highlightIndex).getIndex() + 1);
					listMydesign.remove(highlightIndex);
					// The elements after it move up one place, so their index and tag follow, and
					// nothing is selected any more.
					for (int i = highlightIndex; i < listMydesign.size(); i++) {
						listMydesign.get(i).setIndex(i);
						rlayout.getChildAt(i + 1).setTag(i);
					}
					highlightIndex = -1;
				}
			}
		});
		bt_addpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentdrawtype = 0;
				// The picked image comes back in onActivityResult under request code 400.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 400);
			}
		});
		bt_printer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Renders the layout as Save does and hands the scaled bitmap to MainActivity.pl
				// for printing.
				rlayout.setDrawingCacheEnabled(true);
				rlayout.buildDrawingCache();
				Bitmap bmap = PrinterSettings.resizeImage(rlayout.getDrawingCache(), 384, 100);
				MainActivity.pl.printImage(bmap);
				rlayout.setDrawingCacheEnabled(false);
			}
		});
		bt_addtext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText edittext = new EditText(MyDesign.this);
				new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_enter)).setIcon(android.R.drawable.ic_dialog_info).setView(edittext)
						.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								currentdrawtype = 0;
								String con = edittext.getText().toString();
								if (con.length() > 0) {
									// New text is placed at 0,0 in 18-unit type; its tag is the
									// position its entry will take.
									TextView tv_test = new TextView(MyDesign.this);
									tv_test.setText(con);
									tv_test.setTextSize(18);
									tv_test.setX(0);
									tv_test.setY(0);
									tv_test.setTag(listMydesign.size());
									tv_test.setTextColor(getResources().getColor(R.color.black));
									rlayout.addView(tv_test);
									// The entry is filled in on a background thread, so the view
									// has no list entry until that thread has run.
									SetParaToList(tv_test);
									dialog.dismiss();
								}
							}
						}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zoom applies only to the selected element, and the step depends on its type.
				if (highlightIndex >= 0 && listMydesign.size() > 0) {
					Design model = listMydesign.get(highlightIndex);
					int type = listMydesign.get(highlightIndex).getType();
					if (type == 0) {
						TextView text = (TextView) rlayout.getChildAt(highlightIndex + 1);
						// One pixel is added, then converted back to scaled units: at density 2,
						// 36 px becomes 37 px and is set as 18.5.
						float size = text.getTextSize() + 1;
						text.setTextSize(size / value);
						ResetView(text, 0);
					} else if (type == 3) {
						LinearLayout layout = (LinearLayout) rlayout.getChildAt(highlightIndex + 1);
						TextView text = (TextView) layout.getChildAt(0);
						int w = text.getWidth();
						int h = text.getHeight();
						// The rectangle grows by 10 along its longer side; a square one grows in
						// height.
						if (w > h) {
							w = w + 10;
						} else {
							h = h + 10;
						}
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
						lp.setMargins(5, 5, 5, 5);
						text.setLayoutParams(lp);
						// The wrapper is reset to wrap its content so its size follows the resized
						// rectangle.
						layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						ResetView(layout, type);
					} else {
						ImageView img = (ImageView) rlayout.getChildAt(highlightIndex + 1);
						// Pictures and codes grow by a fifth: 200 by 76 becomes 240 by 91, but
						// only if both stay below the design area size.
						int w = (int) (img.getWidth() * 1.2);
						int h = (int) (img.getHeight() * 1.2);
						if (w < layoutw && h < layouth) {
							img.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
						}
						ResetView(img, model.getType());
					}
				}
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (highlightIndex >= 0 && listMydesign.size() > 0) {
					Design model = listMydesign.get(highlightIndex);
					int type = listMydesign.get(highlightIndex).getType();
					if (type == 0) {
						TextView text = (TextView) rlayout.getChildAt(highlightIndex + 1);
						float size = text.getTextSize() - 1;
						text.setTextSize(size / value);
						ResetView(text, 0);
					} else if (type == 3) {
						LinearLayout layout = (LinearLayout) rlayout.getChildAt(highlightIndex + 1);
						TextView text = (TextView) layout.getChildAt(0);
						int w = text.getWidth();
						int h = text.getHeight();
						// Shrinking happens only while either side is over 11 pixels, taking 10
						// from the longer side, or from the height when the sides are equal.
						if (w > 11 || h > 11) {
							if (w > h) {
								w = w - 10;
							} else {
								h = h - 10;
							}
						}
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
						lp.setMargins(5, 5, 5, 5);
						text.setLayoutParams(lp);
						layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						ResetView(layout, type);
					} else {
						ImageView img = (ImageView) rlayout.getChildAt(highlightIndex + 1);
						// Pictures shrink by dividing each side by 1.2, with no lower bound.
						int w = (int) (img.getWidth() / 1.2);
						int h = (int) (img.getHeight() / 1.2);
						img.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
						ResetView(img, model.getType());
					}
				}
			}
		});
		GetLayoutWH();
	}

	/**
	 * Rebuilds a stored picture or code at its saved size and position; a bitmap over 1024 pixels
	 * wide is first passed through resizeImage.
	 */
	private void CreateImgXY(Bitmap bitmap2, Design model) {
		if (bitmap.getWidth() > 1024) {
			bitmap = PrinterSettings.resizeImage(bitmap, 1024, 100);
		}
		ImageView imgview = new ImageView(MyDesign.this);
		int sw = model.getW();
		int sh = model.getH();
		imgview.setLayoutParams(new ViewGroup.LayoutParams(sw, sh));
		imgview.setImageBitmap(bitmap);
		imgview.setTag(model.getIndex());
		imgview.setX(model.getX());
		imgview.setY(model.getY());
		rlayout.addView(imgview);
	}

	/**
	 * Stored text sizes are in pixels, so they are divided by the density to set them; an entry
	 * with empty contents adds no view.
	 */
	private void AddText(Design model) {
		if (model.getContents().length() > 0) {
			TextView tv_test = new TextView(MyDesign.this);
			tv_test.setText(model.getContents());
			tv_test.setTextSize(model.getTextsize() / value);
			tv_test.setX(model.getX());
			tv_test.setY(model.getY());
			tv_test.setTag(model.getIndex());
			tv_test.setTextColor(getResources().getColor(R.color.black));
			rlayout.addView(tv_test);
		}
	}

	/**
	 * Contents hold the picture's content URI as chosen in the picker, which is reopened through
	 * the content resolver.
	 */
	private void AddImage(Design model) {
		currentdrawtype = 1;
		Uri selectedImage = Uri.parse(model.getContents());
		ContentResolver cr = getContentResolver();
		try (InputStream in = cr.openInputStream(selectedImage)) {
			System.gc();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		// A picture that can no longer be read keeps its place as an empty picture of its saved
		// size, so child i + 1 still matches entry i.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(Math.max(model.getW(), 1), Math.max(model.getH(), 1),
					Bitmap.Config.ARGB_8888);
		}
		CreateImgXY(bitmap, model);
	}

	/**
	 * The barcode is regenerated from the stored contents with the same settings used when it was
	 * added.
	 */
	private void AddBar(Design model) {
		if (model.getContents().length() > 0) {
			try {
				bitmap = BarcodeCreater.creatBarcode(MyDesign.this, model.getContents(), 520, 200, true, 1);
				CreateImgXY(bitmap, model);
			} catch (Exception e) {
				Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
			}
		}
	}

	private void AddLine(Design model) {
		try {
			TextView tv = new TextView(MyDesign.this);
			// The stored size is the wrapper's, so the 5-pixel margins are taken off each way: 110
			// by 12 gives a 100 by 2 rectangle.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(model.getW() - 10, model.getH() - 10);
			lp2.setMargins(5, 5, 5, 5);
			tv.setLayoutParams(lp2);
			tv.setBackgroundColor(getResources().getColor(R.color.black));
			LinearLayout layout = new LinearLayout(MyDesign.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			layout.setTag(model.getIndex());
			layout.setX(model.getX());
			layout.setY(model.getY());
			layout.addView(tv);
			rlayout.addView(layout);
		} catch (Exception e) {
			Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
		}
	}

	/**
	 * Regenerates a two-dimensional code from its stored contents, converted the same way as when
	 * it was added.
	 */
	private void Add2d(Design model) {
		String con = model.getContents();
		if (con.length() > 0) {
			try {
				con = new String(con.getBytes("utf8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				bitmap = BarcodeCreater.encode2dAsBitmap(con, 500, 500, 2);
				CreateImgXY(bitmap, model);
			} catch (Exception e) {
				Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
			}
		}
	}

	/**
	 * Entries are rebuilt in list order so each view lands at child i + 1; unknown types add no
	 * view.
	 */
	private void StartDraw() {
		int initsize = listMydesign.size();
		for (int i = 0; i < initsize; i++) {
			Design model = listMydesign.get(i);
			currentdrawtype = 1;
			switch (model.getType()) {
			case 0:
				AddText(model);
				break;
			case 1:
				AddImage(model);
				break;
			case 2:
				AddBar(model);
				break;
			case 3:
				AddLine(model);
				break;
			case 4:
				Add2d(model);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies the view's current geometry into the highlighted Design at once, on the calling UI
	 * thread, so the next move or read sees it, then replaces the list entry at the view's tag. The
	 * selection rectangle is moved through post.
	 */
	private void ResetView(final View view, final int type) {
		// The entry written to is always the selected one, while its list slot is taken from the
		// view's tag.
		final Design model = listMydesign.get(highlightIndex);
		new Runnable() {
			public void run() {
				switch (type) {
				case 0:
					TextView tv_text = (TextView) view;
					int index = (Integer) tv_text.getTag();
					model.setIndex(index);
					model.setTextsize(tv_text.getTextSize());
					model.setW(tv_text.getWidth());
					model.setH(tv_text.getHeight());
					model.setX(tv_text.getX());
					model.setY(tv_text.getY());
					model.setType(type);
					model.setContents(tv_text.getText().toString());
					// Removing and reinserting at the same position keeps the list order and
					// length unchanged.
					listMydesign.remove(index);
					listMydesign.add(index, model);
					// The selection rectangle sits 6 pixels outside the element on each side: x 10
					// and width 50 give a rectangle at 4 that is 62 wide.
					final float x = model.getX() - 6;
					final float y = model.getY() - 6;
					final int w = model.getW() + 12;
					final int h = model.getH() + 12;
					rectView.post(new Runnable() {
						public void run() {
							rectView.setX(x);
							rectView.setY(y);
							rectView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
						}
					});
					break;
				case 1:
				case 2:
				case 4:
					ImageView img = (ImageView) view;
					int index3 = (Integer) img.getTag();
					model.setIndex(index3);
					// Pictures and codes keep their contents, such as a URI or the encoded text,
					// which is not read back from the view.
					model.setTextsize(0);
					model.setW(img.getWidth());
					model.setH(img.getHeight());
					model.setX(img.getX());
					model.setY(img.getY());
					model.setType(type);
					listMydesign.remove(index3);
					listMydesign.add(index3, model);
					final float x3 = model.getX() - 6;
					final float y3 = model.getY() - 6;
					final int w3 = model.getW() + 12;
					final int h3 = model.getH() + 12;
					rectView.post(new Runnable() {
						public void run() {
							rectView.setX(x3);
							rectView.setY(y3);
							rectView.setLayoutParams(new RelativeLayout.LayoutParams(w3, h3));
						}
					});
					break;
				case 3:
					LinearLayout layout = (LinearLayout) view;
					int index2 = (Integer) layout.getTag();
					model.setIndex(index2);
					model.setTextsize(0);
					model.setW(layout.getWidth());
					model.setH(layout.getHeight());
					model.setX(layout.getX());
					model.setY(layout.getY());
					model.setType(type);
					// Rectangles have no contents; only their geometry is stored.
					model.setContents("");
					listMydesign.remove(index2);
					listMydesign.add(index2, model);
					final float x2 = model.getX() - 6;
					final float y2 = model.getY() - 6;
					final int w2 = model.getW() + 12;
					final int h2 = model.getH() + 12;
					rectView.post(new Runnable() {
						public void run() {
							rectView.setX(x2);
							rectView.setY(y2);
							rectView.setLayoutParams(new RelativeLayout.LayoutParams(w2, h2));
						}
					});
					break;
				default:
					break;
				}
			};
		}.run();
	}

	/**
	 * Appends a text entry after a 100 ms pause, by which time the view has normally been laid out
	 * so its size can be read, and selects it.
	 */
	protected void SetParaToList(final TextView tv_test) // 填入相关参数
	{
		final Design model = new Design();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				model.setIndex((Integer) tv_test.getTag());
				model.setType(0);
				// New text is always placed at 0,0, so the position is set rather than read.
				model.setX(0);
				model.setY(0);
				model.setTextsize(tv_test.getTextSize());
				model.setW(tv_test.getWidth());
				model.setH(tv_test.getHeight());
				model.setContents(tv_test.getText().toString());
				highlightIndex = model.getIndex();
				listMydesign.add(model);
			}
		}.start();
	}

	/**
	 * Appends a rectangle entry after a 1000 ms pause and selects it; its width and height are the
	 * wrapper's, margins included.
	 */
	protected void SetLineToList(final LinearLayout l_test) // 填入相关参数
	{
		final Design model = new Design();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int w = l_test.getWidth();
				int h = l_test.getHeight();
				model.setIndex((Integer) l_test.getTag());
				model.setType(3);
				model.setX(l_test.getX());
				model.setY(l_test.getY());
				model.setTextsize(0);
				model.setW(w);
				model.setH(h);
				model.setContents("");
				highlightIndex = model.getIndex();
				listMydesign.add(model);
			}
		}.start();
	}

	/**
	 * Reads the design area size 200 ms after creation, overwriting any height set earlier from
	 * the extras or the dialog.
	 */
	private void GetLayoutWH() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				layoutw = rlayout.getWidth();
				layouth = rlayout.getHeight();
			}
		}.start();
	}

	/**
	 * Hit-tests from the last entry back, so the most recently added element wins where elements
	 * overlap; edges count as inside.
	 */
	public int GetCurrentView(float current_x, float current_y) {
		int index = -1;
		int size = listMydesign.size();
		for (int i = size - 1; i >= 0; i--) {
			Design model = listMydesign.get(i);
			float x = model.getX();
			float y = model.getY();
			int w = model.getW();
			int h = model.getH();
			// Example: an entry at 10,20 sized 50 by 30 is hit for x from 10 to 60 and y from 20
			// to 50.
			if (current_x <= w + x && current_x >= x && current_y <= h + y && current_y >= y) {
				// Returns the entry's stored index, which matches its position, or -1 when nothing
				// is hit.
				index = model.getIndex();
				break;
			}
		}
		return index;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 获取坐标
			int move_x = (int) event.getX();
			int move_y = (int) event.getY();
			// Moves of 2 pixels or less on both axes are ignored and do not update the last point,
			// so small steps add up until they pass the threshold.
			if ((Math.abs(move_x - current_x) > 2) || (Math.abs(move_y - current_y) > 2)) {
				// The offset since the last processed point is added to the entry's stored
				// position, which ResetView then updates, so the element follows the finger.
				int dx = move_x - current_x;
				int dy = move_y - current_y;
				if (highlightIndex >= 0 && listMydesign.size() > 0) {
					int type = listMydesign.get(highlightIndex).getType();
					if (type == 0) {
						Design model = listMydesign.get(highlightIndex);
						TextView text = (TextView) rlayout.getChildAt(highlightIndex + 1);
						text.setX(model.getX() + dx);
						text.setY(model.getY() + dy);
						ResetView(text, type);
					} else if (type == 3) {
						Design model = listMydesign.get(highlightIndex);
						LinearLayout layout = (LinearLayout) rlayout.getChildAt(highlightIndex + 1);
						layout.setX(model.getX() + dx);
						layout.setY(model.getY() + dy);
						ResetView(layout, type);
					} else {
						Design model = listMydesign.get(highlightIndex);
						ImageView img = (ImageView) rlayout.getChildAt(highlightIndex + 1);
						img.setX(model.getX() + dx);
						img.setY(model.getY() + dy);
						ResetView(img, model.getType());
					}
				}
				current_x = move_x;
				current_y = move_y;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touch-down selects the element under the finger and moves the selection rectangle
			// onto it.
			current_x = (int) event.getX();
			current_y = (int) event.getY();
			downx = current_x;
			downy = current_y;
			highlightIndex = GetCurrentView(current_x, current_y);
			if (highlightIndex != -1) {
				ResetView(rlayout.getChildAt(highlightIndex + 1), listMydesign.get(highlightIndex).getType());
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			current_x = (int) event.getX();
			current_y = (int) event.getY();
			upx = current_x;
			upy = current_y;
			// The hit test is repeated on release, so releasing over empty space leaves nothing
			// selected.
			highlightIndex = GetCurrentView(current_x, current_y);
			// A tap, with down and up at the same whole-pixel point, on a text element opens a
			// dialog to edit its text.
			if (highlightIndex != -1 && upx == downx && upy == downy) {
				if (highlightIndex >= 0) {
					if (listMydesign.get(highlightIndex).getType() == 0) {
						final TextView text = (TextView) rlayout.getChildAt(highlightIndex + 1);
						final EditText edittext = new EditText(MyDesign.this);
						edittext.setText(text.getText().toString());
						new AlertDialog.Builder(MyDesign.this).setTitle(getString(R.string.str_enter)).setIcon(android.R.drawable.ic_dialog_info).setView(edittext)
								.setPositiveButton(getString(R.string.str_determine), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										text.setText(edittext.getText().toString());
										ResetView(text, 0);
										dialog.dismiss();
									}
								}).setNegativeButton(getString(R.string.str_back), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				}
			}
		}
		// Every event is consumed, so the layout keeps receiving the move and up events after a
		// down.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from the add-picture button is handled; a cancelled pick adds
		// nothing.
		if (requestCode == 400 && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			ContentResolver cr = getContentResolver();
			try (InputStream in = cr.openInputStream(selectedImage)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			}
			// A picture that can't be opened or read adds nothing.
			if (bitmap == null) {
				Toast.makeText(MyDesign.this, getString(R.string.str_failure), 1000).show();
				return;
			}
			if (bitmap.getWidth() > 1024) {
				bitmap = PrinterSettings.resizeImage(bitmap, 1024, 100);
			}
			// Shown at most 100 pixels wide; the URI string is kept as contents so AddImage can
			// reopen it later.
			CreateImg(bitmap, selectedImage.toString(), 100, 1);
		}
	}

	/**
	 * Appends a picture or code entry after a 100 ms pause and selects it; new ones always start
	 * at 0,0.
	 */
	protected void SetImgParaToList(final ImageView view, final String src, final int type) // 填入相关参数
	{
		final Design model = new Design();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				model.setIndex((Integer) view.getTag());
				model.setType(type);
				model.setX(0);
				model.setY(0);
				model.setTextsize(0);
				model.setW(view.getWidth());
				model.setH(view.getHeight());
				model.setContents(src);
				highlightIndex = model.getIndex();
				listMydesign.add(model);
			}
		}.start();
	}

	/**
	 * Scales the bitmap to fit the given width while keeping its shape: 500 by 500 with width 200
	 * gives 500 / 200 = 2.5 and a view of 200 by 200.
	 */
	private void CreateImg(Bitmap bitmap2, String src, final int width, int type) {
		ImageView imgview = new ImageView(MyDesign.this);
		int w = bitmap2.getWidth();
		int h = bitmap2.getHeight();
		if (w > width) {
			float value = (float) w / width;
			h = (int) (h / value);
			w = width;
		}
		imgview.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		imgview.setImageBitmap(bitmap2);
		// The tag is the position the entry will take once SetImgParaToList appends it.
		imgview.setTag(listMydesign.size());
		imgview.setX(0);
		imgview.setY(0);
		rlayout.addView(imgview);
		// An entry is queued only for elements added by the user; otherwise the flag is set back
		// to 1.
		if (currentdrawtype == 0) {
			SetImgParaToList(imgview, src, type);
		} else {
			currentdrawtype = 1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}
}
