/*
 * Imports one GPX or FIT file whose Uri comes in the launching Intent, through a one-screen
 * wizard. ImportDataTask resolves the file's display name in the background. After the user taps
 * OK, getDataStringTask reads the file as text, and the extension then picks one of two paths. GPX
 * goes to a converter thread that stores a route; FIT goes to a thread that copies the bytes and
 * stores a ride through FitService. Background work writes mCurrentPage, mfileName and mResultCode
 * and then posts to mHandler, which redraws on the main thread. Leaving the success page passes
 * RESULT_FIRST_USER back when something was stored.
 */
package com.belleria.connect;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.datamanager.gpxconverter.GPXFileRunnable;
import com.belleria.connect.datamanager.gpxconverter.GPXListener;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXOutputData;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.route.MyPregressFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ImportActivity extends AppCompatActivity implements View.OnClickListener{
	public static final String TAG = ImportActivity.class.getSimpleName();

	public static final int IMPORT_ROUTE = 1;
	public static final int IMPORT_WORKOUT = 4;
	public static final int IMPORT_WORKOUT_HRM = 3;
	public static final int IMPORT_WORKOUT_POWER = 2;
	
	private static final int PAGE_IMPORT = 1;
	private static final int PAGE_PROGRESS = 2;
	private static final int PAGE_ERROR = 3;
	private static final int PAGE_CHOOSETYPE = 4;
	private static final int PAGE_SUCCESS = 5;
	
	/**
	 * Starts at PAGE_IMPORT, moves to PAGE_PROGRESS on OK and then to PAGE_SUCCESS or PAGE_ERROR;
	 * every change is drawn by posting to mHandler.
	 */
	private int mCurrentPage = PAGE_IMPORT;
	/**
	 * Stays 0, which equals RESULT_CANCELED, until a GPX route or FIT record is stored;
	 * onBackPressed hands it to the caller only when it differs from that.
	 */
	private int mResultCode;
	
	private String mfileName;
	private Uri muriData;
	private TextView mtvText;
	private FrameLayout mlayoutRadioType;
	private RadioGroup mradioType; 
	private Button mbtnOK;
	private Button mbtnCancel;
		
	public enum FileType{
		GPX,
		XPR,
		XPW,
		FIT
	}
	
	/**
	 * Created with the activity on the main thread, so drawing happens there. What PAGE_IMPORT
	 * means redraw whatever mCurrentPage says. What PAGE_PROGRESS means a conversion finished: it
	 * switches to PAGE_SUCCESS, then draws.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==PAGE_IMPORT){
				setLayout(mCurrentPage);
			}else if(msg.what==PAGE_PROGRESS){
				mCurrentPage = PAGE_SUCCESS;
				setLayout(mCurrentPage);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_import);
		findContentView();
		setViewListener();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninit();
	}
	
	private void findContentView(){
		mtvText =(TextView)findViewById(R.id.tvText);
		mlayoutRadioType =(FrameLayout)findViewById(R.id.layoutRadioType);
		mradioType =(RadioGroup)findViewById(R.id.radioType);
		mbtnOK =(Button)findViewById(R.id.btnOK);
		mbtnCancel =(Button)findViewById(R.id.btnCancel);
	}


	private void setViewListener(){
		mbtnOK.setOnClickListener(this);	
		mbtnCancel.setOnClickListener(this);	
	}
	
	@Override
	public void setTitle(int titleId) {
		TextView tvToolbarTitle = (TextView)findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(titleId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView tvToolbarTitle = (TextView)findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(title);
	}
	
	private void init(){
		String action = getIntent().getAction();
		Log.d(TAG, "action - " + action);
		
		if(action != null) {
			if(action.equals(Intent.ACTION_VIEW)) {
				Bundle bundle = getIntent().getExtras();
				// A VIEW intent without the import_uri extra is re-sent to MainActivity with that
				// extra set, and this activity closes. The return skips the Uri handling below, so
				// only an intent already carrying the extra continues here.
				if(bundle == null || !bundle.containsKey("import_uri")) {
					Intent intent = getIntent();
					intent.putExtra("import_uri", true);
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					finish();
					
					return;
				}
			}
		}
		Uri uri = getIntent().getData();
		if(null != uri) {
			mCurrentPage = PAGE_IMPORT;
			// The first page is drawn at once with mfileName still null, and drawn again with the
			// name when ImportDataTask finishes.
			mHandler.sendEmptyMessage(PAGE_IMPORT);
			muriData = uri;	
			
			new ImportDataTask().execute();
		} else {
			finish();
		}
	}
	
	private void uninit(){
	}

	
	//########## Event
	@Override
	public void onBackPressed() {
		// Back does nothing while a file is being read or converted; from the success page it
		// first hands a non-default mResultCode to the caller.
		if(mCurrentPage == PAGE_PROGRESS){
			return;
		}else if(mCurrentPage == PAGE_SUCCESS && mResultCode != RESULT_CANCELED) {
			setResult(mResultCode);
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			if(item.getItemId() == android.R.id.home){
				onBackPressed();
			}
		return super.onOptionsItemSelected(item);
	}
	
	
	public void showProgress(boolean bshow){
		FragmentManager manager =getFragmentManager();
		Fragment fragment = manager.findFragmentByTag(MyPregressFragment.TAG);
		
		// Looking the fragment up by tag means repeated calls neither add a second progress view
		// nor try to remove a missing one.
		if(fragment == null) {
			if(bshow){
				fragment = new MyPregressFragment();
				FragmentTransaction transcation =manager.beginTransaction();
				transcation.add(R.id.layoutContainer, fragment,MyPregressFragment.TAG);
				transcation.commit();
			}
		} else {
			if(!bshow) {
				FragmentTransaction transcation =manager.beginTransaction();
				transcation.remove(fragment);
				// commitAllowingStateLoss lets the removal go through even after the activity
				// state has been saved, where a plain commit would throw.
				transcation.commitAllowingStateLoss();
			}
		}
	}
	
	///#################class
	private class ImportDataTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// importData sets mfileName and may set PAGE_ERROR off the main thread; the redraw
			// posted in onPostExecute then shows the result.
			importData(muriData);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mHandler.sendEmptyMessage(PAGE_IMPORT);
		}
	}
	
	private class getDataStringTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Yields the whole file as text, or null when the stream can't be opened or reading
			// fails; onPostExecute turns null into PAGE_ERROR.
			return getDataString(muriData);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null) {
				// The extension picks the path. For example, "ride.FIT" goes to the byte copy and
				// "track.gpx" to the converter, while xpr, xpw or an unknown extension end on the
				// error page.
				FileType fileType = getFileType(mfileName);	
				if(fileType == null) {
					mCurrentPage = PAGE_ERROR;
				} else {
					if(fileType == FileType.GPX) {
						parserGPXData(result);
					} else if(fileType == FileType.FIT) {
						parserFITData();
					} else {
						mCurrentPage = PAGE_ERROR;
					}
				}
				
			} else {
				mCurrentPage = PAGE_ERROR;
			}
			
			// This redraws the current page. For GPX and FIT the page stays PAGE_PROGRESS until
			// the conversion reports.
			mHandler.sendEmptyMessage(PAGE_IMPORT);
		}
	}
	
	
	/**
	 * Draws only from its argument. PAGE_PROGRESS alone shows the progress fragment and hides OK,
	 * PAGE_CHOOSETYPE alone shows the type chooser, and PAGE_IMPORT alone offers Cancel.
	 */
	private void setLayout(int currentPage){
		Log.d(TAG, "setLayout-" + currentPage);
		if(currentPage == PAGE_IMPORT){
			showProgress(false);
			Log.d(TAG, " mtvText setText:"+mfileName);
			mtvText.setText(mfileName);
			mlayoutRadioType.setVisibility(View.GONE);
			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.VISIBLE);
		} else if(currentPage == PAGE_PROGRESS){
			showProgress(true);
			mtvText.setText(R.string.data_importing);
			mlayoutRadioType.setVisibility(View.GONE);
			mbtnOK.setVisibility(View.INVISIBLE);
			mbtnCancel.setVisibility(View.INVISIBLE);
		} else if(currentPage == PAGE_ERROR){
			showProgress(false);
			mtvText.setText(R.string.incompatible_file);
			mlayoutRadioType.setVisibility(View.GONE);
			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.GONE);
		} else if(currentPage == PAGE_CHOOSETYPE) {
			showProgress(false);
			mtvText.setText("");
			mlayoutRadioType.setVisibility(View.VISIBLE);
			mradioType.check(R.id.radioPower);
			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.GONE);
		} else if(currentPage == PAGE_SUCCESS) {
			showProgress(false);

			String strSuc = getString(R.string.msg_import_success);
			String strDel = getString(R.string.msg_import_success_delete);
			
			String str = strSuc + "\n" + strDel;
			mtvText.setText(str);
			mlayoutRadioType.setVisibility(View.GONE);
			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.GONE);
		}
	}
	
	//########## event
	@Override
	public void onClick(View v) {
		if(v == mbtnOK){
			if(mCurrentPage == PAGE_IMPORT){
				// Set before the read starts, so the redraw shows progress and Back is ignored
				// until the import ends.
				mCurrentPage = PAGE_PROGRESS;
				mHandler.sendEmptyMessage(PAGE_IMPORT);
				new getDataStringTask().execute();
				
			} else if(mCurrentPage == PAGE_ERROR) {
				finish();
			} else if(mCurrentPage == PAGE_CHOOSETYPE) {
				mradioType.getCheckedRadioButtonId();
			} else if(mCurrentPage == PAGE_SUCCESS) {
				// Goes through onBackPressed so the stored result code is set before the activity
				// closes.
				onBackPressed();
			}
		}
		
		if(v == mbtnCancel){
			if(mCurrentPage == PAGE_IMPORT){
				finish();
			}
		}
		
	}
	//######api
	public static FileType getFileType(String fileName) {
		FileType fT = null;
		
		// Takes the text after the last dot, e.g. "ride.tar.GPX" gives "GPX". With no dot,
		// lastIndexOf is -1 and the whole name is compared. A null name throws
		// NullPointerException.
		String extension = fileName.substring(fileName.lastIndexOf(".")+1);
	   	if(extension.equalsIgnoreCase("gpx")){
    		fT = FileType.GPX;
    	}else if(extension.equalsIgnoreCase("xpr")){
    		fT = FileType.XPR;
    	}else if(extension.equalsIgnoreCase("xpw")){
    		fT = FileType.XPW;
    	}else if(extension.equalsIgnoreCase("fit")){
    		fT = FileType.FIT;
    	}
	   	
	   	return fT;
	}
	
	
	//#######function
	private void importData(Uri uri){
		
		Log.d(TAG, "importData Uri - " + uri.toString());

		String fileName = null;
		
		String scheme = uri.getScheme();
		Log.d(TAG, "importData scheme - " + scheme);
		
		// Only content Uris are queried for DISPLAY_NAME; a failed query, an empty cursor or a
		// missing column leave fileName null for the fallback below.
		if(ContentResolver.SCHEME_CONTENT.equals(scheme)){
			ContentResolver resolver = this.getContentResolver();
			Cursor c = null;
			try {
				c = resolver.query(uri, null, null, null, null);
				if(c!=null&&c.moveToFirst()){
					int index = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
					Log.d(TAG, " ColumnIndex DISPLAY_NAME = " + index);
					if(index!= -1){
						String recvTitle = c.getString(index);// DISPLAY_NAME;
						fileName = recvTitle;
					}
				}else{
					Log.d(TAG, " c = null");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, e.toString());
			} finally {
				if(c != null) {
					c.close();
				}
			}
		}
		
		if(fileName == null){
			// Fallback for non-content Uris or unnamed content, e.g. a path ending in
			// /rides/ride.gpx gives "ride.gpx".
			fileName = uri.getLastPathSegment();
			Log.d(TAG, "fileName  getLastPathSegment - " + fileName);
		}
		
		if(fileName != null){
			Log.d(TAG, "fileName - " + fileName);
			Log.d(TAG, " set mfileName:" + fileName);
			mfileName = fileName;

			FileType T =getFileType(mfileName);
			// Only an unknown extension sets PAGE_ERROR here; xpr and xpw pass this check and are
			// rejected after OK.
			if(T == null){
				mCurrentPage = PAGE_ERROR;
			}
		}else{
			Log.d(TAG, "fileName == null");
		}
		
	}
	
	private String getDataString(Uri uri){
		
		String fileData = null;
		
		uri.getScheme();
		
		try {
			ContentResolver resolver = this.getContentResolver();
			InputStream is= resolver.openInputStream(uri);
			if(is == null){
				Log.d(TAG, " is == null");
				return fileData;
			}
			StringBuffer  sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String lineTxt=null; 
			if(is!=null){
	            // Each line gets "\n" appended, so CRLF endings become LF and non-empty text
	            // always ends with a newline.
	            while((lineTxt = reader.readLine())!=null)
	            	sb.append(lineTxt+"\n");
	        }
			is.close();
			fileData = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		}
		
		if(fileData == null){
			Log.d(TAG, "fileData == null");
		}
		
		return fileData;
	}
	
	private void parserGPXData(String gpxData){
		
		GPXInputData inputData = new GPXInputData();
		inputData.gpxStr = gpxData;
		// Converted GPX output goes under the app's external files directory, in
		// FOLDER_RouteDownload/gpx.
		String filePath = new File(getExternalFilesDir(null), 
                Constant.FOLDER_RouteDownload + File.separator + "gpx").getAbsolutePath();
		inputData.outputFolderPath = filePath;
		
		GPXFileRunnable runnable = new GPXFileRunnable(inputData);
		
		// Each callback only sets fields and posts to mHandler, leaving drawing to the main
		// thread. All three failures show PAGE_ERROR, while success moves through the
		// PAGE_PROGRESS message to PAGE_SUCCESS.
		runnable.setListener(new GPXListener(){
			
			public void success(GPXOutputData data){
				Log.v("Chk", "success");
				if(saveRoute(data)!= null) {
					mResultCode = RESULT_FIRST_USER;
				}
					
				mHandler.sendEmptyMessage(PAGE_PROGRESS);
				
			}
			
			public void writeFileFail(GPXInputData data){
				Log.v("Chk", "writeFileFail");
				mCurrentPage = PAGE_ERROR;
				mHandler.sendEmptyMessage(PAGE_IMPORT);
			}
			public void outofLimit(GPXInputData data){
				Log.v("Chk", "outofLimit");
				mCurrentPage = PAGE_ERROR;
				mHandler.sendEmptyMessage(PAGE_IMPORT);
			}
			public  void parserFail(GPXInputData data){
				Log.v("Chk", "parserFail");
				mCurrentPage = PAGE_ERROR;
				mHandler.sendEmptyMessage(PAGE_IMPORT);
			}
		});
		
		Thread threadService = new Thread(runnable);
		threadService.start();
	}
	
	/**
	 * A FIT file becomes a record: its bytes are copied into FitService's import folder (the text
	 * read for GPX can't carry them), FitService stores the ride and the record list is told.
	 */
	private void parserFITData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getName() drops any directory part of the display name, e.g. "a/ride.fit"
				// becomes "ride.fit", so the copy lands directly in the import directory.
				File fitFile = new File(FitService.getImportDirectory(ImportActivity.this), new File(mfileName).getName());
				boolean stored = false;
				try {
					InputStream is = getContentResolver().openInputStream(muriData);
					OutputStream os = new FileOutputStream(fitFile);
					// Copies in 4096-byte chunks until read returns -1, writing only the len bytes
					// each read filled.
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					stored = FitService.saveFitRecord(ImportActivity.this, fitFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(stored) {
					mResultCode = RESULT_FIRST_USER;
					sendBroadcast(new Intent(FitService.BROADCAST_ACTION));
					mHandler.sendEmptyMessage(PAGE_PROGRESS);
				} else {
					// A failed copy or a rejected record deletes the copied file, so it does not
					// stay in the import directory.
					fitFile.delete();
					mCurrentPage = PAGE_ERROR;
					mHandler.sendEmptyMessage(PAGE_IMPORT);
				}
			}
		}).start();
	}

	private MyRoute saveRoute(GPXOutputData gpxData){
    	MyRoute route = new MyRoute();
    	route.setId(gpxData.ID);
    	route.setType("EXT");
		// A route with the same ID and type "EXT" is returned without inserting, so importing the
		// same GPX twice keeps one row and still counts as success.
		if(DataBaseUtils.isRouteExist(this, route.getId(), route.getType())){
			return route;
		}else{
			route.setName(gpxData.name);
			route.setDistance(gpxData.distance);
			route.setAscent(gpxData.ascent);
			route.setDescent(gpxData.descent);
			route.setDifficulty(gpxData.difficulty);
			route.setFilePath(gpxData.filePath);
			
			    long	ctime = 0;
				try{
					// the creation time follows the '_' in the ID
					String[] arrValue = gpxData.ID.split("_");
					ctime =Long.parseLong( arrValue[1] );
				}catch(Exception e){
					e.printStackTrace();
				}
				
				route.setDatetimeCreate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss" ,ctime));
				route.setDatetimeUpdate(route.getDatetimeCreate());
			
			DataBaseUtils.insertRoute(this, route);
		}
		
		return route;
	}
	
}
