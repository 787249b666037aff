/*
 * Binds follower rows to item_users. getView reuses a MyHolder cached in the row's tag and sets
 * the user name and profile image from the PeopleListModel at that position. It also makes the
 * picture open AccountProfileOthers for that user's id. The adapter reads the list passed to its
 * constructor directly, so its count and rows follow that list.
 */
package com.bralerio.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.account.PeopleListModel;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
    String feediD;
    LayoutInflater inflater;
    Context mContext;
    ArrayList<PeopleListModel> memberList = new ArrayList<>();

    public UserListAdapter(Context context, ArrayList<PeopleListModel> memberList) {
        this.mContext = context;
        // Keeps the caller's list by reference; UserList refills that same list and shows its new
        // contents through a fresh adapter.
        this.memberList = memberList;
        inflater = LayoutInflater.from(this.mContext);
    }


    class MyHolder {
        LinearLayout lltItemFollowersMain;
        TextView txtUserName;
        RoundedImageView imgProfile;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the PeopleListModel; callers index their own list to get the
        // row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        if (convertView == null) {
            holder = new MyHolder();

            convertView = inflater.inflate(R.layout.item_users, parent, false);
            holder.lltItemFollowersMain = (LinearLayout) convertView.findViewById(R.id.lltItemUsersMain);
            holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        PeopleListModel model = memberList.get(position);
        // Captured per bind, so each listener opens the profile of the row it was bound for; when
        // the view is recycled, the next bind replaces the listener.
        final String userId = model.getUserId();
        Utility.applyTypeface(holder.lltItemFollowersMain, GlobalApp.fontHelveticaNeueNormal);

        holder.txtUserName.setText(model.getUserName());

        Utility.setProfileImage(mContext, holder.imgProfile, model.getUserImage());

        // Only the picture opens the profile here; a tap on the rest of the row reaches the list's
        // item click listener, which UserList uses to start a chat.
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AccountProfileOthers.class);
                i.putExtra("userId", userId);
                mContext.startActivity(i);
            }
        });

        return convertView;

    }
}
