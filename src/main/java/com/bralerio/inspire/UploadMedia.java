/*
 * Builds a post of text plus either several images or one video and sends it to the server as a
 * multipart POST. The image picker, the gallery and the camera all return through
 * onActivityResult, which fills mSelectedPath, sets isImage and, for a video, writes a thumbnail
 * file. The grid shows mSelectedImagesPath, which after an image pick is the same list.
 * UploadFileToServer reads these fields on a background thread and, on HTTP 200, sets the static
 * isMediaUploaded and closes the screen.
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
import com.bralerio.webservice.WebUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadMedia extends BaseActionBarActivity{

    EditText edtMessage;
    TextView txtCharCount, txtHeader,txtUserName;
    RoundedImageView imgProfile;
    LinearLayout lltUploadMedia;
    ImageView imgMediaItem, imgLeft, imgRight, imgCamera, imgVideo, imgCancel;
    FrameLayout frmMediaItem;
    GridView gridMedia;
    GridImagesAdapter imageAdapter ;
    /**
     * Placeholder until initilizeGridLayout replaces it. The adapter uses it both as the cell size
     * and as the target size when decoding each image.
     */
    int columnWidth = 50;

    /**
     * Public and static, so it outlives this screen. It is set to true only after a successful
     * upload, and nothing here sets it back to false.
     */
    public static boolean isMediaUploaded = false;
    /**
     * mSelectedPath is what the upload sends and mSelectedImagesPath is what the grid shows. After
     * an image pick both names point to one list; after a video pick they are separate.
     */
    ArrayList<String> mSelectedPath = new ArrayList<String>();
    ArrayList<String> mSelectedImagesPath = new ArrayList<String>();

    /**
     * Request codes that onActivityResult uses to tell the picker, gallery and camera results
     * apart.
     */
    public final static int REQUEST_IMAGE = 2;
    public final static int REQUEST_VIDEO = 3;
    public final static int REQUEST_CAPTURE_VIDEO = 4;
    /**
     * Thumbnail PNG of the picked or recorded video, or null when none could be made. It is sent
     * only with a video upload.
     */
    File videoThumb = null;

    Context mContext;
    /**
     * Decides which flag the upload sends. It follows what the picker or camera last returned.
     */
    boolean isImage = true;
    String userName = "", userImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_media);

        mContext = this;
        lltUploadMedia = (LinearLayout)findViewById(R.id.lltUploadMedia);
        frmMediaItem = (FrameLayout)findViewById(R.id.frmMediaItem);
        imgProfile = (RoundedImageView)findViewById(R.id.imgProfile);
        gridMedia = (GridView)findViewById(R.id.gridMedia);
        imgLeft = (ImageView)findViewById(R.id.imgLeft);
        imgRight = (ImageView)findViewById(R.id.imgRight);
        imgCamera = (ImageView)findViewById(R.id.imgCamera);
        imgVideo = (ImageView)findViewById(R.id.imgVideo);
        txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtUserName = (TextView)findViewById(R.id.txtUserName);
        txtCharCount = (TextView)findViewById(R.id.txtCharCount);
        edtMessage = (EditText)findViewById(R.id.edtMessage);
        imgMediaItem = (ImageView)findViewById(R.id.imgMediaItem);
        imgCancel = (ImageView)findViewById(R.id.imgCancel);

        Utility.applyTypeface(lltUploadMedia, GlobalApp.fontHelveticaNeueNormal);

        txtHeader.setText("Post to Bralerio");
        imgLeft.setImageResource(R.drawable.back_icon);
        imgRight.setImageResource(R.drawable.check_white);

        initilizeGridLayout();
        // The video preview frame starts hidden; only a video pick shows it.
        frmMediaItem.setVisibility(View.GONE);

        imageAdapter = new GridImagesAdapter();
        gridMedia.setAdapter(imageAdapter);

        userName = Utility.getUserNameFromPref(mContext);
        userImage = Utility.getUserImageFromPref(mContext);

        txtUserName.setText(userName);
        Utility.setProfileImage(mContext, imgProfile, userImage);

        edtMessage.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the label changes: the count is 200 minus the current length, so 180
                // characters give "20 characters left.".
                txtCharCount.setText((200 - s.toString().length()) + " characters left.");
            }

            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                // whether to display the camera
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // maximum number of images can be selected
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 10);
                // single choice or multiple choice
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);

                // Default select images (support array list)
                if (isImage && mSelectedPath != null && mSelectedPath.size() > 0) {
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectedPath);
                }

                // The picker is preselected with the current images only when isImage holds and
                // the list is non-empty. After a video pick it opens with nothing selected, since
                // mSelectedPath then holds a video path.
                startActivityForResult(intent, REQUEST_IMAGE);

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
                        Intent captureIntent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );
                        // An EXTRA_VIDEO_QUALITY of 1 asks the camera app for high quality.
                        captureIntent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(captureIntent, REQUEST_CAPTURE_VIDEO);
                    }
                });

                alert.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        // The chooser lets the user pick which app answers the gallery request;
                        // its result still arrives under REQUEST_VIDEO.
                        startActivityForResult(Intent.createChooser(videoIntent, "Select Video"), REQUEST_VIDEO);

                    }
                });

                alert.show();
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the lists are shared, these two calls clear the same list. isImage and
                // videoThumb are left as they were, which the upload ignores because an empty
                // mSelectedPath sends the text flag.
                mSelectedPath.clear();
                mSelectedImagesPath.clear();
                imageAdapter.notifyDataSetChanged();
                frmMediaItem.setVisibility(View.GONE);
            }
        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A post needs text or media. The message is trimmed, so whitespace alone counts
                // as empty, and the error shows only when no media is selected either.
                if(TextUtils.isEmpty(edtMessage.getText().toString().trim()) && mSelectedPath.size() == 0){
                    edtMessage.setError("Please upload media or enter message.");
                }
                else{
                    // A fresh task is created for each tap, since an AsyncTask instance can be
                    // executed only once.
                    new UploadFileToServer().execute();
                }

            }
        });


    }

    public void initilizeGridLayout(){
        Resources r = getResources();
        int no_of_columns = 4;
        int mPadding = 1;
        // Converts 1 dp to pixels for the padding and the spacing between cells.
        float padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mPadding, r.getDisplayMetrics());
        float screenWidth = Utility.getScreenWidth(mContext);

        // Shares the width left after five gaps (three between the four columns plus one at each
        // edge) among four columns. At 1080 px wide and density 3, padding is 3 px, so (1080 - 15)
        // / 4 = 266.25, which the cast turns into 266.
        columnWidth = (int)((screenWidth - ((no_of_columns + 1) * padding)) / no_of_columns);

        gridMedia.setNumColumns(no_of_columns);
        gridMedia.setColumnWidth(columnWidth);
        // Stretching lets the grid give the pixels lost to the cast back to the columns.
        gridMedia.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridMedia.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        gridMedia.setHorizontalSpacing((int) padding);
        gridMedia.setVerticalSpacing((int) padding);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {

            mSelectedPath.clear();
            // The picker's result list becomes the selection outright, replacing any earlier
            // images or video path.
            mSelectedPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            isImage = true;
            // the grid and the upload share one list
            mSelectedImagesPath = mSelectedPath;

            StringBuilder sb = new StringBuilder();
            for (String p : mSelectedPath) {
                sb.append(p);
            }

            // Images show in the grid, so the single-video preview frame is hidden.
            imageAdapter.notifyDataSetChanged();
            frmMediaItem.setVisibility(View.GONE);
        }

        if(requestCode == REQUEST_VIDEO && resultCode == RESULT_OK){
            if(data != null && data.getData() != null) {
                Uri uri = data.getData();

                try {
                    // Any exception from the lookup is printed below and leaves the selection
                    // unchanged.
                    String selectedVideoPath = getRealPathFromURI(mContext, uri);
                    // A row with no path leaves the selection as it was.
                    if (selectedVideoPath == null) return;
                    // A video replaces any earlier selection, so a post holds either images or one
                    // video, never both; a new list, since the grid may share the old one.
                    mSelectedPath = new ArrayList<String>();
                    isImage = false;
                    mSelectedImagesPath.clear();
                    // Also sets the preview image; the value is null if the thumbnail could not be
                    // built.
                    videoThumb = getVideoThumbFile(data);
                    Log.d("VIDEO",selectedVideoPath);
                    mSelectedPath.add(selectedVideoPath);

                    imageAdapter.notifyDataSetChanged();
                    // The grid is now empty, so the preview frame shows the video's thumbnail
                    // instead.
                    frmMediaItem.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Checked for every result code, so that a cancel and a failure can be told apart below.
        if(requestCode == REQUEST_CAPTURE_VIDEO) {
            // A recording returned without a Uri, or whose row has no path, counts as failed.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            String selectedVideoPath = uri != null ? getRealPathFromURI(mContext, uri) : null;
            if(selectedVideoPath != null){
                mSelectedPath = new ArrayList<String>();
                isImage = false;
                mSelectedImagesPath.clear();
                // data is non-null here, since a path is only found when the result held a Uri.
                videoThumb = getVideoThumbFile(data);
                Log.d("VIDEO",selectedVideoPath);
                mSelectedPath.add(selectedVideoPath);

                imageAdapter.notifyDataSetChanged();
                frmMediaItem.setVisibility(View.VISIBLE);
            } else if(resultCode == RESULT_CANCELED){

            } else {
                // Reached for a failed result, or for an OK result whose Uri or path was missing.
                Toast.makeText(mContext, "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Reads the MediaStore data column for the Uri's row and returns the first row's value.
     * Images.Media.DATA is the MediaColumns data column shared by images and video, which lets
     * this serve video Uris too. The cursor is closed in finally even when the lookup throws.
     */
    public String getRealPathFromURI (Context  context,Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the MINI_KIND thumbnail for the video whose id is the last segment of the result Uri,
     * writes it as a PNG to one fixed file in external storage, and shows it in the preview. Each
     * call overwrites that file. Any failure is printed and null is returned, with the preview
     * left as it was.
     */
    public File getVideoThumbFile(Intent data){
        File file = null;
        try{
            Bitmap bmpCover = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                    ContentUris.parseId(data.getData()),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tempThumb.png";
            File outFile = new File(file_path);
            FileOutputStream fOut = new FileOutputStream(outFile);

            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmpCover.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file = outFile;

            imgMediaItem.setImageBitmap(bmpCover);
            return file;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return file;
    }


    class GridImagesAdapter extends BaseAdapter{
        /**
         * A new cell is inflated on every call, without reusing convertView. Its bitmap is decoded
         * from the file at columnWidth by columnWidth each time.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = LayoutInflater.from(mContext).inflate(R.layout.item_grid_media, parent, false);
            // These locals belong to the cell layout and shadow the activity's fields of the same
            // names.
            final FrameLayout layout = (FrameLayout)v.findViewById(R.id.frmMediaItem);
            final ImageView imgMediaItem = (ImageView)v.findViewById(R.id.imgMediaItem);
            final ImageView imgCancel = (ImageView)v.findViewById(R.id.imgCancel);


            Bitmap imgBmp = Utility.getBitmapFromPath(mSelectedImagesPath.get(position), columnWidth, columnWidth);
            imgMediaItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(columnWidth, columnWidth);
            imgMediaItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgMediaItem.setImageBitmap(imgBmp);

            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // The grid only has items after an image pick, so this removes from the
                        // shared list and the image also drops out of the upload. The refresh
                        // calls getView again, giving the remaining cells their new positions.
                        mSelectedImagesPath.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                }
            });

            return v;
        }

        @Override
        public int getCount() {
            return mSelectedImagesPath.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectedImagesPath.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling. onPostExecute comes here to close the
        // screen after a successful upload.
        super.onBackPressed();
        finish();
    }

    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * Created when the task is constructed, on the UI thread in the send click handler.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        /**
         * totalSize stays 0 until uploadFile measures the entity, which it does before sending.
         * isSuccess is read in onPostExecute.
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

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(WebUrl.uploadInspiration);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity( new AndroidMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // The float cast keeps the fraction: 500000 of 2000000 bytes gives 0.25,
                        // reported as 25.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                entity.addPart("userId",new StringBody(Utility.getUserId(mContext)));
                entity.addPart("accessCode",new StringBody(Utility.getAccesCodeFromPref(mContext)));
                entity.addPart("message",new StringBody(edtMessage.getText().toString().trim().replace("\n", " ")));

                if(mSelectedPath.size() > 0){
                    for (int j = 0; j < mSelectedPath.size(); j++) {

                        // Files go in numbered parts named uploadFile0, uploadFile1 and so on. The
                        // flag part is added inside the loop, once per file, so three images send
                        // three image flags.
                        File sourceFile = new File(mSelectedPath.get(j));
                        entity.addPart("uploadFile" + j, new FileBody(sourceFile));

                        if(isImage)
                            entity.addPart("flag",new StringBody("image"));
                        else {
                            entity.addPart("flag",new StringBody("video"));
                            entity.addPart("videoThumb",new StringBody("1"));
                            entity.addPart("videoThumbFile",new FileBody(videoThumb));
                        }
                    }
                }
                else{
                    entity.addPart("flag",new StringBody("text"));
                }

                // Measured after every part is added and before execute, because the progress
                // listener divides by it while the body is written.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as success and returns the body. Other statuses and
                // exceptions return a description instead and leave isSuccess false.
                if (statusCode == 200) {
                    // Server response
                    isSuccess = true;
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    isSuccess = false;
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try{
                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }

                Log.d("Upload Response", result);
                // Uses the same fixed path as getVideoThumbFile. The file is deleted after every
                // attempt, success or not, and a missing file is simply not deleted.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tempThumb.png");
                file.delete();

                // On failure the screen stays open with the selection intact, so the user can send
                // again.
                if(isSuccess){
                    isMediaUploaded = true;
                    onBackPressed();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }

    }

}
