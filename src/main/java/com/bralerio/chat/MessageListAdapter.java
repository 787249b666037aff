/*
 * Binds the chat dialogs to item_message_list rows. A group dialog takes its title and image from
 * the activity at the same position in a parallel list. A private dialog takes them from the chat
 * service's user data for its opponent. Every row shows the last message and the update time, and
 * tapping the image of a group row opens that activity's details. Rows recycle their child views
 * through a ViewHolder kept as the view's tag.
 */
package com.bralerio.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;
import com.bralerio.R;
import com.bralerio.activity.ActivityListModel;
import com.bralerio.feed.ActivityDetails;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Aligned with dataSource by position: entry i belongs to dialog i, and private dialogs hold
     * empty placeholder entries.
     */
    private ArrayList<ActivityListModel> mMemberList;
    /**
     * Set to the position at the start of each getView and read while binding a group row.
     */
    private int mPosition = 0;

    private static class ViewHolder {
        LinearLayout lltItemMessageMain;
        RoundedImageView imgProfile;
        TextView txtName, txtLastMessage, txtTime;
    }

    private List<QBDialog> dataSource;

    public MessageListAdapter(List<QBDialog> dataSource, ArrayList<ActivityListModel> mMemberList, Activity ctx) {
        this.dataSource = dataSource;
        // Rows are inflated with the application context, while mContext, the activity, is used to
        // load images and start activities.
        this.inflater = LayoutInflater.from(GlobalApp.getAppContext());
        mContext = ctx;
        this.mMemberList = mMemberList;
    }

    public List<QBDialog> getDataSource() {
        return dataSource;
    }

    @Override
    public long getItemId(int position) {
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
        mPosition = position;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_list, null);
            holder = new ViewHolder();
            holder.lltItemMessageMain = (LinearLayout) convertView.findViewById(R.id.lltItemMessageMain);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.txtLastMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image's click listener reads the row's position back from this tag.
        holder.imgProfile.setTag(position);
        // A recycled row may come from a missing user's row, disabled and made clickable below.
        convertView.setEnabled(true);
        convertView.setClickable(false);
        Utility.applyTypeface(holder.lltItemMessageMain, GlobalApp.fontHelveticaNeueNormal);
        QBDialog dialog = dataSource.get(position);
        if(dialog.getType().equals(QBDialogType.GROUP)){
            try {
                // For example, "Sam's Hike Group". If this throws, for instance because the index
                // is out of range, the error is only printed and a recycled row keeps its old
                // title and image.
                holder.txtName.setText(mMemberList.get(mPosition).getUserName()+"'s "+mMemberList.get(mPosition).getActivityType()+" Group");
                Utility.setProfileImage(mContext, holder.imgProfile, mMemberList.get(mPosition).getUserImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A private dialog resolves its opponent's id first, then looks up that user's
                // data.
                Integer opponentID = ChatService.getInstance().getOpponentIDForPrivateDialog(dialog);
                QBUser user = ChatService.getInstance().getDialogsUsers().get(opponentID);
                if(user!=null) {
                    // Falls back to the login only when the full name is null.
                    holder.txtName.setText(user.getFullName() == null ? user.getLogin() : user.getFullName());
                    Utility.setProfileImage(mContext, holder.imgProfile, user.getCustomData());
                }else {
                    // Unknown opponent: a placeholder name and the default image, and the row is
                    // disabled with its click listener removed.
                    holder.txtName.setText("Bralerio User");
                    holder.imgProfile.setImageResource(R.drawable.ic_default_profile);
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                }
            } catch (Exception e) {
                holder.txtName.setText("Bralerio User");
                holder.imgProfile.setImageResource(R.drawable.ic_default_profile);
                convertView.setEnabled(false);
                convertView.setOnClickListener(null);
            }
        }
        holder.txtLastMessage.setText(dialog.getLastMessage());
        // The time comes from the dialog's updatedAt in milliseconds, while MessageList sorts by
        // when the last message was sent.
        holder.txtTime.setText(Utility.getTimeFromMilli(dialog.getUpdatedAt().getTime()));
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) holder.imgProfile.getTag();
                QBDialog dialog = dataSource.get(pos);
                System.out.println("Dialog type : " + dialog.getType());
                System.out.println("Dialog type eq : " + dialog.getType().equals(QBDialogType.GROUP));
                // Only group dialogs respond; tapping the image of a private dialog does nothing.
                if (dialog.getType().equals(QBDialogType.GROUP)) {
                    // The activity id is the part of the dialog name after its first "-", the same
                    // rule MessageList uses to match feeds.
                    String activityId = dialog.getName().split("-")[1];
                    System.out.println(mMemberList.get(pos).getUserId());
                    Intent intent = new Intent(mContext, ActivityDetails.class);
                    intent.putExtra("userId", mMemberList.get(pos).getUserId());
                    intent.putExtra("feedId", activityId);
                    // mContext is the activity passed to the constructor, so the activity can be
                    // started without a new-task flag.
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
