/*
 * A list adapter that draws PeopleListModel rows for a following list, with a follow or unfollow
 * toggle on each row. getView binds each row's name, picture and follow state, and tapping the
 * picture opens that person's profile. The hidden message area has a listener that hands the row's
 * getQuickbloxId value to Utility.privateChatLogin. The follow toggle starts FollowUserAsync,
 * which posts the new state in the background and, on success, writes the updated model back into
 * the shared memberList on the UI thread and redraws the rows. openFollowAlertDialog shows a
 * yes/no dialog whose two buttons both just close it.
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

public class FollowingListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The constructor swaps this empty list for the caller's list, so edits made here are seen by
     * the caller through the same object.
     */
    ArrayList<PeopleListModel> memberList = new ArrayList<PeopleListModel>();
    String feediD;
    LayoutInflater inflater;
    /**
     * The host fragment's getActivity() is used for the window manager and for runOnUiThread; both
     * calls need the fragment to still be attached.
     */
    Fragment parentActivity;

    public FollowingListAdapter(Context context, ArrayList<PeopleListModel> memberList, Fragment parentActivity) {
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
        // Each row view is inflated once and its child views are cached in a holder stored as the
        // tag. Because recycled views carry the previous row's state, every value below is set on
        // each bind.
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

        // A state of "1", compared without regard to case, shows the blue icon and "Unfollow"; any
        // other string shows the gray icon and " Follow ". A null state would throw here.
        holder.imgFollow.setImageResource(memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? R.drawable.follow_blue : R.drawable.follow_gray);
        holder.txtFollow.setText(memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? "Unfollow" : " Follow ");

        // The follow control is hidden when the row is the logged-in user, by matching its user id
        // against the stored one.
        if (Utility.getUserId(mContext).equalsIgnoreCase(model.getUserId())) {
            holder.lltFollow.setVisibility(View.GONE);
        } else {
            holder.lltFollow.setVisibility(View.VISIBLE);
        }

        // The message area is hidden on every row, but a click listener is still attached to it.
        holder.lltMessage.setVisibility(View.GONE);
        holder.lltMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("getQuickbloxId : "+memberList.get(position).getQuickbloxId());

                // The row's getQuickbloxId value is passed, with the context, to
                // Utility.privateChatLogin.
                Utility.privateChatLogin(mContext,memberList.get(position).getQuickbloxId());
            }
        });
        holder.lltFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is the inverse of the current one: "1" becomes "0" for
                // unfollow, and any other value becomes "1". The position and model are those of
                // this bind.
                String isFollowing = memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? "0" : "1";
                new FollowUserAsync(isFollowing, memberList.get(position), position)
                        .execute();
            }
        });
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AccountProfileOthers is opened with the row's user id under the "userId" extra.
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
        // The fragment's activity supplies the default display, which
        // Utility.setWidthOfDialogLayout uses to set the dialog layout's width.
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
     * Each follow tap creates and runs a new task. Its progress dialog is not cancellable, so the
     * screen stays blocked until onPostExecute dismisses it.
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

            // The request carries the logged-in user's id, the stored access code, the row's user
            // id as followerId, and the new state.
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("followerId", model.getUserId()));
            postParams.add(new BasicNameValuePair("isFollowing", isFollowing));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.followUser, JsonParser.POST, postParams);
            try {
                Log.d("Follow Resp", jObj.toString());
                // The reply counts as success when its JSON text contains "Success", and the
                // message is then taken from Success.message. Otherwise it comes from
                // Failure.message, and a missing key throws into the catch. A null reply throws at
                // toString before message is set, so the network hint is used.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
                    message = jObj.getJSONObject("Success").getString("message");

                    // The list edit and redraw must happen on the UI thread. Replacing the model
                    // at the same index keeps every other row where it was.
                    // AccountProfile.isNeedToRefresh is set to true as well.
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
            // The progress dialog is closed only while it is still showing.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // The toast appears whatever the outcome and shows the server's message, or the network
            // hint when no reply could be read.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }


}
