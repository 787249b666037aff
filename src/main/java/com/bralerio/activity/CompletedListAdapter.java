/*
 * Binds ActivityListModel rows for completed activities into item_completed views, reusing rows
 * through a ListHolder kept in the view tag. Each row shows the name, profile picture, activity
 * type and a local start time built from the UTC date and time. It also shows either the average
 * rating or a Rate button, depending on isRated. Both are hidden when the row belongs to the
 * signed-in user. Taps open the user's profile from the details area, ActivityDetails from the
 * picture, or RateActivity with the feed id from the Rate button.
 */
package com.bralerio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.feed.ActivityDetails;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;

import java.util.ArrayList;

public class CompletedListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Held by reference, so changes to the caller's list appear after the next
     * notifyDataSetChanged.
     */
    ArrayList<ActivityListModel> memberList = new ArrayList<ActivityListModel>();
    LayoutInflater inflater;
    String feedId;
    Fragment parentActivity;

    public CompletedListAdapter(Context context,
                                ArrayList<ActivityListModel> m_memberList, Fragment fragment) {
        mContext = context;
        memberList = m_memberList;
        inflater=LayoutInflater.from(mContext);
        parentActivity= fragment;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model; callers that need row data must read
        // memberList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        try {
            // View lookups and the star tint run only when a row is first inflated; recycled rows
            // get the holder back from the tag.
            if (convertView == null) {

                holder = new ListHolder();
                convertView = inflater.inflate(R.layout.item_completed, parent, false);

                holder.lltItemCompletedMain = (LinearLayout) convertView.findViewById(R.id.lltItemCompletedMain);
                holder.lltDetails = (LinearLayout) convertView.findViewById(R.id.lltDetails);
                holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
                holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                holder.txtWorkout = (TextView) convertView.findViewById(R.id.txtWorkout);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.btnRate= (TextView) convertView.findViewById(R.id.btnRate);
                holder.ratingBar= (RatingBar) convertView.findViewById(R.id.ratingBar);

                // Layers 1 and 2 of the star drawable are tinted with the primary color, and layer
                // 0 keeps its default look.
                LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
                stars.getDrawable(1).setColorFilter(mContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);

                convertView.setTag(holder);
            } else {
                holder = (ListHolder) convertView.getTag();
            }

            // The typeface is applied on every bind, including recycled rows.
            Utility.applyTypeface(holder.lltItemCompletedMain, GlobalApp.fontHelveticaNeueNormal);

            final ActivityListModel model = memberList.get(position);
            // userId and feedId are captured as finals, so the details and Rate listeners use this
            // row's values. The picture listener instead reads memberList at click time, so it
            // sees later changes to the list.
            final String userId = memberList.get(position).getUserId();
            final String feedId = memberList.get(position).getFeedId();

            holder.txtUserName.setText(model.getUserName());
            Utility.setProfileImage(mContext, holder.imgProfile, model.getUserImage());
            holder.txtWorkout.setText(model.getActivityType());
            try{
                String date = memberList.get(position).getStartDate();
                String time = memberList.get(position).getStartTime();
                // startDate and startTime are joined with one space, treated as UTC, converted to
                // local time, then reformatted. On a parse failure the row shows no time.
                String dateTime=date+" "+time;
                String localTime = Utility.getLocalfromUtc(dateTime);
                String displayTime = Info.displayDateFormat.format(Info.dbDateTimeFormat1.parse(localTime));
                // Upper-cases lower-case markers from the display format, so "7:05 pm" becomes
                // "7:05 PM".
                displayTime = displayTime.replace("am", "AM").replace("pm", "PM");
                holder.txtTime.setText(displayTime);

            }catch(Exception err){
                err.printStackTrace();
                holder.txtTime.setText("");
            }

            // An average that is empty or not a number shows no stars, and the bind goes on.
            try {
                holder.ratingBar.setRating(Float.parseFloat(model.getAvgRating()));
            } catch (NumberFormatException e) {
                holder.ratingBar.setRating(0);
            }
            // Both branches set both views, because a recycled row may still carry the previous
            // row's visibility.
            if(model.getIsRated().equalsIgnoreCase("false")) {
                holder.ratingBar.setVisibility(View.GONE);
                holder.btnRate.setVisibility(View.VISIBLE);
            }else {
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.btnRate.setVisibility(View.GONE);
            }

            // This runs after the isRated branch and overrides it: on the user's own activity,
            // neither stars nor the button appear.
            if(userId.equalsIgnoreCase(Utility.getUserId(mContext))){
                holder.ratingBar.setVisibility(View.GONE);
                holder.btnRate.setVisibility(View.GONE);
            }



            // Listeners are replaced on every bind, so a recycled row never opens the previous
            // row's targets.
            holder.lltDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,AccountProfileOthers.class);
                    intent.putExtra("userId", userId);
                    mContext.startActivity(intent);
                }
            });

            holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ActivityDetails.class);
                    intent.putExtra("userId", memberList.get(position).getUserId());
                    intent.putExtra("feedId", memberList.get(position).getFeedId());
                    mContext.startActivity(intent);
                }
            });

            holder.btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,RateActivity.class);
                    intent.putExtra("feedId",feedId);
                    mContext.startActivity(intent);
                }
            });


        }catch (Exception er){
            er.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    class ListHolder{

        LinearLayout lltItemCompletedMain;
        LinearLayout lltDetails;
        RoundedImageView imgProfile;
        TextView txtUserName;
        TextView txtWorkout;
        TextView txtTime;
        TextView btnRate;
        RatingBar ratingBar;
    }
}
