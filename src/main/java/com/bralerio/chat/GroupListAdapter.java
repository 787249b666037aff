/*
 * Shows one row per user id, with that user's name and profile image taken from the chat service's
 * dialog-user lookup. Each row is inflated from item_group_chat_list once and then recycled
 * through a ViewHolder kept as the view's tag. Every bind resets the row's enabled and clickable
 * state before setting it again. Users that cannot be found, or whose lookup throws, get a
 * placeholder name and image.
 */
package com.bralerio.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quickblox.users.model.QBUser;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated, not on
     * each recycled bind.
     */
    private static class ViewHolder {
        LinearLayout llGroupChat;
        RoundedImageView imgParticipant;
        TextView txtParticipant, lastMessage;
    }

    /**
     * User ids that serve as keys into ChatService's dialog-user lookup. The adapter keeps the
     * caller's list itself, so the caller's changes show after notifyDataSetChanged.
     */
    private List<Integer> dataSource;

    public GroupListAdapter(List<Integer> dataSource, Activity ctx) {
        this.dataSource = dataSource;
        this.inflater = LayoutInflater.from(ctx);
        mContext=ctx;
    }

    public List<Integer> getDataSource() {
        return dataSource;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the user id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    public int getCount() {
        return dataSource.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_chat_list, null);
            holder = new ViewHolder();
            holder.llGroupChat = (LinearLayout) convertView.findViewById(R.id.llGroupChat);
            holder.imgParticipant = (RoundedImageView) convertView.findViewById(R.id.imgParticipant);
            holder.txtParticipant = (TextView) convertView.findViewById(R.id.txtParticipant);
            // Storing the holder as the tag is what lets the else branch recover it from a
            // recycled view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, for new and recycled rows alike.
        Utility.applyTypeface(holder.llGroupChat, GlobalApp.fontHelveticaNeueNormal);

        // The id at this position is looked up in the chat service's user data; a null result is
        // handled below as an unknown user.
        QBUser user = ChatService.getInstance().getDialogsUsers().get(dataSource.get(position));
        System.out.println("User data : " + user);
        // A recycled row may come from a missing user's row, disabled and made clickable below.
        convertView.setEnabled(true);
        convertView.setClickable(false);
        try {
            if (user != null) {
                // Falls back to the login only when the full name is null; an empty full name is
                // still shown.
                holder.txtParticipant.setText(user.getFullName() == null ? user.getLogin() : user.getFullName());
                Utility.setProfileImage(mContext, holder.imgParticipant, user.getCustomData());
            } else {
                // Unknown user: a placeholder name, an empty image source for the profile helper,
                // and a row that is disabled with no click listener.
                holder.txtParticipant.setText("Bralerio User");
                Utility.setProfileImage(mContext, holder.imgParticipant, "");
                convertView.setEnabled(false);
                convertView.setOnClickListener(null);
            }
        } catch (Exception e) {
            holder.txtParticipant.setText("Bralerio User");
            holder.imgParticipant.setImageResource(R.drawable.ic_default_profile);
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }


}
