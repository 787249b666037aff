/*
 * Shows activity types in a grid and writes the chosen one back into static members of
 * HostActivity. Each type is a map with activityTypeId, typeName and typeImage. Tapping an
 * ordinary type sets HostActivity's label and selected id and hides its menu. Type "28" instead
 * opens a dialog that asks for a keyword. OtherActivityAsync then posts that keyword with the
 * stored user id and access code. If the response text contains "Success", the same three
 * HostActivity members are set on the UI thread, with the keyword as the label and "28" as the id.
 */
package com.bralerio.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityTypePagerFragment extends Fragment {
    /**
     * The grid reads this list directly. A list passed to the constructor replaces this empty one
     * by reference, so later changes to the caller's list reach the grid.
     */
    List<HashMap<String, String>> activityType = new ArrayList<HashMap<String, String>>();
    Context mContext;

    /**
     * This is the only place the list is set; the no-argument constructor keeps the empty list,
     * which gives an empty grid.
     */
    public ActivityTypePagerFragment(List<HashMap<String, String>>
                                             m_activityType) {

        activityType = m_activityType;

    }

    public ActivityTypePagerFragment() {

    }

    public static ActivityTypePagerFragment newInstance(List<HashMap<String, String>>
                                                                m_activityType) {
        ActivityTypePagerFragment fragment = new ActivityTypePagerFragment(m_activityType);

        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached for the adapter, the dialog and the task. openSearchDialog and
        // OtherActivityAsync cast it to ActionBarActivity, so the host must be one.
        mContext=getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_activity_type, container, false);

        try {
            GridView gridACtivityType = (GridView) rootView.findViewById(R.id.gridACtivityType);

            gridACtivityType.setAdapter(new GridItemAdapter());

        } catch (Exception E) {
            E.printStackTrace();
        }

        return rootView;
    }

    class GridItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activityType.size();
        }

        @Override
        public Object getItem(int position) {
            return activityType.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; nothing here relies on item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            // A new row is inflated on every call and convertView is ignored, so scrolling builds
            // fresh views each time.
            v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_grid_activity_type, parent, false);

            try {

                LinearLayout lltActivityTypeItem;
                ImageView imgActivityTypeItem;
                TextView txtActivityTypeItem;

                lltActivityTypeItem = (LinearLayout) v.findViewById(R.id.lltActivityTypeItem);
                imgActivityTypeItem = (ImageView) v.findViewById(R.id.imgActivityTypeItem);
                txtActivityTypeItem = (TextView) v.findViewById(R.id.txtActivityTypeItem);

                final HashMap<String, String> map = activityType.get(position);
                String typeId = map.get("activityTypeId");
                String typeName = map.get("typeName");
                String typeImage = map.get("typeImage");

                // For type "28", the remote image is set first and then overwritten just below
                // with the local default drawable.
                Utility.setImage(mContext, imgActivityTypeItem, typeImage);

                // type "28" is the free-text "other" activity
                if(typeId.equalsIgnoreCase("28")){
                    imgActivityTypeItem.setImageResource(R.drawable.ic_default_profile);
                }
                txtActivityTypeItem.setText(typeName);
                // Copied into final locals so the click listener can capture this row's values.
                final String finalTypeId = typeId;
                final String finalTypeName = typeName;
                lltActivityTypeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(finalTypeId.equalsIgnoreCase("28")){
                            openSearchDialog();
                        }else{
                            // These are static members of HostActivity, so the selection only
                            // takes effect while that activity's views exist.
                            HostActivity.txtActivitytype.setText(finalTypeName);
                            HostActivity.selectedActivityId = finalTypeId;
                            HostActivity.lltActivityMenu.setVisibility(View.GONE);
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            return v;
        }
    }

    public void openSearchDialog() {
        // The display is passed to Utility.setWidthOfDialogLayout to size the dialog's layout.
        Display display = ((ActionBarActivity) mContext).getWindowManager().getDefaultDisplay();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own drawing show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_other_search);
        // Cancelable, so the back key closes the dialog without sending any request.
        dialog.setCancelable(true);


        LinearLayout lltDialogAlert;
        // set values for custom dialog components - text, image and button
        lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogSearch);
        final EditText edtSearch= (EditText) dialog.findViewById(R.id.edtSearch);
        TextView btnYes = (TextView) dialog
                .findViewById(R.id.btnOk);


        Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);

        Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);


        dialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyWord=edtSearch.getText().toString().trim();
                // The keyword is trimmed first, so whitespace-only input counts as empty; it shows
                // the error and keeps the dialog open.
                if(TextUtils.isEmpty(keyWord)){
                    edtSearch.setError("Please Enter Search Keyword");
                }else {
                    // The task already holds the keyword, so dismissing the dialog right after
                    // starting it loses nothing.
                    new OtherActivityAsync(keyWord).execute();
                    dialog.dismiss();
                    Utility.hideKeyboard(mContext);
                }
            }
        });
    }
    public class OtherActivityAsync extends AsyncTask<Void,Void,Void>{
        /**
         * Filled in doInBackground; each search creates a new task, so the list starts empty.
         */
        ArrayList<BasicNameValuePair>postParams=new ArrayList<BasicNameValuePair>();
        String searchKeyword="";
        public OtherActivityAsync(String m_searchKeyword){
            searchKeyword=m_searchKeyword;
        }
        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("activityName", searchKeyword));
            // POSTs userId, accessCode and activityName to saveOtherActivity and waits for the
            // parsed JSON on this worker thread.
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.saveOtherActivity, JsonParser.POST, postParams);
            try {
                Log.d("OtherActivityAsync Resp",jObj.toString());
                // Success is judged by searching the whole JSON text for "Success", so the word
                // anywhere in the response counts. Any exception is only logged and leaves
                // HostActivity unchanged.
                if(jObj.toString().contains("Success")){

                    ((ActionBarActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HostActivity.txtActivitytype.setText(searchKeyword);
                            HostActivity.selectedActivityId = "28";
                            HostActivity.lltActivityMenu.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (Exception er){
                er.printStackTrace();
            }

            return null;
        }
    }





}
