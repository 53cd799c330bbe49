/*
 * Lets the user fill in a table of ticket rows, compute row formulas and column totals, and print
 * a formatted receipt. Column headers come from DBManager.GetTableTypesList, and formulas come
 * from DBManager.GetTableRelationsList. Every row is a horizontal LinearLayout holding an ID
 * TextView, one EditText per field and a delete button. The calculate, print and onDestroy code
 * all locate cells by those child positions. Row contents are copied into the static dataAll in
 * onDestroy and rebuilt from it in the next onCreate, so entries survive while the process lives.
 * Printing builds a text ticket padded by GBK byte length and sends it, with store settings and an
 * optional image, through MainActivity.pl.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.TableRelation;
import com.mivevio.vo.TableTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DataList extends Activity {

	private LinearLayout layout_type;// 字段
	private LinearLayout layout_allview;// 可输内容的布局
	private LinearLayout layout_total;// 合计布局

	private EditText et_pay;
	private EditText et_shoudpay;
	private TextView tv_back;// 找零
	private Button bt_back;
	private Button bt_printer;
	private Button bt_cal;
	/**
	 * Also the number of EditTexts in every row, so row children run from 0 (ID) to count+1
	 * (delete button).
	 */
	private int count;// 字段的个数
	/**
	 * Pixel width of the ID column, also reused as the height of every cell and of the totals row.
	 */
	private int idwidth;
	private int delwidth;
	private int pwidth;// 字段列的宽度

	private ArrayList<TableTypes> ptypes;
	/**
	 * Used only by the calculate handler to turn a relation's type ids into column positions.
	 */
	private ArrayList<TableTypes> listType;
	private ArrayList<TableRelation> listRelation;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.productslist);

		listRelation = DBManager.GetTableRelationsList();

		int screenWidth = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		ptypes = DBManager.GetTableTypesList();

		layout_type = (LinearLayout) findViewById(R.id.layout_type);
		layout_allview = (LinearLayout) findViewById(R.id.layout_allview);

		et_pay = (EditText) findViewById(R.id.et_pay);
		et_shoudpay = (EditText) findViewById(R.id.et_shoudpay);
		tv_back = (TextView) findViewById(R.id.tv_back);

		count = ptypes.size();

		// 88dp is the ID column (40dp) plus the delete button (48dp), reserved before the rest of
		// the screen is split among the fields.
		int tempwidth = 88;
		idwidth = 40;
		delwidth = 48;

		tempwidth = dip2px(this, tempwidth);
		idwidth = dip2px(this, idwidth);
		delwidth = dip2px(this, delwidth);

		if (count != 0) {
			// Example: a 1080px screen at density 3 reserves 264px, so 4 fields get (1080-264)/4 =
			// 204px each.
			pwidth = (screenWidth - tempwidth) / count;

			// ////////////////////标题 /////////////////////////////
			// //////////////////////////////////////////////////
			layout_type.removeAllViews();
			// The print handler reads a header name as layout_type child i → child 0 → child 0, so
			// this frame/item/TextView nesting must be kept.
			for (int i = 0; i < count; i++) {
				LinearLayout lay_fram = new LinearLayout(this);
				lay_fram.setLayoutParams(new ViewGroup.LayoutParams(pwidth,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout layout_item1 = (LinearLayout) View.inflate(this,
						R.layout.textitem, null);
				TextView tv_name=(TextView) layout_item1.getChildAt(0);
				tv_name.setText(ptypes.get(i).getName());
				lay_fram.addView(layout_item1);
				layout_type.addView(lay_fram);
			}


			// ///////////////////合计布局 //////////////////////////
			layout_total = (LinearLayout) this
					.findViewById(R.id.layout_total);
			// One TextView per field, in column order, so the calculate handler can write a column
			// total at getChildAt(index1).
			for (int i = 0; i < count; i++) {
				TextView tv_name = new TextView(this);
				tv_name.setLayoutParams(new ViewGroup.LayoutParams(pwidth,
						idwidth));
				tv_name.setGravity(Gravity.CENTER);
				tv_name.setText("");
				layout_total.addView(tv_name);
			}

			// //////////////////////////////////////////////////
			// ////////////////////可输内容 /////////////////////////////
			// //////////////////////////////////////////////////
			if (dataAll != null && dataAll.size() > 0) {
				// Sets the field index from the last saved row's ID so AddLine continues the
				// numbering.
				index = Integer
						.parseInt(dataAll.get(dataAll.size() - 1).get(0));

				// Rebuilds each saved row with the same child order AddLine uses: ID, count
				// EditTexts, delete button.
				for (int row = 0; row < dataAll.size(); row++) {
					ArrayList<String> lineData = dataAll.get(row);
					LinearLayout lay_fram = new LinearLayout(this);
					// ID
					TextView tv_id = new TextView(this);
					tv_id.setLayoutParams(new ViewGroup.LayoutParams(idwidth,
							idwidth));
					tv_id.setText(lineData.get(0));
					tv_id.setGravity(Gravity.CENTER);
					lay_fram.addView(tv_id);
					// 可编辑区域
					for (int i = 1; i <= count; i++) {
						EditText edittext = new EditText(this);
						edittext.setLayoutParams(new ViewGroup.LayoutParams(
								pwidth, idwidth));
						// A saved row with fewer values than the current field count gets blanks
						// for the missing columns.
						edittext.setText(i < lineData.size() ? lineData.get(i) : "");
						lay_fram.addView(edittext);
						edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// Focusing any cell of the last row appends a blank row, which
								// keeps an empty row at the bottom; this works because InitID
								// keeps the IDs equal to 1..rowCount.
								if (hasFocus) {
									int count = layout_allview.getChildCount();

									LinearLayout layoutLine = (LinearLayout) v
											.getParent();
									TextView tv = (TextView) layoutLine
											.getChildAt(0);
									String str_text = tv.getText().toString();
									int cindex = Integer.parseInt(str_text);
									if (cindex == count) {
										AddLine();
									}
								}
							}
						});
					}
					// Delete button
					Button bt_del = new Button(this);
					bt_del.setLayoutParams(new ViewGroup.LayoutParams(delwidth,
							idwidth));
					bt_del.setBackgroundResource(R.drawable.picdel);
					bt_del.setText(R.string.str_delete);
					bt_del.setPadding(0, 0, 0, 0);
					bt_del.setTextSize(11);
					bt_del.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adding a row before removing the only one keeps at least one row in
							// the table.
							if (layout_allview.getChildCount() == 1) {
								AddLine();
							}
							layout_allview.removeView((View) v.getParent());
							InitID();
						}
					});

					lay_fram.addView(bt_del);
					layout_allview.addView(lay_fram);
				}

			} else {
				// An empty store starts the table with one blank row.
				AddLine();
			}

			// 合计计算按钮事件--计算总账
			listType = DBManager.GetTableTypesList();
			bt_cal = (Button) findViewById(R.id.bt_cal);
			bt_cal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {


					// 依次处理每一个关系式
					for (int k = 0; k < listRelation.size(); k++) {
						TableRelation tr = listRelation.get(k);
						// 获取本关系式的字符列的索引
						int index1 = -1;
						int index2 = -1;
						int index3 = -1;


						// 获得本关系式的所有字符索引值
						for (int s = 0; s < listType.size(); s++) {
							if (tr.getTableTypeId1() == listType.get(s)
									.getId()) {
								index1 = s;
							}
							if (tr.getTableTypeId2() == listType.get(s)
									.getId()) {
								index2 = s;
							}
							if (tr.getTableTypeId3() == listType.get(s)
									.getId()) {
								index3 = s;
							}
						}
						// Row formula: for every non-blank row, result column 3 gets column 1
						// combined with column 2 by relation ID 0 (+), 1 (-), 2 (*) or 3 (/).
						// Example: columns 2 and 5 under relation 2 → 5*2 = 10.0 in column 3.
						if (tr.getTableTypeId3() != tr.getTableTypeId1()
								&& tr.getTableTypeId1() != tr.getTableTypeId2()) {
							int countAll = layout_allview.getChildCount();
							for (int i = 0; i < countAll; i++) {

								// 判断本行是否有非空数值
								LinearLayout layoutLine = (LinearLayout) layout_allview
										.getChildAt(i);
								String testText = "";
								// Children 0 and the last one are the ID and the delete button, so
								// only the EditTexts are checked; testText ends up holding the
								// last non-empty value.
								for (int j = 1; j < layoutLine.getChildCount() - 1; j++) {
									EditText Text = (EditText) layoutLine
											.getChildAt(j);
									if (Text.getText().toString().length() > 0) {
										testText = Text.getText().toString();
									}
								}
								if (testText.length() == 0) {
									continue;
								}

								EditText editView1 = (EditText) layoutLine
										.getChildAt(index1 + 1);
								String str1 = editView1.getText().toString();
								float text1 = 0;
								if (str1.length() != 0) {
									try {
										// Unparsable text is silently treated as 0.
										text1 = Float.parseFloat(str1);
									} catch (Exception e) {
									}
								}

								EditText editView2 = (EditText) layoutLine
										.getChildAt(index2 + 1);
								String str2 = editView2.getText().toString();
								float text2 = 0;
								if (str2.length() != 0) {
									try {
										text2 = Float.parseFloat(str2);
									} catch (Exception e) {
									}
								}

								EditText editView3 = (EditText) layoutLine
										.getChildAt(index3 + 1);
								if (tr.getRelationID() == 0) {
									editView3.setText(String.valueOf(text1 + text2));
								} else if (tr.getRelationID() == 1) {
									editView3.setText(String.valueOf(text1 - text2));
								} else if (tr.getRelationID() == 2) {
									editView3.setText(String.valueOf(text1 * text2));
								} else if (tr.getRelationID() == 3) {
									editView3.setText(String.valueOf(text1 / text2));
								}

							}
						}
						// 合计关系式，则开始计算
						else if (index1 == index2 && index2 == index3) {

							// 获得本列的合计值并赋值
							int countAll = layout_allview.getChildCount();
							double total = 0;

							for (int i = 0; i < countAll; i++) {
								LinearLayout layoutLine = (LinearLayout) layout_allview
										.getChildAt(i);

								EditText editView1 = (EditText) layoutLine
										.getChildAt(index1 + 1);
								String str = editView1.getText().toString();
								double text1 = 0;
								if (str.length() == 0) {
									text1 = 0;
								} else {
									try {
										text1 = Double.parseDouble(str);
									} catch (Exception e) {
										// The bad value is counted as 0 and the sum goes on.
										Toast.makeText(DataList.this,
												R.string.str_tip1, 1000).show();
									}
								}

								if (tr.getRelationID() == 0) {
									total = total + text1;
								}
							}
							// /////////////////////获得本列的合计值////////////////////////////////
							TextView tv_total = (TextView) layout_total
									.getChildAt(index1);
							tv_total.setText(total + "");
							// Each total relation overwrites the amount due, so the last one
							// processed is shown.
							et_shoudpay.setText(total + "");
							// /////////////////////////////////////////////////////////////
						}
					}
				}
			});

			bt_printer = (Button) findViewById(R.id.bt_printer);
			bt_printer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String title = "   ";
					String typetext;
					int length = 0;// 每个字段的长度
					int offset = 3;// 第一列的偏移量
					int count = layout_type.getChildCount();
					// 28 bytes of line width are split evenly among the fields. Example: 4 fields
					// → 7 bytes each.
					length = 28 / count;
					int lengthoffset = 28 / count;

					for (int i = 0; i < count; i++) {
						LinearLayout layout1 = (LinearLayout) layout_type
								.getChildAt(i);
						LinearLayout layout = (LinearLayout) layout1
								.getChildAt(0);
						TextView ed_text = (TextView) layout.getChildAt(0);
						typetext = ed_text.getText().toString();
						title = title + typetext;

						byte[] send;
						try {
							// GBK byte length is used because a Chinese character takes two bytes,
							// which matches two printer columns.
							send = title.getBytes("GBK");
						} catch (UnsupportedEncodingException e1) {
							send = title.getBytes();
						}
						
						// Pads with spaces until the title reaches column (i+1)*7+3. Example: "
						// " plus a 4-byte name is 7 bytes, target 10, so 3 spaces are added.
						if (send.length < (i + 1) * lengthoffset + offset) {
							for (int k = 0; k < (i + 1) * lengthoffset
									+ offset - send.length; k++) {
								title = title + " ";
							}
						}

					}

					title = title + "\n";

					int countt;

					int countAll = layout_allview.getChildCount();

					String contents = "";
					String line;
					byte[] send;
					// Rows with no entered value are left off the ticket, as in the calculation.
					for (int i = 0; i < countAll; i++) {
						countt = count;
						line = "";

						// 判断本行是否有非空数值
						LinearLayout layoutLine = (LinearLayout) layout_allview
								.getChildAt(i);
						String testText = "";
						for (int k = 1; k < layoutLine.getChildCount() - 1; k++) {
							EditText Text = (EditText) layoutLine.getChildAt(k);
							if (Text.getText().toString().length() > 0) {
								testText = Text.getText().toString();
							}
						}
						if (testText.length() == 0) {
							continue;
						}
						// 固定编号
						TextView textView = (TextView) layoutLine.getChildAt(0);
						String str_text1 = textView.getText().toString();
						line = line + str_text1 + ".";
						try {
							send = line.getBytes("GBK");
						} catch (UnsupportedEncodingException e) {
							send = line.getBytes();
						}
						// The "ID." prefix is padded to 4 bytes.
						if (send.length < 4) {
							for (int k = 0; k < 4 - send.length; k++) {
								line = line + " ";
							}
						}
						// 可输内容
						for (int k = 1; k <= countt; k++) {
							EditText editView = (EditText) layoutLine
									.getChildAt(k);
							String str_text = editView.getText().toString();
							line = line + str_text;
							try {
								send = line.getBytes("GBK");
							} catch (UnsupportedEncodingException e) {
								send = line.getBytes();
							}
							
							// The k-th value is padded to end at byte length*k+4, after the 4-byte
							// ID prefix.
							if (send.length < length * k + 4) {
								for (int d = 0; d < length * k + 4
										- send.length; d++) {
									line = line + " ";
								}
							}
						}
						contents = contents + line + "\n";
					}
					title = title + contents;
					title = title + "--------------------------------" + "\n";

					// The label is 5 GBK bytes, so the first total starts one byte after the row
					// values' 4-byte prefix.
					String strstart = "合计:";
					countt = layout_total.getChildCount();
					for (int l = 0; l < countt; l++) {
						TextView tv_total = (TextView) layout_total
								.getChildAt(l);
						String str_text = tv_total.getText().toString();
						strstart = strstart + str_text;

						try {
							send = strstart.getBytes("GBK");
						} catch (UnsupportedEncodingException e) {
							send = strstart.getBytes();
						}
						if (send.length < (l + 1) * length + 4) {
							for (int d = 0; d < (l + 1) * length - send.length + 4; d++) {
								strstart = strstart + " ";
							}
						}
					}
					title = title + strstart + "\n";
					title = title + "应收:" + et_shoudpay.getText().toString()
							+ "\n";
					title = title + "实收:" + et_pay.getText().toString() + "\n";
					title = title + "找零：" + tv_back.getText().toString() + "\n";

					StartPrint(title);
				}
			});

			// 实收的编辑框文本改变监听器
			et_pay.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String payText = s.toString();
					String shoudpay = et_shoudpay.getText().toString();
					try {
						double pay = Double.parseDouble(payText);
						// Example: paid 100, due 85.5 → change 14.5.
						double back = pay - Double.parseDouble(shoudpay);
						tv_back.setText(back + "");
					} catch (Exception e) {
						// Empty or non-numeric paid or due text clears the change field.
						tv_back.setText("");
					}
				}
			});


			// 返回按钮事件
			bt_back = (Button) findViewById(R.id.bt_back);
			bt_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DataList.this.finish();
				}
			});
		} else {
			// With no fields defined there is nothing to enter, so the activity closes after the
			// message.
			Toast.makeText(this, R.string.str_inputfieldname, 1000).show();

			this.finish();
		}
	}

	// 打印小票
	protected void StartPrint(final String con) {
		String title = "";
		if (MainActivity.myPSettings != null) {
			title = MainActivity.myPSettings.getStoreName();
		}
		byte[] send;
		try {
			send = title.getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			send = title.getBytes();
		}

		String all = "";// 每行宽度32字节
		// Centers the store name on a 32-byte line. Example: an 8-byte name gets (32-8)/2 = 12
		// leading spaces; a name over 32 bytes gets none.
		int len = (32 - send.length) / 2;
		for (int i = 0; i < len; i++) {
			all = all + " ";
		}
		all = all + title + "\n";
		all = all + con;

		String imgpath = "";
		if (MainActivity.myPSettings != null) {
			all = all + "机号：" + MainActivity.myPSettings.getmId() + "\n";
			all = all + MainActivity.myPSettings.getRemarks() + "\n";
			imgpath = MainActivity.myPSettings.getImgSrc();
		}

		if (imgpath.length() > 0) {
			// ImgUpFlag 0 prints the image before the text; any other value prints it after.
			if (MainActivity.myPSettings.getImgUpFlag() == 0) {// 前打印
				PrinterImage(MainActivity.myPSettings.getImgSrc());
				MainActivity.pl.printText(all);
			} else {
				MainActivity.pl.printText(all);
				PrinterImage(MainActivity.myPSettings.getImgSrc());
			}
		} else {
			MainActivity.pl.printText(all);
		}
	}

	// 打印图片
	private void PrinterImage(String imgSrc) {
		Uri selectedImage = Uri.parse(imgSrc);
		ContentResolver cr = getContentResolver();
		Bitmap btMap = null;
		// try-with-resources closes the stream; an IOException leaves btMap null, so nothing is
		// printed.
		try (InputStream in = cr.openInputStream(selectedImage)) {
			btMap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (btMap == null) {
			return;
		}
		if (btMap.getHeight() > 100) {
			// Only images taller than 100px are passed to PrinterSettings.resizeImage, with 384
			// and 100.
			btMap = PrinterSettings.resizeImage(btMap, 384, 100);
		}

		MainActivity.pl.printImage(btMap);
	}

	// 静态的所有数据存储
	private static ArrayList<ArrayList<String>> dataAll = new ArrayList<ArrayList<String>>();

	// 最后一行的编号
	private int index = 0;

	// 增加一行数据
	private void AddLine() {
		// The number set here is only provisional, because the InitID call at the end renumbers
		// every row by position.
		index++;
		LinearLayout lay_fram = new LinearLayout(this);
		// ID
		TextView tv_id = new TextView(this);
		tv_id.setLayoutParams(new ViewGroup.LayoutParams(idwidth, idwidth));
		tv_id.setText(index + "");
		tv_id.setGravity(Gravity.CENTER);
		lay_fram.addView(tv_id);
		// 可编辑区域
		for (int i = 0; i < count; i++) {
			EditText edittext = new EditText(this);
			edittext.setLayoutParams(new ViewGroup.LayoutParams(pwidth,
					idwidth));
			edittext.setGravity(Gravity.CENTER);
			edittext.setText("");
			edittext.setTag(index);
			lay_fram.addView(edittext);
			edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						int count = layout_allview.getChildCount();

						LinearLayout layoutLine = (LinearLayout) v.getParent();
						TextView tv = (TextView) layoutLine.getChildAt(0);
						String str_text = tv.getText().toString();
						int cindex = Integer.parseInt(str_text);
						if (cindex == count) {
							AddLine();
						}
					}
				}
			});
		}
		// Delete button
		Button bt_del = new Button(this);
		bt_del.setLayoutParams(new ViewGroup.LayoutParams(delwidth, idwidth));
		bt_del.setBackgroundResource(R.drawable.picdel);
		bt_del.setText(R.string.str_delete);
		bt_del.setPadding(0, 0, 0, 0);
		bt_del.setTextSize(11);
		bt_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as for restored rows: the table never drops to zero rows.
				if (layout_allview.getChildCount() == 1) {
					AddLine();
				}
				layout_allview.removeView((View) v.getParent());
				InitID();
			}
		});

		lay_fram.addView(bt_del);
		layout_allview.addView(lay_fram);

		// Renumbering after each append keeps IDs 1..n, which the focus listener's last-row test
		// depends on.
		InitID();
	}

	// 初始化ID
	private void InitID() {
		int count = layout_allview.getChildCount();

		for (int j = 0; j < count; j++) {
			LinearLayout layoutLine = (LinearLayout) layout_allview
					.getChildAt(j);
			TextView tv = (TextView) layoutLine.getChildAt(0);
			// IDs are 1-based positions, so deleting a row shifts the numbers of all rows below
			// it.
			tv.setText(j + 1 + "");
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 40dp at density 1.5 → 60.5 → 60.
		return (int) (dpValue * scale + 0.5f);
	}

	protected void onDestroy() {
		super.onDestroy();

		int countAll = layout_allview.getChildCount();

		// Removing the list from itself empties it, so the save holds only the rows currently
		// shown.
		dataAll.removeAll(dataAll);

		for (int i = 0; i < countAll; i++) {
			LinearLayout layoutLine = (LinearLayout) layout_allview
					.getChildAt(i);
			ArrayList<String> lineData = new ArrayList<String>();
			TextView textView = (TextView) layoutLine.getChildAt(0);
			// Each saved row is [ID, value1 … valueCount], the format onCreate reads back.
			lineData.add(textView.getText().toString());

			for (int j = 1; j <= count; j++) {
				EditText editView = (EditText) layoutLine.getChildAt(j);
				lineData.add(editView.getText().toString());
			}
			dataAll.add(lineData);
		}
	}
}
