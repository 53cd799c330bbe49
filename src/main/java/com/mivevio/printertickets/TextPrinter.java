/*
 * Loads text into an edit box and passes it, with a trailing newline, to
 * MainActivity.pl.printText. Typed text, clipboard text, or text from a picked .txt or .doc file
 * can be sent. The file button starts a picker with request code 500, and onActivityResult picks a
 * reader by the file name's extension and fills editText1, which the print button then sends.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.util.EncodingUtils;
import org.textmining.text.extraction.WordExtractor;

public class TextPrinter extends Activity {
	private Button bt_printer;

	private Button bt_printerc;

	/**
	 * Used only by the clipboard button; it is set in onCreate before that listener can run.
	 */
	ClipboardManager clipboardManager;
	private EditText editText1;

	private Button bt_printerfile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textprinter);
		editText1 =(EditText)findViewById(R.id.editText1);
		bt_printer = (Button) findViewById(R.id.bt_printer);
		bt_printer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// A newline is always appended, so an empty box still sends a lone "\n".
				MainActivity.pl.printText(editText1.getText().toString()+"\n");
			}
			
		});
		
		clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		bt_printerc = (Button) findViewById(R.id.bt_printerc);
		bt_printerc.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// An empty clipboard prints nothing, and no message is shown.
				if(clipboardManager.hasText()){
					String str = clipboardManager.getText().toString();
					MainActivity.pl.printText(str+"\n");
				}
			}
			
		});
		
		bt_printerfile = (Button) findViewById(R.id.bt_printerfile);
		bt_printerfile.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				 Intent intent = 
			              new Intent(Intent.ACTION_GET_CONTENT);
			        // Requests any openable octet-stream content; the extension checks in
			        // onActivityResult decide what is accepted.
			        intent.setType("application/octet-stream");
			        intent.addCategory(Intent.CATEGORY_OPENABLE);

			        try {
			            // Request code 500 must match the check in onActivityResult, or the result
			            // is ignored.
			            startActivityForResult(
			                    Intent.createChooser(intent, TextPrinter.this.getResources().getText(R.string.tip9)),500);
			        } catch (ActivityNotFoundException ex) {
			            // Raised when no installed app can handle the chooser request.
			            Toast.makeText(TextPrinter.this, R.string.tip10,
			                    Toast.LENGTH_SHORT).show();
			        }				
				
				
			}
			
		});
		

	}
	
	
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	      // Activity.RESULT_OK is an int = -1
	    if (resultCode==RESULT_OK) {
	      // Cancelled picks and other request codes fall through with no effect.
	      if(requestCode==500 ){
	        Uri uri=data.getData();
	        String path = uri.toString();
	        // A file address becomes an absolute path, whose end carries the extension.
	        if(path.toLowerCase().startsWith("file://")){
	         //Selected file/directory path is below
	            path = (new File(URI.create(path))).getAbsolutePath();
	        }else if(path.toLowerCase().startsWith("content://")){
	            // A picker's content address names no file: the name it shows tells the type.
	            Cursor c = getContentResolver().query(uri,
	                    new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
	            // With no cursor or no row, path stays the full content URI string and usually
	            // fails the extension checks.
	            if(c!=null){
	                if(c.moveToFirst()) path = c.getString(0);
	                c.close();
	            }
	        }

	  // Extension checks are case-sensitive, so only all-lowercase or all-uppercase ".txt" and
	  // ".doc" match. Any other path, including ".Txt", shows tip11. The file itself is read through
	  // the content resolver, which opens file and content addresses alike.
	  if(!(path.endsWith(".txt")|path.endsWith(".TXT"))){
		    if(path.endsWith(".DOC")|path.endsWith(".doc")){
		    	// The stream closes on both success and failure; any extraction error shows
		    	// str_failure and leaves editText1 unchanged.
		    	try(InputStream in = getContentResolver().openInputStream(uri)){
		    		WordExtractor extractor = new WordExtractor(); 
		    		String str = extractor.extractText(in); 
		    		editText1.setText(str);
		    	}catch(Exception e){
		    		Toast.makeText(TextPrinter.this, R.string.str_failure, 1000).show();
		    	}
		    } 
		    else
		    	Toast.makeText(TextPrinter.this, R.string.tip11,
                        1000).show();
	    }else{
	    	 try {
	    		 	 InputStream fin = getContentResolver().openInputStream(uri);
	    		 	 // The buffer is sized from available() and filled by one read call.
	    		 	 int length = fin.available();    
	    		
	                 byte [] buffer = new byte[length];    
	                 fin.read(buffer);       
	                    
	                 // The bytes are decoded as GBK, a Chinese character set, whatever the file's
	                 // real encoding.
	                 String res = EncodingUtils.getString(buffer, "GBK");  
	                 fin.close();
	                 editText1.setText(res);

	         }  
	         catch(Exception e){  
	             // Any failure in reading or decoding leaves editText1 unchanged.
	             e.printStackTrace();  
	             Toast.makeText(TextPrinter.this, R.string.str_failure, 1000).show();
	         }
		    
	    }
	
	        }
	      }
	    }	
	
	
	
}
