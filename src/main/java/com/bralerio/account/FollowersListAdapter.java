/*
 * A list adapter that draws PeopleListModel rows for a followers list and lets the user follow or
 * unfollow each person shown. getView binds each row's name, picture and follow state, and tapping
 * the picture opens that person's profile. Tapping the follow area starts FollowUserAsync, which
 * posts the toggled state to the follow endpoint off the main thread. On success it puts the
 * updated model back into memberList on the UI thread and redraws the list, and in every case a
 * toast is shown once the task ends. openFollowAlertDialog shows a yes/no dialog in which either
 * button only closes it.
 */
package com.bralerio.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FollowersListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The empty list from the initializer is replaced in the constructor by the caller's list, so
     * this adapter and its caller share one list object.
     */
    ArrayList<PeopleListModel> memberList = new ArrayList<PeopleListModel>();
    String feediD;
    LayoutInflater inflater;
    /**
     * The fragment supplies getActivity(), which is used to size the dialog and to run list
     * updates on the UI thread; it must still be attached when those run.
     */
    Fragment parentActivity;

    public FollowersListAdapter(Context context, ArrayList<PeopleListModel> memberList, Fragment parentActivity) {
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        // Views are inflated once and cached in the tag, and recycled rows reuse them, so each
        // bind below must set every field again, including visibility both ways.
        if (convertView == null) {
            holder = new MyHolder();
            convertView = inflater.inflate(R.layout.item_followers, parent, false);

            holder.lltItemFollowersMain = (LinearLayout) convertView.findViewById(R.id.lltItemFollowersMain);
            holder.lltMessage = (LinearLayout) convertView.findViewById(R.id.lltMessage);
            holder.lltFollow = (LinearLayout) convertView.findViewById(R.id.lltFollow);

            holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.imgFollow = (ImageView) convertView.findViewById(R.id.imgFollow);
            holder.txtFollow = (TextView) convertView.findViewById(R.id.txtFollow);

            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        PeopleListModel model = memberList.get(position);
        final String userId = model.getUserId();


        Utility.applyTypeface(holder.lltItemFollowersMain, GlobalApp.fontHelveticaNeueNormal);
        holder.txtUserName.setText(model.getUserName());
        Utility.setProfileImage(mContext, holder.imgProfile, model.getUserImage());

        // An isFollowing value of "1", in any case, gives the blue icon and "Unfollow"; any other
        // value gives the gray icon and " Follow ". getIsFollowing must not be null here.
        holder.imgFollow.setImageResource(memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? R.drawable.follow_blue : R.drawable.follow_gray);
        holder.txtFollow.setText(memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? "Unfollow" : " Follow ");

        // The follow control is hidden on the logged-in user's own row, matched by comparing user
        // ids without regard to case.
        if (Utility.getUserId(mContext).equalsIgnoreCase(model.getUserId())) {
            holder.lltFollow.setVisibility(View.GONE);
        } else {
            holder.lltFollow.setVisibility(View.VISIBLE);
        }

        // The message area is hidden on every row of this list.
        holder.lltMessage.setVisibility(View.GONE);
        holder.lltMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.lltFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the opposite of the current state: "1" sends "0" to
                // unfollow, and anything else sends "1" to follow. The position is the one from
                // this bind, since each bind replaces the listener.
                String isFollowing = memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? "0" : "1";
                new FollowUserAsync(isFollowing, memberList.get(position), position)
                        .execute();
            }
        });
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen is started from mContext with the row's user id under the
                // "userId" extra.
                Intent intent = new Intent(mContext, AccountProfileOthers.class);
                intent.putExtra("userId", userId);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class MyHolder {
        LinearLayout lltItemFollowersMain;
        LinearLayout lltMessage;
        LinearLayout lltFollow;

        RoundedImageView imgProfile;
        TextView txtUserName;
        ImageView imgFollow;
        TextView txtFollow;
    }

    public void openFollowAlertDialog(String text1) {
        // The display from the fragment's activity is handed to Utility.setWidthOfDialogLayout to
        // size the dialog's width.
        Display display = parentActivity.getActivity().getWindowManager().getDefaultDisplay();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.setCancelable(true);

        LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);

        TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
        TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
        TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);

        Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);
        Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);


        txtAlertTitle.setText(text1);
        dialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A one-shot task started for each tap; the progress dialog cannot be cancelled, which blocks
     * other input while the request runs.
     */
    public class FollowUserAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        PeopleListModel model = null;
        int indexPosition = 0;
        String isFollowing = "0";

        String message = "";
        boolean isSuccess = false;

        public FollowUserAsync(String mIsFollowing, PeopleListModel m_model, int m_indexPosition) {
            pDialog = new ProgressDialog(mContext);
            isFollowing = mIsFollowing;
            model = m_model;
            indexPosition = m_indexPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Processing...");
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            // There are four form fields: the logged-in user's id, the stored access code, the
            // target person's id as followerId, and the requested state.
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("followerId", model.getUserId()));
            postParams.add(new BasicNameValuePair("isFollowing", isFollowing));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.followUser, JsonParser.POST, postParams);
            try {
                Log.d("Follow Resp", jObj.toString());
                // Success is detected by the text "Success" appearing anywhere in the reply, and
                // the message is then read from Success.message. Otherwise it is read from
                // Failure.message, and a missing key throws into the catch below. A null reply
                // fails at toString with message still empty.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
                    message = jObj.getJSONObject("Success").getString("message");

                    // The list is changed on the UI thread because the list view reads it from
                    // there. Removing and re-adding at the same index keeps the row order. The
                    // static AccountProfile.isNeedToRefresh flag is then raised.
                    parentActivity.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            model.setIsFollowing(isFollowing);
                            memberList.remove(indexPosition);
                            memberList.add(indexPosition, model);
                            notifyDataSetChanged();
                            AccountProfile.isNeedToRefresh = true;
                        }
                    });
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                // No reply (no network, or one that could not be read) gives the network hint.
                if (message.isEmpty()) message = mContext.getString(R.string.check_internet);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed only if it is still showing, before the toast
            // appears.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // Shown for both success and failure, with the server's message text, or the network
            // hint when no reply could be read.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }


}
