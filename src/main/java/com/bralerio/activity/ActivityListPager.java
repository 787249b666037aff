/*
 * Builds the "My Activity" screen as a ViewPager with three tabs whose titles come from CONTENT.
 * Each page is an ActivityList created with the web-service URL and tab name that match its
 * position. onCreateView inflates the layout, attaches the adapter and wires both indicators to
 * the same pager. The tab indicator forwards page changes to the underline indicator, so the two
 * stay in step. The plus icon in the header opens HostActivity with an empty feedId.
 */
package com.bralerio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

public class ActivityListPager extends Fragment {
    PagerAdapter adapter;
    ViewPager pager;
    TabPageIndicator tabPageindicator;
    UnderlinePageIndicator underlineindicator;
    /**
     * Order matters: getItem maps positions 0, 1 and 2 to these entries and to their URLs, and
     * getCount and getPageTitle use its length. Adding a tab therefore needs both a new entry here
     * and a new case in getItem.
     */
    public static String[] CONTENT = new String[]{"Upcoming", "Completed","Requests"};
    Context mContext;
    LinearLayout lltTabPagerMain;
    ImageView imgRight;
    TextView txtHeader;

    /**
     * No arguments are stored; each page gets its data source from the adapter instead.
     */
    public static ActivityListPager newInstance() {
        ActivityListPager fragment = new ActivityListPager();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated through the activity's context and not attached to container,
        // because the pager hierarchy adds it itself.
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.tab_view_pager_main,container,false);

        mContext = getActivity();

        try{
            lltTabPagerMain = (LinearLayout)view.findViewById(R.id.lltTabPagerMain);
            imgRight = (ImageView)view. findViewById(R.id.imgRight);
            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            pager = (ViewPager)view. findViewById(R.id.pager);
            tabPageindicator = (TabPageIndicator)view. findViewById(R.id.TabPageindicator);
            underlineindicator = (UnderlinePageIndicator)view. findViewById(R.id.Underlineindicator);

            // The child fragment manager makes the page fragments belong to this fragment, so they
            // are kept and restored with it.
            adapter = new WorkoutPagerAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);

            // With a limit of 3 and only 3 pages, every page stays alive once created, so
            // switching tabs does not rebuild any of them.
            pager.setOffscreenPageLimit(3);

            underlineindicator.setViewPager(pager);
            tabPageindicator.setViewPager(pager);
            // Forwards the tab indicator's page changes to the underline indicator, so the
            // underline follows the selected tab.
            tabPageindicator.setOnPageChangeListener(underlineindicator);

            Utility.applyTypeface(lltTabPagerMain, GlobalApp.fontHelveticaNeueNormal);

            imgRight.setImageResource(R.drawable.plus_icon);
            txtHeader.setText("My Activity");

            imgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, HostActivity.class);
                    // The key is present with an empty value, so the receiver reads "" rather than
                    // null.
                    intent.putExtra("feedId", "");
                    startActivity(intent);
                }
            });
        }catch (Exception er){

            er.printStackTrace();

        }
        return view;
    }

    class WorkoutPagerAdapter extends FragmentStatePagerAdapter {
        public WorkoutPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array; with 3 tabs, position 4 gives
            // CONTENT[1].
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment=null;
            String URL="";
            String whichTab ="";
            // A position outside 0 to 2 matches no case, leaving URL and whichTab as empty
            // strings, and an ActivityList is still created with them.
            switch (position){
                case 0:
                    URL= WebUrl.upcomingActivity;
                    whichTab = CONTENT[0];
                    break;
                case 1:
                    URL=WebUrl.completedActivity;
                    whichTab = CONTENT[1];
                    break;
                case 2:
                    URL=WebUrl.getFeedPendingRequests;
                    whichTab = CONTENT[2];
                    break;
            }
            fragment =  ActivityList.newInstance(URL,whichTab);

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED makes notifyDataSetChanged keep the existing page fragments
            // instead of recreating them.
            return FragmentStatePagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

}
