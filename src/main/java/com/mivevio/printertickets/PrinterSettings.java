/*
 * An Android screen that edits printer ticket settings: store name, number, remarks, a logo image
 * with its position, paper width and print mode. onCreate fills the widgets from
 * MainActivity.myPSettings, or creates an empty model if there is none, and then wires the back,
 * save and open buttons. The open button starts a gallery pick, and onActivityResult loads the
 * chosen image, shows it and keeps its URI in the static imgsrc. Save builds a new PrinterSets
 * from the widgets and imgsrc and stores it through DBManager; only on success does it replace
 * MainActivity.myPSettings and close the screen.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.PrinterSets;

import java.io.IOException;
import java.io.InputStream;

public class PrinterSettings extends Activity {
	private EditText  et_mnumber,et_remark,et_storename;
	private RadioButton rb_up,rb_down,rb_80,rb_58,rb_bt,rb_wifi;
	private ImageView iv;
	private static final int REQUEST_EX = 1;
	/**
	 * The logo Save stores: onCreate sets it from the saved settings, and a pick replaces it.
	 */
	static String imgsrc="";
	private Bitmap btMap=null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.printersetting);
        // imgsrc is static, so it is cleared here; without this a URI picked in an earlier visit
        // to this screen would carry over into the next save.
        imgsrc="";
        et_mnumber=(EditText) findViewById(R.id.et_mnumber);
        et_remark=(EditText) findViewById(R.id.et_remark);
        et_storename=(EditText) findViewById(R.id.et_storename);
        iv=(ImageView) findViewById(R.id.img_titel);
        rb_up=(RadioButton) findViewById(R.id.rb_up);
        rb_down=(RadioButton) findViewById(R.id.rb_down);
        rb_80=(RadioButton) findViewById(R.id.radioButton_80);
        rb_58=(RadioButton) findViewById(R.id.radioButton_58);
        rb_bt=(RadioButton) findViewById(R.id.radioButton_bt);
        rb_wifi=(RadioButton) findViewById(R.id.radioButton_wifi);
        if(MainActivity.myPSettings!=null){
        	et_storename.setText(MainActivity.myPSettings.getStoreName());
        	et_remark.setText(MainActivity.myPSettings.getRemarks());
        	et_mnumber.setText(MainActivity.myPSettings.getmId());
        	// A flag of 0 checks the up button; any other value checks down, which is also what
        	// save writes back as 1.
        	if(MainActivity.myPSettings.getImgUpFlag()==0){
        		rb_up.setChecked(true);
        	}
        	else rb_down.setChecked(true);
        	// Only exactly 80 selects the 80 button; any other stored width shows as 58.
        	if(MainActivity.myPSettings.getPaperSize()==80){
        		rb_80.setChecked(true);
        	}
        	else rb_58.setChecked(true);
        	// Mode 1 means wifi; every other value shows bluetooth, matching save's 1 or 0.
        	if(MainActivity.myPSettings.getPrintMode()==1){
        		rb_wifi.setChecked(true);
        	}else rb_bt.setChecked(true);
        	if(MainActivity.myPSettings.getImgSrc()!=null&&MainActivity.myPSettings.getImgSrc().length()>0){
        		imgsrc=MainActivity.myPSettings.getImgSrc();
        		Uri selectedImage = Uri.parse(MainActivity.myPSettings.getImgSrc());
        		ContentResolver cr = this.getContentResolver();
        		// The stream is closed by try-with-resources; if reading fails, btMap stays null
        		// and the image view is cleared.
        		try (InputStream in = cr.openInputStream(selectedImage)) {
					btMap= BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
        		// The test uses height but resizeImage scales by width, so a 1000x800 logo becomes
        		// 384x307, and a 200x500 one is enlarged to 384x960.
        		if(btMap!=null&&btMap.getHeight()>384){
        			btMap=resizeImage(btMap,384,384);
            		iv.setImageBitmap(btMap);
        		}else iv.setImageBitmap(btMap);
        	}
        }else{ 
        	// With no stored settings, an empty model with empty texts is created so later reads of
        	// myPSettings and of its texts are not null.
        	MainActivity.myPSettings=new PrinterSets();
        	MainActivity.myPSettings.setStoreName("");
        	MainActivity.myPSettings.setmId("");
        	MainActivity.myPSettings.setRemarks("");
        	MainActivity.myPSettings.setImgSrc("");
        	rb_up.setChecked(true);
        }
        Button bt_exit=(Button) findViewById(R.id.bt_back);
        bt_exit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        findViewById(R.id.bt_save).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A fresh model is built so a failed save leaves MainActivity.myPSettings
				// unchanged.
				PrinterSets model=new PrinterSets();
				model.setStoreName(et_storename.getText().toString());
				model.setmId(et_mnumber.getText().toString());
				model.setRemarks(et_remark.getText().toString());
				model.setImgSrc(imgsrc);
				if(rb_up.isChecked()){
					model.setImgUpFlag(0);
				}else model.setImgUpFlag(1);
				if(rb_80.isChecked()){
					model.setPaperSize(80);
				}else model.setPaperSize(58);
				if(rb_wifi.isChecked()){
					model.setPrintMode(1);
				}else model.setPrintMode(0);
				// On failure the screen stays open, so the user can try saving again.
				if(DBManager.AddPrinterSettings(model)){
					Toast.makeText(PrinterSettings.this, R.string.str_success, 1000).show();
					MainActivity.myPSettings=model;
					finish();
				}else{
					Toast.makeText(PrinterSettings.this, R.string.str_failure, 1000).show();
				}
			}
		});		
        findViewById(R.id.bt_open).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent;
	        	intent = new Intent(Intent.ACTION_PICK,
	        			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	        	startActivityForResult(intent, REQUEST_EX);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_EX){
			if(resultCode==RESULT_OK){
				if(data!=null){
					// The URI is recorded before decoding, so it is saved even if the image cannot
					// be read.
					imgsrc=data.getData().toString();
				    Uri selectedImage = Uri.parse(data.getData().toString());						
				    ContentResolver cr = this.getContentResolver();
        			try (InputStream in = cr.openInputStream(selectedImage)) {
        				btMap= BitmapFactory.decodeStream(in);
        			} catch (IOException e) {
        				e.printStackTrace();
        				// btMap is reset so a failed read clears the view instead of showing the
        				// previous logo.
        				btMap=null;
        			}
        			if(btMap!=null&&btMap.getHeight()>384){
            			btMap=resizeImage(btMap,384,384);
                		iv.setImageBitmap(btMap);
            		}else iv.setImageBitmap(btMap);
				}
			}
		}
	}
	// Scales the bitmap to width w, keeping its aspect ratio.
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) 
{
    int width = bitmap.getWidth(); 
    int height = bitmap.getHeight(); 
    // Only w sets the factor, and it is applied to both axes; for example, 768x512 with w 384
    // gives a factor of 0.5 and a 384x256 result.
    float scaleWidth = ((float) w) / width; 
    Matrix matrix = new Matrix(); 
    matrix.postScale(scaleWidth, scaleWidth);
    // The last argument turns on filtering, which smooths the scaled pixels.
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
} 	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
