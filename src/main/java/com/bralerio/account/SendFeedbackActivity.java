/*
 * Sends the user's feedback text to the feedback endpoint. A submit tap checks for blank text and
 * a network connection, disables the button and starts SendFeedbackAsync. Its onPostExecute
 * re-enables the button, shows the reply's message and closes the screen on success. The back icon
 * and a successful send both go through onBackPressed, which also calls finish.
 */
package com.bralerio.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendFeedbackActivity extends BaseActionBarActivity {
	Context mContext;
	LinearLayout lltSendFeedbackMain;	
	ImageView imgLeft;		
	TextView txtHeader;		
	EditText edtMessage;
	TextView txtSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_feedback);
		// Assigned before any listener can fire; the task reads it for preferences, strings and
		// toasts.
		mContext = SendFeedbackActivity.this;
		
		lltSendFeedbackMain = (LinearLayout) findViewById(R.id.lltSendFeedbackMain);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		txtSubmit = (TextView) findViewById(R.id.txtSubmit);
				
		Utility.applyTypeface(lltSendFeedbackMain, GlobalApp.fontHelveticaNeueNormal);
		
		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText("Send Feedback");
		
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		txtSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty and shows an inline error on the field
				// instead of sending a request.
				if(TextUtils.isEmpty(edtMessage.getText().toString().trim())){
					edtMessage.setError("Please provide your feedback");
				}else{
					if(Utility.isNetworkAvailable(mContext)){
						// Disabled until the reply, so a second tap does not post the feedback again.
						txtSubmit.setEnabled(false);
						new SendFeedbackAsync(edtMessage.getText().toString().trim()).execute();
					}else{
						// Without a network nothing is sent and the button stays enabled.
						Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();		
	}	
	
	/**
	 * Posts the trimmed feedback with the stored user id and access code; the background step only
	 * sets message and isSuccess, and onPostExecute acts on them on the UI thread.
	 */
	public class SendFeedbackAsync extends AsyncTask<Void, Void, Void>{
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();		
		int indexPosition=0;
		String message="";
		boolean isSuccess=false;
		String feedBack="";
		
		public SendFeedbackAsync(String m_feedback) {
			this.feedBack = m_feedback;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();

			postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("feedback",feedBack));

			JSONObject jObj = jParser.makeHttpRequest(WebUrl.sendFeedback, JsonParser.POST, postParams);
			try{
				// If the request gives back null, this log line throws and the catch reports
				// failure.
				Log.d("SendFeedbackAsync Resp", jObj.toString());
				// A response with a "Success" object counts as success, and its Success.message
				// is shown. Otherwise Failure.message is read, and a missing key is caught as
				// failure.
				if(jObj.has("Success")){
					isSuccess = true;
					message = jObj.getJSONObject("Success").getString("message");					
				}else{
					isSuccess = false;
					message = jObj.getJSONObject("Failure").getString("message");
				}
			}catch(Exception e){
				e.printStackTrace();
				isSuccess=false;
				// Each branch assigns message as its last step, so it is still empty whenever the
				// reply could not be read, and the check-internet string is shown instead.
				if(message.isEmpty()) message = mContext.getString(R.string.check_internet);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Always toasts, with the network hint if no reply could be read. Only a success
			// closes the screen; a failure lets the user submit again.
			txtSubmit.setEnabled(true);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(isSuccess){
				onBackPressed();
			}
		}
	}
}
