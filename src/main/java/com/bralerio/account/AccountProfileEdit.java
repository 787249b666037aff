/*
 * Lets a signed-in user review and submit profile details, then moves on to the home screen.
 * onCreate fills the form from stored preferences and wires two clicks: tapping the picture starts
 * Crop's pick-then-crop flow, whose results come back through onActivityResult, beginCrop and
 * handleCrop, and tapping submit validates the form and starts SaveProfileTask. The task posts a
 * multipart form with the fields and a picture file, and hands its outcome to onPostExecute
 * through its isSuccess and message fields. imgStr, isCustomImage and saveTask are the state the
 * screen and the task share.
 */
package com.bralerio.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.soundcloud.android.crop.Crop;
import com.bralerio.BaseActionBarActivity;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.AndroidMultiPartEntity;
import com.bralerio.webservice.WebUrl;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AccountProfileEdit extends BaseActionBarActivity
{
	LinearLayout lltAccountEditMain;
	TextView txtHeader, btnSubmit;
	RoundedImageView imgProfile;
	EditText edtFullName, edtEmail, edtAge, edtMobile;
	RadioButton radioMen, radioFemale;
	
	/**
	 * Holds either the stored image value read from preferences or, once a crop succeeds, the
	 * local path of the cropped file; isCustomImage tells the upload which of the two it is.
	 */
	String imgStr = "";
	boolean isCustomImage = false;
	/**
	 * The latest started task; onPostExecute compares itself against this reference to decide
	 * whether the screen that started it is still the one in charge.
	 */
	SaveProfileTask saveTask;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_edit);

		lltAccountEditMain = (LinearLayout) findViewById(R.id.lltAccountEditMain);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		imgProfile = (RoundedImageView) findViewById(R.id.imgProfile);
		edtFullName = (EditText) findViewById(R.id.edtFullName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtAge = (EditText) findViewById(R.id.edtAge);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		radioMen = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);

		Utility.applyTypeface(lltAccountEditMain, GlobalApp.fontHelveticaNeueNormal);
		
		txtHeader.setText("Welcome");

		imgStr = Utility.getUserImageFromPref(mContext);
		edtFullName.setText(Utility.getUserNameFromPref(mContext));
		edtEmail.setText(Utility.getUserEmailFromPref(mContext));
		edtMobile.setText(Utility.getUserMobileFromPref(mContext));
		// Email is shown but locked, and the upload sends the stored email rather than this
		// field's text.
		Utility.disableEditText(edtEmail);
		edtAge.setText(Utility.getUserAgeFromPref(mContext));
				
		Utility.setProfileImage(mContext, imgProfile, imgStr);

		// Any stored gender other than "M" or "F", including an empty one, falls back to the male
		// button, so one radio button is always checked.
		if(Utility.getUserGenderFromPref(mContext).equalsIgnoreCase("M"))
			radioMen.setChecked(true);
		else if(Utility.getUserGenderFromPref(mContext).equalsIgnoreCase("F"))
			radioFemale.setChecked(true);
		else
			radioMen.setChecked(true);

		imgProfile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Crop.pickImage(AccountProfileEdit.this);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in this order and stop at the first failure: network, non-blank name,
				// age format, age of at least 18, then a picture.
				if (Utility.isNetworkAvailable(mContext))
				{
					if (TextUtils.isEmpty(edtFullName.getText().toString().trim()))
					{
						edtFullName.setError("Please Enter Name");
					}
					else if (!edtAge.getText().toString().trim().matches("\\p{Nd}{1,9}"))
					{
						edtAge.setError("Please Enter Valid Age");
					}
					else if (Integer.parseInt(edtAge.getText().toString().trim()) < 18)
					{
						edtAge.setError("Minimum Age Requirement is 18");
					}
					else
					{
						// A picture is required; it may come from preferences or from a finished
						// crop.
						if (imgStr != null && !TextUtils.isEmpty(imgStr))
						{
							(saveTask = new SaveProfileTask()).execute();
						}
						else
						{
							Toast.makeText(mContext, "Please Set Profile Picture.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK)
		{
			// A cancelled or failed pick is ignored, leaving the current picture unchanged.
			beginCrop(result.getData());
		}
		else if (requestCode == Crop.REQUEST_CROP)
		{
			// Passed on whatever the result code, because handleCrop itself tells success from a
			// crop error; a cancelled crop matches neither branch and does nothing.
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source)
	{
		// The same file name in the cache directory is reused, so each new crop overwrites the
		// previous one.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().withAspect(16, 9).withMaxSize(1000, 500).start(this, Crop.REQUEST_CROP);
	}

	private void handleCrop(int resultCode, Intent result)
	{
		if (resultCode == RESULT_OK)
		{
			imgProfile.setImageURI(null);

			Bitmap bmp = Utility.rotateImageIfNeeded(Crop.getOutput(result).getPath());
			// From here on the upload sends this local file directly instead of going through
			// createFileFromURL.
			imgStr = Crop.getOutput(result).getPath();
			imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
			imgProfile.setImageBitmap(bmp);
			isCustomImage = true;

		}
		else if (resultCode == Crop.RESULT_ERROR)
		{
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		// A submit still running when the screen goes (turned) closes its dialog with it; its
		// onPostExecute then leaves the gone screen alone, and the new one is submitted again.
		if (saveTask != null && saveTask.pDialog.isShowing())
			saveTask.pDialog.dismiss();
		// Clearing the reference is what makes the identity check in onPostExecute fail for a task
		// that outlives this screen.
		saveTask = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	public class SaveProfileTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built with the activity's context when the task is constructed, which happens on the
		 * click handler's thread.
		 */
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ProfileModel data = new ProfileModel();
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		Bitmap imageBmp = null;
		/**
		 * Written in the background and read in onPostExecute; they are the only channel for the
		 * result, since doInBackground returns null.
		 */
		boolean isSuccess = false;
		String message = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			if (pDialog != null)
				pDialog.show();
		}

		@Override
        protected Void doInBackground(Void... params) {
                // The response string that uploadFile returns is only logged; it is not used to
                // judge success.
                uploadFile();
                return null;
        }

        @SuppressWarnings("deprecation")
        private String uploadFile()
        {
        	System.out.println("FILE PATH--> " + imgStr);
        	
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(WebUrl.profile_first_edit);
            // Gender comes from this button alone: checked gives "M", otherwise "F".
            boolean isMen = radioMen.isChecked();
            try {
            	
            	String gender = "";
            	if (isMen)
						gender = "M";
					else
						gender = "F";
            	
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                                @Override
                                public void transferred(long num) {
                                }
                        });

                entity.addPart("userId", new StringBody(Utility.getUserId(mContext)));
    			entity.addPart("accessCode", new StringBody(Utility.getAccesCodeFromPref(mContext)));
    			entity.addPart("email", new StringBody(Utility.getUserEmailFromPref(mContext)));
    			entity.addPart("userName", new StringBody(edtFullName.getText().toString().trim()));
    			entity.addPart("age", new StringBody(edtAge.getText().toString()));
    			entity.addPart("mobile", new StringBody(edtMobile.getText().toString()));
    			entity.addPart("gender", new StringBody(gender));
    			entity.addPart("lattitude", new StringBody(Utility.getLatitudeFromPref(mContext)));
    			entity.addPart("longitude", new StringBody(Utility.getLongitudeFromPref(mContext)));
    			
    			// A cropped picture is sent as the file at imgStr; otherwise the stored value is
    			// handed to Utility.createFileFromURL to obtain a file.
    			if (!TextUtils.isEmpty(imgStr) && isCustomImage)
    			{
    				File sourceFile = new File(imgStr);
    				entity.addPart("profilePicture", new FileBody(sourceFile));
    			}
    			else if(!TextUtils.isEmpty(imgStr))
    			{
    				File sourceFile = Utility.createFileFromURL(mContext, imgStr);
    				entity.addPart("profilePicture", new FileBody(sourceFile));
    			}

                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any 200 reply counts as success, whatever its body holds.
                if (statusCode == 200) {
                    isSuccess = true;
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    isSuccess = false;
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                    // The status text is stored first so it survives if the body is not JSON with
                    // a Failure.message: for a 400 reply with plain text, parsing throws and the
                    // user sees "Error occurred! Http Status Code: 400".
                    message = responseString;
                    message = new JSONObject(EntityUtils.toString(r_entity)).getJSONObject("Failure").getString("message");
                }

            } catch (Exception e) {
                responseString = e.toString();
                // A message already set by the status branch is kept; a failure before that, such
                // as no connection, shows the exception text instead.
                if (TextUtils.isEmpty(message)) message = responseString;
            }
            
            System.out.println("SaveProfileTask-> " + responseString);

            return responseString;

        }

		@SuppressWarnings("all")
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			// The dialog is closed in every case, but the outcome is applied only by the task this
			// screen still references.
			if (saveTask != this) return;
			
			if(isSuccess)
			{
				// Marks the user in preferences, opens the home screen, then closes this one
				// through onBackPressed.
				Utility.setNewUserToPref(mContext, "1");
				Intent intent = new Intent(mContext, MainHomeActivity.class);
				startActivity(intent);
				onBackPressed();
				
			}
			else
			{
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
