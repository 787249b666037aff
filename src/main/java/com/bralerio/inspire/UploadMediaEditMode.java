/*
 * An Android screen for editing an existing post. It loads the post's message and media from the
 * server, lets the user remove server media, add images or swap everything for one video, and then
 * sends the edit as one multipart request. Three lists hold the shared state: mDisplayList is what
 * the grid shows, mSelectedPath holds local files to upload, and mDeletedMedia holds server media
 * ids to delete. onCreate sets up the grid before GetInspirationAsync fills it; picker results in
 * onActivityResult rewrite the lists; the check button runs UploadFileToServer, which closes the
 * screen when the server answers 200.
 */
package com.bralerio.inspire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.AndroidMultiPartEntity;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadMediaEditMode extends BaseActionBarActivity{

	LinearLayout lltUploadMedia;
	Context mContext;
	ImageView imgLeft,imgRight,imgCamera,imgVideo,imgMediaItem,imgCancel;
	GridView gridMedia;
	/**
	 * Pixel width of a grid cell. initilizeGridLayout replaces the default, and the adapter also
	 * uses this value as the decode size for local bitmaps.
	 */
	int columnWidth = 50;
	GridImagesAdapter imageAdapter;
	/**
	 * Local paths sent as uploadFile parts. The list holds either image paths from the picker or a
	 * single video path, and isImage records which.
	 */
	ArrayList<String> mSelectedPath = new ArrayList<String>();
	/**
	 * Grid entries, each with keys image, inspirationMediaId and local. local is "1" for a file
	 * picked on the device, with media id "0", and "0" for media loaded from the server.
	 */
	ArrayList<HashMap<String, String>> mDisplayList = new ArrayList<HashMap<String, String>>();
	FrameLayout frmMediaItem;
	TextView txtUserName,txtCharCount,txtHeader;
	EditText edtMessage;
	RoundedImageView imgProfile;
	/**
	 * Server media ids the user removed. They are sent comma-joined in the deleteImages part.
	 */
	ArrayList<String> mDeletedMedia = new ArrayList<String>();

	/**
	 * Request codes that tell picker results apart in onActivityResult.
	 */
	public static final int REQUEST_IMAGE = 2;
	public static final int REQUEST_VIDEO = 3;
	public static final int REQUEST_CAPTURE_VIDEO = 4;

	/**
	 * PNG thumbnail written by getVideoThumbFile. It is sent as videoThumbFile when a new video is
	 * uploaded.
	 */
	File videoThumb = null;
	/**
	 * Filled from the server only for video posts. A non-empty videoThumbUrl marks that the post
	 * already has a server video, and videoMediaId is the id that gets queued for deletion.
	 */
	String videoThumbUrl = "",videoMediaId = "";
	/**
	 * Post type from the server, compared case-insensitively against image and video.
	 */
	String flag = "";
	/**
	 * Set true when the edit request returns status 200, just before this screen closes.
	 */
	public static boolean isMediaUploaded = false;
	/**
	 * Stays true until a video is picked or recorded, and goes back to true after an image pick.
	 */
	boolean isImage = true;
	String userName = "",userMessage = "";
	String userImage = "";
	/**
	 * Comes from the launching intent and is sent with both the fetch request and the edit
	 * request.
	 */
	String inspirationId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_media);
		mContext = this;
		
		lltUploadMedia = (LinearLayout)findViewById(R.id.lltUploadMedia);
		frmMediaItem = (FrameLayout)findViewById(R.id.frmMediaItem);
		imgProfile = (RoundedImageView) findViewById(R.id.imgProfile);
		gridMedia = (GridView) findViewById(R.id.gridMedia);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtCharCount = (TextView)findViewById(R.id.txtCharCount);
		edtMessage = (EditText)findViewById(R.id.edtMessage);
		imgMediaItem = (ImageView)findViewById(R.id.imgMediaItem);
		imgCancel = (ImageView) findViewById(R.id.imgCancel);
		
		Utility.applyTypeface(lltUploadMedia, GlobalApp.fontHelveticaNeueNormal);	
		
		// This screen reuses the upload layout. The right icon becomes the save action.
		txtHeader.setText("Edit Post");
		imgLeft.setImageResource(R.drawable.back_icon);
		imgRight.setImageResource(R.drawable.check_white);
		
		inspirationId = getIntent().getStringExtra("inspirationId");
		
		// Runs before the adapter is attached, so columnWidth already holds the real cell size
		// when getView decodes bitmaps.
		initilizeGridLayout();
		// The video frame stays hidden until a video post loads or a video is chosen.
		frmMediaItem.setVisibility(View.GONE);
		imageAdapter = new GridImagesAdapter();
		gridMedia.setAdapter(imageAdapter);
		
		userName = Utility.getUserNameFromPref(mContext);
		userImage = Utility.getUserImageFromPref(mContext);
		
		txtUserName.setText(userName);
		Utility.setProfileImage(mContext, imgProfile,userImage);
		// Started after the adapter is set, because the fetch fills mDisplayList and then notifies
		// that adapter.
		getInspirationDetails();
		
		edtMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows 200 minus the current length, so a 15-character message reads "185
				// characters left."
				txtCharCount.setText(200 - s.toString().length() + " characters left.");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow takes the same path as the system back key, which also finishes
				// the activity.
				onBackPressed();
			}
		});
		
		imgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is asked for at most 10 minus the items already shown, plus the earlier
				// picks it is handed back as preselected. With 3 shown images, up to 7 more can be picked.
				if(mDisplayList.size() < 10){
					Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
					// whether show camera
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
					// max select image amount

					intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 10-mDisplayList.size()+(isImage ? mSelectedPath.size() : 0));
					// select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
					// default select images (support array list)
					if (isImage && mSelectedPath != null && mSelectedPath.size() > 0) {
						intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectedPath);
					}
					startActivityForResult(intent, REQUEST_IMAGE);
				}else{
					Toast.makeText(mContext, "Maximum image limit reached.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		imgVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("Upload Video!");
				alert.setMessage("Please select one option from below");
				alert.setPositiveButton("Capture", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// EXTRA_VIDEO_QUALITY 1 asks the camera app for high quality. The result
						// arrives under REQUEST_CAPTURE_VIDEO.
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
					}
				});
				alert.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picks from the shared external video store through a chooser. The result
						// arrives under REQUEST_VIDEO.
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_VIDEO);
					}
				});
				alert.show();
			}
		});
		
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel on the video frame drops any local video pick. If the post already had a
				// server video, its id is also queued so the server deletes it.
				mSelectedPath.clear();
				frmMediaItem.setVisibility(View.GONE);
				
				if(!TextUtils.isEmpty(videoThumbUrl)){
					mDeletedMedia.add(videoMediaId);
				}
			}
		});
		
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a non-blank message or some media: a newly picked file, an image still
				// in the grid, or the post's video unless it was removed.
				if(TextUtils.isEmpty(edtMessage.getText().toString().trim()) && mSelectedPath.size() == 0 && mDisplayList.size() == 0
						&& (TextUtils.isEmpty(videoMediaId) || mDeletedMedia.contains(videoMediaId))){
					edtMessage.setError("Please upload media or enter message.");
				}else{
					// The upload task reads the current lists and the message text when it runs in
					// the background.
					new UploadFileToServer().execute();
				}
			}
		});
		
	}
	
	
	public void getInspirationDetails(){
		// Without a network the screen shows only a toast and stays empty. Nothing in this class
		// retries the fetch.
		if (Utility.isNetworkAvailable(mContext)) {
			new GetInspirationAsync().execute();
		}else{
			Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets up four columns with 1dp gaps on every side. Each column is (screen width − 5 gaps) /
	 * 4; for example, a 1080px screen at density 3 gives 3px gaps and (1080 − 15) / 4 = 266px.
	 */
	public void initilizeGridLayout(){
		Resources r = getResources();
		int no_of_columns = 4;
		int mPadding = 1;
		
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mPadding, r.getDisplayMetrics());
		columnWidth = (int) ((Utility.getScreenWidth(mContext) - ((no_of_columns + 1) * padding)) / no_of_columns);
		gridMedia.setNumColumns(no_of_columns);
		gridMedia.setColumnWidth(columnWidth);
		// NO_STRETCH keeps each column at exactly columnWidth, the same size the local bitmaps are
		// decoded to.
		gridMedia.setStretchMode(GridView.NO_STRETCH);
		gridMedia.setPadding((int) padding, (int) padding, (int) padding,(int) padding);
		gridMedia.setHorizontalSpacing((int) padding);
		gridMedia.setVerticalSpacing((int) padding);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			
			mSelectedPath.clear();
			// The list is replaced by the picker result, which starts from the earlier selection,
			// so the earlier local picks leave mDisplayList before the result is appended.
			mSelectedPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			isImage = true;
			// Walks backwards so that removing an entry does not shift indices that the loop has
			// not visited yet.
			for (int i = mDisplayList.size() - 1; i >= 0; i--) {
				if (mDisplayList.get(i).get("local").equalsIgnoreCase("1")) mDisplayList.remove(i);
			}

			// Server images that stayed in the grid keep their places, and the new picks are
			// appended after them.
			for(int i=0;i<mSelectedPath.size();i++){
				String path = mSelectedPath.get(i);
				
				if(i<=10){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("image", path);
					map.put("inspirationMediaId", "0");
					map.put("local", "1");
					mDisplayList.add(map);
				}
			}
			imageAdapter.notifyDataSetChanged();
			// After an image pick the video frame is hidden and isImage is true, so the upload
			// labels the files as images.
			frmMediaItem.setVisibility(View.GONE);
		}

		if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK ) {
			if (data == null || data.getData() == null) {
				return;
			}
			Uri uri = data.getData();
			try {
				String selectedVideoPath = getRealPathFromURI(mContext, uri);
				// A row with no path leaves the selection as it was.
				if (selectedVideoPath == null) return;
				mSelectedPath.clear();
				isImage = false;
				// The thumbnail is built from the id in the returned content Uri and is also shown
				// in the video frame.
				videoThumb = getVideoThumbFile(data);
				Log.d("VIDEO", selectedVideoPath);
				mSelectedPath.add(selectedVideoPath);
				
				// A video replaces every image in the post. Server images are queued for deletion,
				// and local picks leave both lists because mSelectedPath was already cleared.
				for (int i = 0; i < mDisplayList.size(); i++) {
					HashMap<String, String> map = mDisplayList.get(i);
					if (map.get("local").equalsIgnoreCase("0")) {//local = 1 is for locally from gallery , 0 is for server
						mDeletedMedia.add(map.get("inspirationMediaId"));
					}
				}
				mDisplayList.clear();
				imageAdapter.notifyDataSetChanged();
				frmMediaItem.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(requestCode == REQUEST_CAPTURE_VIDEO){
			// A recording returned without a Uri, or whose row has no path, counts as failed.
			Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
			String selectedVideoPath = uri != null ? getRealPathFromURI(mContext, uri) : null;
			if (selectedVideoPath != null) {
				mSelectedPath.clear();
				isImage = false;
				videoThumb = getVideoThumbFile(data);
				Log.d("VIDEO", selectedVideoPath);
				mSelectedPath.add(selectedVideoPath);
				
				// As for a picked video: server images are queued for deletion, and the grid is emptied.
				for (int i = 0; i < mDisplayList.size(); i++) {
					if (mDisplayList.get(i).get("local").equalsIgnoreCase("0")) {
						mDeletedMedia.add(mDisplayList.get(i).get("inspirationMediaId"));
					}
				}
				mDisplayList.clear();
				imageAdapter.notifyDataSetChanged();
				frmMediaItem.setVisibility(View.VISIBLE);
				
			} else if (resultCode == RESULT_CANCELED) {
			} else {
				Toast.makeText(mContext, "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Reads the MediaStore DATA column of the first row for the given Uri. The cursor is closed in
	 * finally on both the return and the exception paths.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/** Get Video Thumb File Object **/
	public File getVideoThumbFile(Intent picData) {
		// Takes the media id from the Uri, asks MediaStore for a MINI_KIND thumbnail and writes it
		// as full-quality PNG to a fixed file in the external storage root, overwriting any
		// earlier one. Any exception leads to a null return.
		File thumbFile = null;
		try {
			long origId = ContentUris.parseId(picData.getData());
			Bitmap bmpCover = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), origId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
			// UploadFileToServer.onPostExecute deletes a file of this same fixed name after each
			// upload attempt.
			String tempFileName = "tempThumb.png";
			File file = new File(file_path + "/" + tempFileName);
			FileOutputStream fOut = new FileOutputStream(file);
			bmpCover.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			thumbFile = file;
			imgMediaItem.setImageBitmap(bmpCover);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumbFile;
	}
	
	/**
	 * Supplies one grid cell per mDisplayList entry and inflates a new view on every call. Local
	 * entries are decoded from their file as a columnWidth square, and server entries are loaded
	 * by URL through Utility.setImageCenterCrop.
	 */
	class GridImagesAdapter extends BaseAdapter {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_grid_media, parent, false);
			FrameLayout layout = (FrameLayout) v.findViewById(R.id.frmMediaItem);
			ImageView imgMediaItem = (ImageView) v.findViewById(R.id.imgMediaItem);
			ImageView imgCancel = (ImageView) v.findViewById(R.id.imgCancel);
			LinearLayout.LayoutParams prms;
			// Held as final so that the cancel listener acts on this cell's entry.
			final HashMap<String, String> map = mDisplayList.get(position);
			
			if(map.get("local").equalsIgnoreCase("1")){
				Bitmap imgBmp = Utility.getBitmapFromPath(map.get("image"), columnWidth, columnWidth);
				imgMediaItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				prms = new LinearLayout.LayoutParams(columnWidth, columnWidth);
				imgMediaItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgMediaItem.setImageBitmap(imgBmp);
			}else if(map.get("local").equalsIgnoreCase("0")){
				Utility.setImageCenterCrop(mContext, imgMediaItem, map.get("image"));
			}

			imgCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Only server items need a delete request. Local items are dropped from the
						// files to upload.
						if(map.get("local").equalsIgnoreCase("0")){
							mDeletedMedia.add(map.get("inspirationMediaId"));
						}else{
							// Removes the path by value. Entries built from a pick copy their
							// paths from mSelectedPath, so the strings match.
							mSelectedPath.remove(map.get("image"));
						}
						// Removes by the position this cell was built with. notifyDataSetChanged
						// rebuilds every cell, so the remaining cells get new positions and
						// listeners.
						mDisplayList.remove(position);
						imageAdapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			return v;
		}
		
		@Override
		public int getCount() {
			return mDisplayList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mDisplayList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
	
	/**
	 * Posts userId, accessCode and inspirationId to getSingleInspiration in the background. The
	 * reply fills mDisplayList and the string fields, and onPostExecute applies them to the views
	 * on the UI thread.
	 */
	class GetInspirationAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Loading...");
			pDialog.show();
			pDialog.setCancelable(false);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();
			
			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("inspirationId", inspirationId));
			
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.getSingleInspiration, JsonParser.POST, postParams);
			try {
				Log.d("GetInspirationAsync Resp", jObj.toString());
				// Success is tested as a substring of the whole JSON text, and only then are the
				// nested objects read.
				if(jObj.toString().contains("Success")){
					isSuccess = true; 
					JSONObject Success = jObj.getJSONObject("Success");
					JSONObject j2 = Success.getJSONObject("message");
					JSONArray members = j2.getJSONArray("uploadMedia");
					userMessage = j2.getString("message");
					flag = j2.getString("flag");
					
					if(members.length() > 0){
						for (int i = 0; i < members.length(); i++) {
							JSONObject j = members.getJSONObject(i);
							
							// Each element of an image post becomes a server grid entry. For a
							// video post, the fields are overwritten on each pass, so the last
							// element's thumbnail and id remain.
							if(flag.equalsIgnoreCase("image")){
								HashMap<String, String> map2 = new HashMap<String, String>();
								String image = j.getString("image");
								String mediaId = j.getString("inspirationMediaId");
								map2.put("image", image);
								map2.put("inspirationMediaId", mediaId);
								map2.put("local", "0");
								mDisplayList.add(map2);
							}
							
							if(flag.equalsIgnoreCase("video")){
								
								String videoPath = j.getString("video");
								videoThumbUrl = j.getString("thumbnail");
								videoMediaId = j.getString("inspirationMediaId");
							}
						}
					}
				}else{
					isSuccess = false; 
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			// Runs even on failure. In that case userMessage may still hold its initial empty
			// value, and flag may match neither type.
			edtMessage.setText(userMessage);
			if(flag.equalsIgnoreCase("image")){
				frmMediaItem.setVisibility(View.GONE);
				imageAdapter.notifyDataSetChanged();
			}
			
			if(flag.equalsIgnoreCase("video")){
				frmMediaItem.setVisibility(View.VISIBLE);
				// For a video post the frame shows the server thumbnail, and mSelectedPath stays
				// empty until a new pick.
				Utility.setImageCenterCrop(mContext, imgMediaItem, videoThumbUrl);
			}
		}
	}
	
	
	/**
	 * Builds a multipart POST to editInspiration with the ids, the message, the deletions and any
	 * local files. Progress is reported through the dialog, and a 200 status closes the screen.
	 */
	class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		
		ProgressDialog pDialog = new ProgressDialog(mContext);
		/**
		 * Set once all parts are added. The transfer callback divides by it, so 500 bytes sent of
		 * 2000 shows "Uploading... 25%".
		 */
		long totalSize = 0;
		boolean isSuccess = false;
		
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Uploading...");
			pDialog.show();
			pDialog.setCancelable(false);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pDialog.setMessage("Uploading... " + progress[0] + "%");
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		private String uploadFile() {
			String responseString = null;
			String deletedMedia = "";
			
			// Joins the queued ids with commas, for example 12 and 15 become "12,15".
			for(int i=0;i<mDeletedMedia.size();i++){
				
				if(i == 0){
					deletedMedia = mDeletedMedia.get(i);
				}else{
					deletedMedia = deletedMedia + "," + mDeletedMedia.get(i);
				}
			}
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(WebUrl.editInspiration);
			
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				entity.addPart("userId", new StringBody(Utility.getUserId(mContext)));
				entity.addPart("inspirationId", new StringBody(inspirationId));
				entity.addPart("accessCode", new StringBody(Utility.getAccesCodeFromPref(mContext)));
				// The message is trimmed, and its line breaks become spaces.
				entity.addPart("message", new StringBody(edtMessage.getText().toString().trim().replace("\n", " ")));
				entity.addPart("deleteImages", new StringBody(deletedMedia));
				System.out.println("DELETE_IMAGES--> "+ deletedMedia);
				
				if(mSelectedPath.size() > 0){
					
					// Files are sent as uploadFile0, uploadFile1 and so on. The flag part is added
					// inside the loop, once for each file; a video path list has one entry, so the
					// thumbnail parts are sent once.
					for(int i=0;i< mSelectedPath.size();i++){
						File sourceFile = new File(mSelectedPath.get(i));
						System.out.println("uploadFile"+i+" -> "+mSelectedPath.get(i));
						entity.addPart("uploadFile"+i, new FileBody(sourceFile));
						if(isImage){
							entity.addPart("flag", new StringBody("image"));
						}else{
							entity.addPart("flag", new StringBody("video"));
							entity.addPart("videoThumb", new StringBody("1"));
							entity.addPart("videoThumbFile", new FileBody(videoThumb));
						}
					}
				}else if(mDisplayList.size() > 0){
					entity.addPart("flag", new StringBody("image"));
				}else{
					// No files and no images. If the post has no video or its server video was
					// removed, the post becomes text only. Otherwise it stays a video post.
					if(TextUtils.isEmpty(videoMediaId) || mDeletedMedia.contains(videoMediaId)){
						entity.addPart("flag", new StringBody("text"));
					}else{
						entity.addPart("flag", new StringBody("video"));
					}
				}
				// Read only after every part is added, so the progress percentage covers the whole
				// body.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				// Only status 200 counts as success, and the response body is read only in that
				// case.
				if (statusCode == 200) {
					isSuccess = true;
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					isSuccess = false;
					responseString = "Error occurred! Http Status Code: " + statusCode;
				}

			} catch (Exception e) {
				// An exception becomes the returned text. isSuccess stays false, so the screen
				// stays open.
				responseString = e.toString();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				
				Log.d("Upload Response", result);
				
				// The temporary thumbnail is removed after every attempt, whether or not it
				// succeeded.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "tempThumb.png");
				file.delete();
				
				// On failure the result is only logged and the user can try again. On success the
				// shared flag is set before the screen closes.
				if (isSuccess) {
					isMediaUploaded = true;
					onBackPressed();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// finish follows the default back handling, so this screen is closed when the user leaves
		// it by back.
		super.onBackPressed();
		finish();
	}

}
