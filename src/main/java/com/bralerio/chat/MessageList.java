/*
 * Lists the signed-in user's chat dialogs, newest first, and opens a chat or user picker from
 * them. refreshView runs on creation, on swipe and on return from a started activity; it runs
 * RequestListTask, which posts the user's id, access code and current UTC date and time to the
 * running-activity service and parses the activities that come back. onPostExecute joins one group
 * name per activity into a comma-separated string and calls chatLogin, which logs into chat when
 * needed before getDialogs fetches dialogs for that string. getDialogs sorts them, builds a list
 * of activities aligned with them by position, and hands both to MessageListAdapter. The progress
 * dialog shown before the fetch is dismissed where the chain ends in a list, an empty state or a
 * shown error.
 */
package com.bralerio.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.bralerio.R;
import com.bralerio.activity.ActivityListModel;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList extends Fragment {
    /**
     * Static, so it is shared by every instance of this fragment. It is cleared when a fetch
     * starts and then filled with that fetch's activities.
     */
    public static ArrayList<ActivityListModel> mMemberList = new ArrayList();
    ImageView imgAdd;
    TextView txtNoData;
    /**
     * Static; holds the dialogs from the last successful fetch and is replaced on each one.
     */
    public static ArrayList<QBDialog> dialogs;
    MessageListAdapter_Old m_FeedList_Adapter = null;
    LinearLayout lltFeedMain;
    TextView txtHeader;
    ListView lstGroup;
    Context mContext;
    ProgressDialog pDialog;
    MessageListAdapter adapter;
    Display display;
    SwipeRefreshLayout mSwipeLayout;
    boolean isSwipeRefresh = false;
    ArrayList<MessageListModel> memberList = new ArrayList<>();
    public static Fragment newInstance() {
        MessageList c = new MessageList();
        return c;
    }

    public MessageList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_feed, container, false);
        mContext = getActivity();
        this.display = getActivity().getWindowManager().getDefaultDisplay();
        lltFeedMain = (LinearLayout) view.findViewById(R.id.lltFeedMain);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        imgAdd = (ImageView) view.findViewById(R.id.imgRight);
        pDialog = new ProgressDialog(mContext);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        // The swipe distance is given in pixels.
        mSwipeLayout.setDistanceToTriggerSync(200);
        // A swipe runs the same path as the first load; the spinner is stopped in onPostExecute.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                refreshView();
            }
        });
        imgAdd.setImageResource(R.drawable.plus_icon);
        imgAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent userIntent = new Intent(getActivity(), UserList.class);
                // LEAVE_GROUP is used as the request code so that onActivityResult refreshes the
                // list when the user list returns.
                startActivityForResult(userIntent, Info.LEAVE_GROUP);
            }
        });
        // Called before lstGroup is assigned below. This works because the task's onPostExecute
        // runs later on the main thread, after onCreateView has returned.
        refreshView();
        Utility.applyTypeface(lltFeedMain, GlobalApp.fontHelveticaNeueNormal);
        txtHeader.setText("Messages");
        lstGroup = (ListView) view.findViewById(R.id.ll_member);
        memberList.clear();
        return view;
    }

    /**
     * Without a network only a toast is shown; no progress dialog appears and the list stays as it
     * was.
     */
    void refreshView() {
        if (Utility.isNetworkAvailable(mContext)) {
            RequestListTask requestTask = new RequestListTask();
            requestTask.execute();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the user's running activities off the main thread and starts the chat chain with
     * them. An AsyncTask executes only once, so each refresh builds a new task with empty
     * parameter and result lists.
     */
    public class RequestListTask extends AsyncTask<Void, Void, Void> {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        ArrayList<ActivityListModel> memberList = new ArrayList<ActivityListModel>();
        boolean isSuccess = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptied before the fetch so that the static list holds only this fetch's activities.
            mMemberList.clear();
            pDialog.setMessage("Processing...");
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JsonParser jParser = new JsonParser();
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            // The current local time is formatted, converted to UTC and split on a space. Index 0
            // is then the date part and index 1 the time part.
            String[] dateTimeArr = Utility.getUTCFromDateTime(Info.dbDateTimeFormat1.format(Calendar.getInstance().getTimeInMillis())).split(" ");
            postParams.add(new BasicNameValuePair("currentDate", dateTimeArr[0]));
            postParams.add(new BasicNameValuePair("currentTime", dateTimeArr[1]));
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.runningActivity, JsonParser.POST, postParams);
            memberList.clear();
            try {
                // If no JSON object came back, toString throws here and the catch below marks the
                // task as failed.
                Log.d("RequestListTask Resp", jObj.toString());
                // Success is detected by the text "Success" appearing anywhere in the serialized
                // response. Only then is Success.message read as an array.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
                    JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
                    if (members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject j = members.getJSONObject(i);
                            ActivityListModel data = new ActivityListModel();
                            // Each getString throws when its key is missing. That ends the loop,
                            // but the items added so far stay in memberList while isSuccess
                            // becomes false.
                            data.setFeedId(j.getString("feedId"));
                            data.setUserName(j.getString("userName"));
                            data.setUserId(j.getString("userId"));
                            data.setActivityType(j.getString("typeName"));
                            data.setUserImage(j.getString("profilePicture"));
                            data.setUserEmail(j.getString("email"));
                            memberList.add(data);
                        }
                    }
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs before isSuccess is checked, so the activities from a partly parsed response
            // also reach the static list.
            mMemberList.addAll(memberList);
            if (isSuccess) {
                if (memberList.size() > 0) {
                    // Joins the names with commas. For example, three activities give "g1,g2,g3",
                    // where each g is Utility.getGroupName applied to that activity's email and
                    // feed id.
                    String groupName = "";
                    for (ActivityListModel data : memberList) {
                        if (groupName.equalsIgnoreCase(""))
                            groupName = Utility.getGroupName(data.getUserEmail(), data.getFeedId());
                        else
                            groupName = groupName + "," + Utility.getGroupName(data.getUserEmail(), data.getFeedId());
                    }
                    // The progress dialog stays up here; the chat login and dialog fetch dismiss
                    // it later.
                    chatLogin(groupName, memberList);
                } else {
                    // The dialog fetch still runs, with an empty group string. The no-data text
                    // set below is hidden again by getDialogs if any dialogs come back.
                    chatLogin("",memberList);
                    txtNoData.setVisibility(View.VISIBLE);
                    txtNoData.setText("You have no messages.");
                    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                }
            } else {
                chatLogin("",memberList);
                txtNoData.setVisibility(View.VISIBLE);
                txtNoData.setText("You have no messages.");
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            }
            try {
                // Stops the swipe spinner whether or not a swipe started this fetch.
                mSwipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void chatLogin(String group, final ArrayList<ActivityListModel> memberList) {
        if (ChatService.getInstance().isLogedin()) {
            getDialogs(group,memberList);
        } else {
            login(group,memberList);
        }
    }

    /**
     * Both callers in this class call this only after isLogedin returned false. The else branch
     * covers a login that completed in the meantime: it asks for a session and logs in again only
     * if that fails.
     */
    void login(final String groupName, final ArrayList<ActivityListModel> memberList) {
        final QBUser user = new QBUser(Utility.getUserEmailFromPref(mContext), "password");
        if (!ChatService.getInstance().isLogedin()) {
            ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                @Override
                public void onSuccess() {
                    System.out.println("Login On success");
                    getDialogs(groupName,memberList);
                }

                @Override
                public void onError(List errors) {
                    System.out.println("Login On error : " + errors);
                    // Only the first error is shown, and the progress dialog is closed so the
                    // screen is not left blocked.
                    Toast.makeText(mContext, errors.get(0).toString(), Toast.LENGTH_SHORT).show();
                    if (MessageList.this.pDialog != null && MessageList.this.pDialog.isShowing())
                        MessageList.this.pDialog.dismiss();
                }
            });
        } else {
            ChatService.getInstance().getSession(user, new QBEntityCallbackImpl<QBSession>() {
                @Override
                public void onSuccess() {
                    System.out.println("Session On success");
                    getDialogs(groupName,memberList);
                }

                @Override
                public void onError(List<String> errors) {
                    System.out.println("Session On error : " + errors);
                    // When the session request fails, this falls back to a full login with the
                    // same user, then fetches the dialogs.
                    ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                        @Override
                        public void onSuccess() {
                            System.out.println("Session Login On success");
                            getDialogs(groupName,memberList);
                        }

                        @Override
                        public void onError(List errors) {
                            System.out.println("Session Login On error : " + errors);
                            Toast.makeText(mContext, errors.get(0).toString(), Toast.LENGTH_SHORT).show();
                            if (MessageList.this.pDialog != null && MessageList.this.pDialog.isShowing())
                                MessageList.this.pDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the chat dialogs for the given group string and shows them together with a list of
     * matching activities.
     */
    private void getDialogs(String groupName, final ArrayList<ActivityListModel> memberList) {

        final ArrayList<ActivityListModel> dialogActivities = new ArrayList<>();
        dialogActivities.clear();
        ChatService.getInstance().getDialogs(new QBEntityCallbackImpl() {
            @Override
            public void onSuccess(Object object, Bundle bundle) {
                // The result replaces the static dialog list.
                dialogs = (ArrayList<QBDialog>) object;
                // Sorts newest first by the time the last message was sent; for example, times
                // 100, 300 and 200 become 300, 200 and 100.
                Collections.sort(dialogs, new Comparator<QBDialog>(){
                    public int compare(QBDialog o1, QBDialog o2){
                        return Long.compare(o2.getLastMessageDateSent(), o1.getLastMessageDateSent());
                    }
                });
                for(QBDialog d : dialogs){
                    if(d.getType()==QBDialogType.GROUP) {
                        // One entry per dialog, so the lists line up by position: the activity of
                        // the dialog's feed id, or an empty one when none matches.
                        ActivityListModel group = new ActivityListModel();
                        for (ActivityListModel alm : memberList) {
                            // Takes the part of the dialog name after its first "-" and compares
                            // it to the feed id, ignoring case; for example, a name "x-42-y"
                            // matches feed "42". When several activities match, the last one wins.
                            if(d.getName().split("-")[1].equalsIgnoreCase(alm.getFeedId())){
                                group = alm;
                            }
                        }
                        dialogActivities.add(group);
                    }else{
                        ActivityListModel alm = new ActivityListModel();
                        dialogActivities.add(alm);
                    }
                }
                System.out.println("Memberlist : " + String.valueOf(memberList));
                // When no dialogs come back, the adapter is still replaced, so rows left from an
                // earlier refresh disappear and the no-data text shows.
                if (dialogs.size() > 0) {
                    txtNoData.setVisibility(View.GONE);
                    buildListView(dialogs,dialogActivities);
                } else {
                    adapter = new MessageListAdapter(dialogs, dialogActivities, getActivity());
                    lstGroup.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                    txtNoData.setVisibility(View.VISIBLE);
                    txtNoData.setText("You have no messages.");
                }
            }

            @Override
            public void onError(List errors) {
                // A refused session is dropped: log in again and fetch again. With the session
                // kept, fetching again would fail again without end, so the failure is shown.
                if (ChatService.getInstance().isLogedin()) {
                    Toast.makeText(mContext, errors.get(0).toString(), Toast.LENGTH_SHORT).show();
                    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                } else {
                    login(groupName,memberList);
                }
            }
        }, groupName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        System.out.println("MessageList.dialogs on activity result : requestCode"+requestCode);
        System.out.println("MessageList.dialogs on activity result : resultCode"+resultCode);
        // Both activities started from this fragment use LEAVE_GROUP as their request code, so any
        // return from UserList or ChatActivity refreshes the list.
        if (requestCode == Info.LEAVE_GROUP || resultCode == Info.LEAVE_GROUP) {
            System.out.println("MessageList.dialogs size on activity result : "+(dialogs == null ? 0 : dialogs.size()));
            refreshView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * memberList here is the dialog-aligned list from getDialogs, so index i of both lists refers
     * to the same dialog.
     */
    void buildListView(final List<QBDialog> dialogs, final ArrayList<ActivityListModel> memberList) {
        adapter = new MessageListAdapter(dialogs, memberList, getActivity());
        lstGroup.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        lstGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the sorted dialog list the adapter holds.
                QBDialog selectedDialog = (QBDialog) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dialog", selectedDialog);
                if(selectedDialog.getType()==QBDialogType.GROUP){
                    // The title is built from the aligned activity; for example, user name "Sam"
                    // and type "Hike" give "Sam's Hike Group".
                    bundle.putString("group_name", getGroupName(memberList.get(position).getUserName(),memberList.get(position).getActivityType()));
                    bundle.putString("group_img", memberList.get(position).getUserImage());
                }else {
                    // Private dialogs pass empty strings for the name and image.
                    bundle.putString("group_name", "");
                    bundle.putString("group_img", "");
                }
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtras(bundle);
                // Started with LEAVE_GROUP so that returning from the chat refreshes the list.
                startActivityForResult(intent, Info.LEAVE_GROUP);
            }
        });
    }


    /**
     * Uses the same format MessageListAdapter uses for group row titles.
     */
    private String getGroupName(String userName, String typeName){
        return userName+"'s "+typeName+" Group";
    }

}
