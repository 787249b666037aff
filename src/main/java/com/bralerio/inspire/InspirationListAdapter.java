/*
 * Binds a list of inspiration posts to feed rows. Each row shows the author, message, like and
 * comment counts, a follow control and either an image pager or a single image or video thumbnail.
 * Taps open the profile, comments, video, share, edit or delete flows. Like, follow and delete are
 * posted to the web service in AsyncTasks that apply the result on the UI thread: they change the
 * shared memberList and call notifyDataSetChanged, which sends every row back through getView. The
 * context must be a MainHomeActivity for the image pager, and the fragment must be attached to an
 * activity so that UI-thread posts and the delete dialog can reach it.
 */
package com.bralerio.inspire;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.quickaction.ActionItem;
import com.bralerio.quickaction.QuickAction;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * List adapter for the inspiration feed. It holds the caller's list, a layout inflater and the
 * hosting fragment; the nested AsyncTasks read these fields and write back into the same list.
 */
public class InspirationListAdapter extends BaseAdapter {

    /**
     * Row data. The constructor stores the caller's list reference without copying, so removals
     * and replacements made here show up in the caller's list too, and the reverse.
     */
    ArrayList<InspirationModel> memberList = new ArrayList<InspirationModel>();
    /**
     * Holds the row view being built by the current getView call; getView returns whatever this
     * field holds when it finishes, even after an exception.
     */
    View mconvertView;
    LayoutInflater inflater;
    Context mContext;
    String feediD;
    PagerAdapter mPagerAdapter;
    /**
     * Hosting fragment; the async tasks use its activity to post updates to the UI thread, and the
     * delete dialog uses it to read the default display.
     */
    Fragment parentActivity;
    /**
     * Keeps the context, list and fragment and builds the inflater from the context; any exception
     * during setup is printed and leaves the remaining fields unset.
     */
    public InspirationListAdapter(Context context, ArrayList<InspirationModel> memberList,Fragment pActivity) {
        try {
            mContext = context;
            this.memberList = memberList;
            // Layout inflator to call external xml layout ()
            inflater = LayoutInflater.from(mContext);
            parentActivity=pActivity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return memberList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the InspirationModel at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every row reports the same id of 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * View references for one feed row, found once per inflation and stored as the row's tag.
     */
    class InspirationHolder {
        LinearLayout lltInspirationItemMain,lltLike,lltFollow,lltComments,lltOptions,lltSliderView;
        TextView txtUserName,txtFeedMsg,txtTotalLikes,txtFollow,txtTotalComments;
        ImageView imgLike,imgMedia,imgVideoPlay,imgFollow;
        RoundedImageView imgProfile;
        ViewPager mSlider;
        CirclePageIndicator indicator;
        FrameLayout frmSingleView;

    }

    /**
     * Inflates and binds one row, sets the visibility of its follow control, text and media, and
     * attaches click handlers that capture this position. If any step throws, the exception is
     * printed and the row is returned partly bound; if inflation itself fails, the incoming
     * convertView is returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Preloaded with convertView so that a failed inflate still returns a view rather than
        // whatever the previous call left in the shared field.
        mconvertView = convertView;
        try {
            final InspirationHolder holder;
            // a new row view is inflated on every call
            {
                holder = new InspirationHolder();
                mconvertView = inflater.inflate(R.layout.item_inspiration_feed,parent, false);

                holder.lltInspirationItemMain=(LinearLayout)mconvertView.findViewById(R.id.lltInspirationItemMain);
                holder.lltLike=(LinearLayout)mconvertView.findViewById(R.id.lltLike);
                holder.lltFollow=(LinearLayout)mconvertView.findViewById(R.id.lltFollow);
                holder.lltComments=(LinearLayout)mconvertView.findViewById(R.id.lltComments);
                holder.lltOptions=(LinearLayout)mconvertView.findViewById(R.id.lltOptions);
                holder.lltSliderView=(LinearLayout)mconvertView.findViewById(R.id.lltSliderView);
                holder.frmSingleView=(FrameLayout)mconvertView.findViewById(R.id.frmSingleView);
                holder.txtUserName = (TextView) mconvertView.findViewById(R.id.txtUserName);
                holder.imgLike = (ImageView) mconvertView.findViewById(R.id.imgLike);
                holder.txtTotalLikes = (TextView) mconvertView.findViewById(R.id.txtTotalLikes);
                holder.txtTotalComments = (TextView) mconvertView.findViewById(R.id.txtTotalComments);
                holder.txtFeedMsg = (TextView) mconvertView.findViewById(R.id.txtFeedMsg);
                holder.imgProfile = (RoundedImageView) mconvertView.findViewById(R.id.imgProfile);
                holder.mSlider=(ViewPager)mconvertView.findViewById(R.id.slider);
                holder.indicator = (CirclePageIndicator)mconvertView.findViewById(R.id.indicator);
                holder.imgMedia = (ImageView) mconvertView.findViewById(R.id.imgMedia);
                holder.imgVideoPlay = (ImageView) mconvertView.findViewById(R.id.imgVideoPlay);
                holder.imgFollow=(ImageView) mconvertView.findViewById(R.id.imgFollow);
                holder.txtFollow = (TextView) mconvertView.findViewById(R.id.txtFollow);


                mconvertView.setTag(holder);
            }

                // Captured for the options menu so the menu acts on the model bound now, while the
                // other handlers look the position up again in memberList when they are clicked.
                final InspirationModel model= memberList.get(position);

                Utility.applyTypeface(holder.lltInspirationItemMain, GlobalApp.fontHelveticaNeueNormal);

                final String userId = memberList.get(position).getUserId();
                final String inspirationId = memberList.get(position).getInspirationId();


                // The follow control is shown only on other users' posts. A following flag of "1"
                // (compared case-insensitively) shows the blue icon and "Unfollow"; any other
                // value shows the gray icon and " Follow ".
                if (!Utility.getUserId(mContext).equalsIgnoreCase(userId)) {
                    holder.lltFollow.setVisibility(View.VISIBLE);
                    holder.imgFollow.setImageResource(memberList.get(position).getFollowing().equalsIgnoreCase("1")?R.drawable.follow_blue:R.drawable.follow_gray);
                    holder.txtFollow.setText(memberList.get(position).getFollowing().equalsIgnoreCase("1")?"Unfollow":" Follow ");
                } else {
                    holder.lltFollow.setVisibility(View.GONE);
                }

                // Setting Image
                Utility.setProfileImage(mContext,holder.imgProfile, memberList.get(position).getUserIamge());



                holder.txtUserName.setText(memberList.get(position).getFirstName());

                // A count of "0" is shown as empty text, so a post with no comments shows no
                // number; "3" is shown as "3".
                final String totalComments=memberList.get(position).getTotalComments().equalsIgnoreCase("0")?"":memberList.get(position).getTotalComments();
                holder.txtTotalComments.setText(totalComments);

                // Trimmed before the emptiness check, so a message of only spaces hides the text
                // view instead of showing a blank line.
                String feedMessage=memberList.get(position).getMessage().trim();
                if(TextUtils.isEmpty(feedMessage)){
                    holder.txtFeedMsg.setVisibility(View.GONE);
                }
                else{
                    holder.txtFeedMsg.setVisibility(View.VISIBLE);
                    holder.txtFeedMsg.setText(feedMessage);
                }

                // Same rule as the comment count: like state "1" gives the blue icon, and a total
                // of "0" is shown as empty text.
                holder.imgLike.setImageResource(memberList.get(position).getLike().equalsIgnoreCase("1")?R.drawable.like_blue:R.drawable.like_gray);
                String totalLikes=memberList.get(position).getTotalLikes().equalsIgnoreCase("0")?"":memberList.get(position).getTotalLikes();
                holder.txtTotalLikes.setText(totalLikes);


                // Opens the author's profile, reading the user id from memberList when tapped
                // rather than from the userId captured when the row was bound.
                holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, AccountProfileOthers.class);
                        String userId= memberList.get(position).getUserId();
                        intent.putExtra("userId", userId);
                        mContext.startActivity(intent);

                    }
                });

                holder.lltLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends the opposite of the current like state: "1" sends "0", and any
                        // other value sends "1". The row changes only after the server answers.
                        final String isLike=memberList.get(position).getLike().equalsIgnoreCase("1")?"0": "1";
                        new LikeAsync(isLike,memberList.get(position),position).execute();
                    }
                });

                holder.lltFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles follow the same way: "1" becomes "0", and anything else becomes
                        // "1".
                        final String isFollowing=memberList.get(position).getFollowing().equalsIgnoreCase("1")?"0":"1";
                        new FollowUserAsync(isFollowing, memberList.get(position), position).execute();
                    }
                });

                holder.lltComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comments screen receives both the post id and this row's position.
                        Intent intent=new Intent(mContext, CommentsActivity.class);
                        intent.putExtra("inspirationId",inspirationId);
                        intent.putExtra("position",position);
                        mContext.startActivity(intent);
                    }
                });

                holder.lltOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openOptionsSelector(v,model,position);
                    }
                });


                // A post with no media URLs hides both media containers. Otherwise the first media
                // URL and the first image URL are read, so the image URL list must be non-empty
                // whenever the media list is.
                if(memberList.get(position).getUploadMediaUrls().size()>0){
                    final String flagVideo=memberList.get(position).getFlag_video();
                    final String mediaUrl=memberList.get(position).getUploadMediaUrls().get(0);
                    final String imageUrl=memberList.get(position).getUploadImageUrl().get(0);

                    // Only the flag value "image" (case-insensitive) uses the swipeable pager over
                    // all media URLs; any other flag shows one centre-cropped image from imageUrl.
                    if(flagVideo.equalsIgnoreCase("image")){
                        holder.lltSliderView.setVisibility(View.VISIBLE);
                        holder.frmSingleView.setVisibility(View.GONE);

                        // Casts the context to MainHomeActivity to get its support
                        // FragmentManager. Any other context throws here, and the exception is
                        // caught at the bottom of getView.
                        ScreenSlidePagerAdapter adapter=new ScreenSlidePagerAdapter(((MainHomeActivity)mContext).getSupportFragmentManager(),memberList.get(position).getUploadMediaUrls());
                        // Gives each row's pager its own view id, R.id.slider plus the position,
                        // so that the fragments the state pager adapter adds to its container are
                        // tied to this row's pager and not to a pager with the same id in another
                        // row.
                        holder.mSlider.setId(R.id.slider + position);
                        holder.mSlider.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        holder.indicator.setViewPager(holder.mSlider);

                        // Keeps up to five pages on each side of the current one alive, so swiping
                        // through a small gallery does not rebuild its fragments.
                        holder.mSlider.setOffscreenPageLimit(5);
                        // The dot indicator appears only when there are at least two media items;
                        // with a single item it is hidden.
                        if(memberList.get(position).getUploadMediaUrls().size()>1)
                            holder.indicator.setVisibility(View.VISIBLE);
                        else
                            holder.indicator.setVisibility(View.GONE);

                    }
                    else{
                        holder.lltSliderView.setVisibility(View.GONE);
                        holder.frmSingleView.setVisibility(View.VISIBLE);
                        Utility.setImageCenterCropWithLoading(mContext,mconvertView,holder.imgMedia,imageUrl);
                        holder.frmSingleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The single view also shows non-video media, but only the flag
                                // "video" starts the video player with the first media URL when
                                // tapped; other flags ignore the tap.
                                if(flagVideo.equalsIgnoreCase("video")){
                                    Intent intent=new Intent(mContext, VideoViewActivity.class);
                                    intent.putExtra(VideoViewActivity.VIDEO_TAG,mediaUrl);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                }
                else {
                    holder.lltSliderView.setVisibility(View.GONE);
                    holder.frmSingleView.setVisibility(View.GONE);
                }
           } catch (Exception e) {
            e.printStackTrace();
        }
        return mconvertView;
    }

    /**
     * Posts a follow or unfollow for a post's author behind a progress dialog the user cannot
     * cancel, then updates the follow state of every loaded post by that author.
     */
    public class FollowUserAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Built from the adapter's context when the task is constructed, so the task has to be
         * created while that context can show dialogs.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        InspirationModel model=null;
        int indexPosition=0;
        /**
         * "1" means follow and "0" means unfollow, as chosen by the click handler.
         */
        String isFollowing="0";
        /**
         * Text for the closing toast. It stays empty if the request returns null or the response
         * has neither a Success nor a Failure message.
         */
        String message="";

        public FollowUserAsync(String mIsFollowing, InspirationModel m_inspireModel,int m_indexPosition){
            isFollowing=mIsFollowing;
            model=m_inspireModel;
            indexPosition=m_indexPosition;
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

            postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            // The post author's user id is sent as followerId; the signed-in user's id is sent as
            // userId.
            postParams.add(new BasicNameValuePair("followerId",model.getUserId()));
            postParams.add(new BasicNameValuePair("isFollowing",isFollowing));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.followUser, JsonParser.POST, postParams);
            try {
                if (jObj != null) {
                    Log.d("Follow Resp",jObj.toString());

                    // Success is detected by the text "Success" appearing anywhere in the
                    // serialized response. Otherwise the message is read from the Failure object,
                    // and a missing Failure object throws a JSONException that the catch below
                    // prints.
                    if(jObj.toString().contains("Success")){
                        message = jObj.getJSONObject("Success").getString("message");
                        parentActivity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every post by the same author gets the new flag, so all of that
                                // author's rows switch together. notifyDataSetChanged runs once
                                // for each matching post.
                                for(int i=0;i<memberList.size();i++) {
                                    if(memberList.get(i).getUserId().equalsIgnoreCase(model.getUserId())){
                                        memberList.get(i).setFollowing(isFollowing);
                                        notifyDataSetChanged();
                                    }
                                }


                            }
                        });
                    } else {
                        message = jObj.getJSONObject("Failure").getString("message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so the dialog is dismissed and the toast
            // shown from there.
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
                // On failure the toast shows the server's Failure.message.
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a like or unlike for one post with no progress dialog, then stores the new like state
     * and the server's like total in the model.
     */
    public class LikeAsync extends AsyncTask<Void, Void, Void> {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        InspirationModel inspireModel=null;
        /**
         * Position of the post when its like control was tapped; used only to check whether the
         * model is still at that index.
         */
        int indexPosition=0;
        String isLike="0";

        public LikeAsync(String m_isLike, InspirationModel inspiration,int m_indexPosition){
            isLike=m_isLike;
            inspireModel=inspiration;
            indexPosition=m_indexPosition;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("inspirationId",inspireModel.getInspirationId()));
            postParams.add(new BasicNameValuePair("like",isLike));


            // If the request returns null, or the response does not contain "Success", nothing in
            // the list changes and no message is shown.
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.like, JsonParser.POST, postParams);
            try {
                if (jObj != null) {
                    Log.d("Like Resp",jObj.toString());

                    if(jObj.toString().contains("Success")){
                        // Unlike the follow response, the message here is an object, and the
                        // updated total is read from its totalLikes field.
                        String totalLikes = jObj.getJSONObject("Success").getJSONObject("message").getString("totalLikes");
                        parentActivity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The model is changed on the UI thread, the same thread getView
                                // reads it on, so a redraw never sees a new like flag with an old
                                // total.
                                inspireModel.setLike(isLike);
                                inspireModel.setTotalLikes(totalLikes);

                                // The model is re-inserted at the index captured when the row was
                                // clicked, while it is still there: a reload or a deletion may have
                                // moved or dropped it. The item count stays the same.
                                if (memberList.indexOf(inspireModel) == indexPosition) {
                                    memberList.remove(indexPosition);
                                    memberList.add(indexPosition,inspireModel);
                                }

                                notifyDataSetChanged();

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }
    }

    /**
     * Shows a vertical quick-action menu for a row. Share is always first. Edit and Delete are
     * added only when the signed-in user owns the post, so the menu index maps to the action: 0
     * Share, 1 Edit, 2 Delete.
     */
    public void openOptionsSelector(View v,final InspirationModel model,final int mPosition) {

       try {
            Resources res = mContext.getResources();

            //Share action
            ActionItem actionShare = new ActionItem();
            actionShare.setIcon(res.getDrawable(R.drawable.share_gray));
            actionShare.setTitle("Share");

            //Edit action
            ActionItem actionEdit = new ActionItem();
            actionEdit.setIcon(res.getDrawable(R.drawable.edit_gray));
            actionEdit.setTitle("Edit");

            //Remove action
            ActionItem actionDelete = new ActionItem();
            actionDelete.setIcon(res.getDrawable(R.drawable.delete_gray));
            actionDelete.setTitle("Delete");

            QuickAction mQuickAction = new QuickAction(mContext, QuickAction.VERTICAL);
            mQuickAction.addActionItem(actionShare);

            // For other users' posts the menu holds only Share, so the listener can receive only
            // index 0.
            if (Utility.getUserId(mContext).equalsIgnoreCase(model.getUserId())) {
                mQuickAction.addActionItem(actionEdit);
                mQuickAction.addActionItem(actionDelete);
            }

            mQuickAction.show(v);
            mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos,
                                        int actionId) {
                    // Chooses the action by the item's index in the menu, which the fixed
                    // insertion order above makes stable; actionId is not used.
                    switch (pos) {
                        case 0:
                            // Share Option Clicked

                            try {
                                String mDataToSend = model.getMessage();
                                // Each media URL is added with a CRLF before and after it. With
                                // message "Hi" and URLs a and b, the text after this loop is "Hi",
                                // CRLF, "a", CRLF, CRLF, "b", CRLF.
                                for (int i = 0; i < model.getUploadMediaUrls().size(); i++) {
                                    mDataToSend += "\r\n" + model.getUploadMediaUrls().get(i) + "\r\n";
                                }
                                // The app name and a blank line go in front, so the shared text
                                // starts with the app name followed by the message and links built
                                // above.
                                mDataToSend = mContext.getResources().getString(R.string.app_name) + "\r\n\r\n" + mDataToSend;

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, mDataToSend);
                                sendIntent.setType("text/plain");
                                // Wrapped in a chooser, so the user picks the receiving app each
                                // time.
                                mContext.startActivity(Intent.createChooser(sendIntent, "Share With"));


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        case 1:
                            // open Edit mode
                            Intent intent = new Intent(mContext, UploadMediaEditMode.class);
                            intent.putExtra("inspirationId",model.getInspirationId());
                            mContext.startActivity(intent);
                            break;
                        case 2:
                            // Delete item
                            openAlertDialog("Are you sure you want to delete this Inspiration?", model, mPosition);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        catch (Exception ex){
           ex.printStackTrace();
       }
   }


    /**
     * Shows a yes/no dialog with the given message. Yes starts DeleteInspirationAsync for the
     * model and position and closes the dialog; No only closes it.
     */
    public void openAlertDialog(String message, final InspirationModel m_Model,final int m_indexPosition) {

        // Needs the fragment to be attached, since the display comes from its activity's window
        // manager and is used to set the dialog's width.
        Display display = parentActivity.getActivity().getWindowManager().getDefaultDisplay();
        final Dialog dialog = new Dialog(mContext);

        // The title bar is removed and the window background made transparent, so only the
        // dialog_yes_no layout's own background shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(com.bralerio.R.layout.dialog_yes_no);
        // Cancelable, so back or an outside tap closes the dialog without sending any request.
        dialog.setCancelable(true);

        LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(com.bralerio.R.id.lltDialogAlert);

        TextView txtAlertTitle = (TextView) dialog.findViewById(com.bralerio.R.id.txtAlertTitle);
        TextView btnYes = (TextView) dialog.findViewById(com.bralerio.R.id.btnYes);
        TextView btnNo = (TextView) dialog.findViewById(com.bralerio.R.id.btnNo);

        Utility.setWidthOfDialogLayout(mContext,lltDialogAlert, display);

        Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);

        txtAlertTitle.setText(message);

        dialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Call Web-Service to Delete item
                new DeleteInspirationAsync(m_Model, m_indexPosition).execute();
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Deletes a post on the server behind a progress dialog the user cannot cancel. On success it
     * removes the entry at the captured index and redraws the list; on failure it shows the
     * server's message.
     */
    public class DeleteInspirationAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        InspirationModel model=null;
        int indexPosition=0;
        String message="";
        /**
         * Stays false for a null response, a response without "Success" or a parsing error, and in
         * each case a toast is shown.
         */
        boolean isSuccess=false;

        public DeleteInspirationAsync(InspirationModel m_model,int m_indexPosition){
            model=m_model;
            indexPosition=m_indexPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Deleting...");
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("inspirationId",model.getInspirationId()));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.deleteInspiration, JsonParser.POST, postParams);
            try {
                if (jObj != null) {
                    Log.d("DeleteInspirationAsync Resp",jObj.toString());

                    if(jObj.toString().contains("Success")){
                        isSuccess=true;
                        parentActivity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    // Removes by the index captured when the menu was opened, not
                                    // by matching the model.
                                    memberList.remove(indexPosition);
                                    notifyDataSetChanged();
                            }
                        });

                    }
                    else{
                        isSuccess=false;
                        message=jObj.getJSONObject("Failure").getString("message");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Success shows no toast; the row simply disappears. Failure shows the message, which
            // is empty if the Failure object could not be read.
            if(!isSuccess)
                Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Feeds a row's media URLs to its ViewPager, one MediaItemPagerFragment per URL, through the
     * activity's fragment manager.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> mediaList=new ArrayList<String>();

        public ScreenSlidePagerAdapter(FragmentManager fm,ArrayList<String> m_list) {
            super(fm);
            // Keeps the model's own list reference, so the page count follows that list as it is
            // at each getCount call.
            mediaList=m_list;

        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Fragment getItem(int position) {
            HashMap<String, String> map = new HashMap<String, String>();
            String m_imageMediaPath=mediaList.get(position);
            // Each page gets the full list along with its own path and index.
            return MediaItemPagerFragment.newInstance( mediaList,m_imageMediaPath,position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page whenever
            // notifyDataSetChanged is called, instead of keeping existing fragments.
            return PagerAdapter.POSITION_NONE;
        }

    }






}
