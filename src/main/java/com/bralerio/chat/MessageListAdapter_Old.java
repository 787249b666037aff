/*
 * Fills a ListView with message rows, taking the row count from the list handed to the
 * constructor. getView inflates item_message_list only when no recycled view is offered, and
 * caches the row's child views in a FeedHolder stored as the view's tag. Each row gets the app
 * font, the default profile picture, and a tap handler that opens ChatActivity. No field of a
 * MessageListModel is bound to the row.
 */
package com.bralerio.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;

import java.util.ArrayList;

public class MessageListAdapter_Old extends BaseAdapter {

    Context mContext;
    String feediD;
    ArrayList<MessageListModel> memberList = new ArrayList<>();
    LayoutInflater inflater;
    Fragment parentActivity;

    public MessageListAdapter_Old(Context context, ArrayList<MessageListModel> memberList, Fragment parentActivity) {
        this.mContext = context;
        // Holds the caller's list itself rather than a copy, so getCount follows changes the
        // caller makes to that list once the list view is notified.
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
        // Returns the position itself, not the model at that position; code that needs the row's
        // data must index the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child lookups are cached in the tag; otherwise the cached holder is reused and
        // findViewById is skipped.
        if (convertView == null) {
            holder = new FeedHolder();

            convertView = inflater.inflate(R.layout.item_message_list, parent, false);
            holder.lltItemMessageMain = (LinearLayout) convertView.findViewById(R.id.lltItemMessageMain);
            holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.txtWorkout = (TextView) convertView.findViewById(R.id.txtWorkout);

            convertView.setTag(holder);
        } else {
            holder = (FeedHolder) convertView.getTag();
        }

        Utility.applyTypeface(holder.lltItemMessageMain, GlobalApp.fontHelveticaNeueNormal);

        holder.imgProfile.setImageResource(R.drawable.ic_default_profile);

        // A fresh listener is attached on each bind and replaces the one the recycled row had. The
        // intent carries no extras, so ChatActivity is not told which row was tapped.
        holder.lltItemMessageMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ChatActivity.class);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

    class FeedHolder {

        TextView txtUserName, txtWorkout;
        RoundedImageView imgProfile;
        LinearLayout lltItemMessageMain;
    }
}
