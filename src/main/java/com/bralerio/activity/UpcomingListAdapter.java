/*
 * Fills a list with upcoming-activity rows from ActivityListModel items and handles the actions on
 * each row. getView fills a recycled row through its holder and converts the UTC start to a local
 * display time. It shows edit and delete only when the row belongs to the stored user, and leave
 * otherwise. Delete and leave go through a yes/no dialog first. An AsyncTask then posts the row's
 * feedId with the stored credentials, and on a success reply it removes the row from memberList on
 * the UI thread and refreshes the list. The context passed in must be a FragmentActivity, since
 * the dialog code and both tasks cast it.
 */
package com.bralerio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.feed.ActivityDetails;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpcomingListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;

    /**
     * The constructor assigns the caller's list object itself without copying it, so rows removed
     * after a delete or leave also vanish from the caller's list.
     */
    ArrayList<ActivityListModel> memberList = new ArrayList<ActivityListModel>();
    Fragment parentActivity;

    public UpcomingListAdapter(Context context, ArrayList<ActivityListModel> memberList, Fragment parentActivity) {
        this.mContext = context;
        this.memberList = memberList;
        inflater = LayoutInflater.from(mContext);
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model, so code needing row data reads
        // memberList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder;

        // A new row view is inflated and its child views looked up once; recycled views reuse the
        // MyHolder stored in their tag.
        if (convertView == null) {
            holder = new MyHolder();

            convertView = inflater.inflate(R.layout.item_upcoming, parent, false);

            holder.lltItemUpcomingMain = (LinearLayout) convertView.findViewById(R.id.lltItemUpcomingMain);
            holder.lltDetails = (LinearLayout) convertView.findViewById(R.id.lltDetails);
            holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.txtWorkout = (TextView) convertView.findViewById(R.id.txtWorkout);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtLeave = (TextView) convertView.findViewById(R.id.txtUnjoin);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            holder.imgEdit = (ImageView) convertView.findViewById(R.id.imgEdit);

            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // The typeface is applied on every bind, recycled rows included.
        Utility.applyTypeface(holder.lltItemUpcomingMain, GlobalApp.fontHelveticaNeueNormal);

        final ActivityListModel model = memberList.get(position);

        // Captured at bind time; the owner check and the profile and edit listeners use these
        // values, while the details listener reads memberList again when tapped.
        final String userId = memberList.get(position).getUserId();
        final String feedId = memberList.get(position).getFeedId();

        holder.txtUserName.setText(model.getUserName());
        Utility.setProfileImage(mContext, holder.imgProfile, model.getUserImage());
        holder.txtWorkout.setText(model.getActivityType());

        try {
            // Joins the UTC start date and time with a space before converting to local time. If
            // this fails, the row shows no time.
            String localTime = Utility.getLocalfromUtc(memberList.get(position).getStartDate() + " " + memberList.get(position).getStartTime());
            String displayTime = Info.displayDateFormat.format(Info.dbDateTimeFormat1.parse(localTime));
            // Lowercase "am" and "pm" in the formatted text become uppercase, so "9:30 pm" shows
            // as "9:30 PM".
            holder.txtTime.setText(displayTime.replace("am", "AM").replace("pm", "PM"));
        } catch (Exception e) {
            e.printStackTrace();
            holder.txtTime.setText("");
        }

        //Show hide Leave, edit & DELETE
        if (userId.equalsIgnoreCase(Utility.getUserId(mContext))) {
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgEdit.setVisibility(View.VISIBLE);
            holder.txtLeave.setVisibility(View.GONE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
            holder.imgEdit.setVisibility(View.GONE);
            holder.txtLeave.setVisibility(View.VISIBLE);
        }

        //Goto Profile
        holder.lltDetails.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AccountProfileOthers.class);
                intent.putExtra("userId", userId);
                mContext.startActivity(intent);
            }
        });

        //Goto Details
        holder.imgProfile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityDetails.class);
                // Reads the list at tap time using the position from this bind.
                intent.putExtra("userId", memberList.get(position).getUserId());
                intent.putExtra("feedId", memberList.get(position).getFeedId());
                mContext.startActivity(intent);
            }
        });

        holder.txtLeave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The model and position from this bind go to the dialog and from there into the
                // task, which later removes that position on success.
                openAlertDialog(false, "Are you sure you want to Leave this Activity?", model, position);
            }
        });

        holder.imgDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openAlertDialog(true, "Are you sure you want to Delete this Activity?", model, position);
            }
        });

        //Edit activity
        holder.imgEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host screen gets only the feedId, so it has to load the rest of the activity
                // itself.
                Intent intent = new Intent(mContext, HostActivity.class);
                intent.putExtra("feedId", feedId);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Yes starts DeleteActivityAsync when isDelete is true, otherwise LeaveActivityAsync, for the
     * given model and position; No, or cancelling with back or an outside tap, closes the dialog
     * without a request.
     */
    public void openAlertDialog(final boolean isDelete, String message, final ActivityListModel m_model, final int m_indexPosition) {

        Display display = ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.setCancelable(true);

        LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);
        TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
        TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
        TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);

        // The dialog width is set from the current display before the dialog is shown.
        Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);
        Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);

        txtAlertTitle.setText(message);

        dialog.show();

        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isDelete) {
                    new DeleteActivityAsync(m_model, m_indexPosition).execute();
                } else {
                    new LeaveActivityAsync(m_model, m_indexPosition).execute();
                }
                // The dialog closes right after the task starts; the task shows its own progress
                // dialog from here on.
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts a delete for one feed item, showing a blocking progress dialog while the request runs.
     */
    public class DeleteActivityAsync extends AsyncTask<Void, Void, Void> {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        /**
         * Created together with the task object, which the Yes click builds on the UI thread with
         * mContext as the dialog's context.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ActivityListModel model = null;
        int indexPosition = 0;
        String message = "";
        boolean isSuccess = false;

        public DeleteActivityAsync(ActivityListModel m_model, int m_indexPosition) {
            model = m_model;
            indexPosition = m_indexPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Deleting...");
            // Not cancellable, so the user cannot dismiss it until onPostExecute closes it.
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            // Only the model's feedId is sent; the other fields of the row play no part in the
            // request.
            postParams.add(new BasicNameValuePair("feedId", model.getFeedId()));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.deleteFeed, JsonParser.POST, postParams);

            try {
                Log.d("DeleteActivityAsync Resp", jObj.toString());

                // Success is decided by a substring search of the whole reply text, as in the rate
                // screen.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;

                    // Runs on the screen's activity, so a page left meanwhile still counts the
                    // success.
                    ((FragmentActivity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // indexPosition is the position captured when the dialog was opened,
                            // and the list refreshes right after the removal.
                            memberList.remove(indexPosition);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                // No reply, or one without the expected keys: the toast gives the network hint.
                if (message.isEmpty()) message = mContext.getString(R.string.check_internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //Close Progress dialog
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A success shows no toast; the vanished row is the only feedback.
            if (!isSuccess) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Works the same way as DeleteActivityAsync but posts to the leave endpoint with "Leaving..."
     * as the progress text.
     */
    public class LeaveActivityAsync extends AsyncTask<Void, Void, Void> {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ActivityListModel model = null;
        int indexPosition = 0;
        String message = "";
        boolean isSuccess = false;

        public LeaveActivityAsync(ActivityListModel m_model, int m_indexPosition) {
            model = m_model;
            indexPosition = m_indexPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Leaving...");
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("feedId", model.getFeedId()));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.leaveFeed, JsonParser.POST, postParams);

            try {
                Log.d("LeaveActivityAsync Resp", jObj.toString());

                if (jObj.toString().contains("Success")) {
                    isSuccess = true;

                    ((FragmentActivity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Removes the row at the position captured when the dialog opened,
                            // then refreshes the list.
                            memberList.remove(indexPosition);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                // No reply, or one without the expected keys: the toast gives the network hint.
                if (message.isEmpty()) message = mContext.getString(R.string.check_internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //Close Progress dialog
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // As with delete, the toast shows only on failure, with either the server's Failure
            // message or the network hint.
            if (!isSuccess) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Caches one row's child views so getView skips findViewById calls when it rebinds a recycled
     * row.
     */
    class MyHolder {
        LinearLayout lltItemUpcomingMain, lltDetails;
        RoundedImageView imgProfile;
        TextView txtUserName, txtWorkout, txtTime, txtLeave;
        ImageView imgDelete, imgEdit;
    }
}
