/*
 * An activity that shows two swipeable pages of people lists, followers and following, for the
 * user whose id comes in the launching intent. onCreate reads the start page and the user id from
 * the intent extras and sets up the inner adapter on the pager. It then wires the underline and
 * tab indicators to the pager, and finally posts a jump to the start page. The adapter builds each
 * page's fragment from its index, choosing the web endpoint and tab title, and gives both pages
 * the same userId.
 */
package com.bralerio.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

public class FindPeopleListPager extends BaseActionBarActivity {

    LinearLayout lltTabPagerMain;
    Context mContext;

    ViewPager pager;
    PagerAdapter adapter;
    TabPageIndicator tabPageindicator;
    UnderlinePageIndicator underlineindicator;

    ImageView imgLeft;
    TextView txtHeader;

    /**
     * Tab titles; the array's length sets the page count, and each entry is also passed to its
     * fragment as the tab name.
     */
    public static String[] CONTENT = new String[]{"Followers", "Following"};
    /**
     * Intent extra key for the start page index: 0 opens Followers and 1 opens Following; when the
     * extra is absent the index defaults to 0.
     */
    public static String TAG = "whichList";

    int whichList = 0;
    String userId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_view_pager_main);
        try {
            lltTabPagerMain = (LinearLayout) findViewById(R.id.lltTabPagerMain);
            imgLeft = (ImageView) findViewById(R.id.imgLeft);
            txtHeader = (TextView) findViewById(R.id.txtHeader);

            pager = (ViewPager) findViewById(R.id.pager);
            tabPageindicator = (TabPageIndicator) findViewById(R.id.TabPageindicator);
            underlineindicator = (UnderlinePageIndicator) findViewById(R.id.Underlineindicator);

            Intent i = getIntent();
            whichList = i.getIntExtra(TAG, 0);
            // getStringExtra returns null when the extra is absent, so userId can reach the
            // fragments as null.
            userId = i.getStringExtra("userId");

            adapter = new WorkoutPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
            // There are only two pages, so a limit of 2 keeps both fragments alive and swiping
            // back and forth does not rebuild either list.
            pager.setOffscreenPageLimit(2);

            // The pager keeps one page listener: the tabs take it and pass each page change on to
            // the underline.
            underlineindicator.setViewPager(pager);
            tabPageindicator.setViewPager(pager);
            tabPageindicator.setOnPageChangeListener(underlineindicator);
            // The page switch is posted to run on a later pass of the main thread, after the
            // indicators above are wired, so the tabs and underline follow the jump to the start
            // page.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(whichList);
                }
            });

            Utility.applyTypeface(lltTabPagerMain, GlobalApp.fontHelveticaNeueNormal);
            imgLeft.setImageResource(R.drawable.back_icon);
            txtHeader.setText("Find People");
            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class WorkoutPagerAdapter extends FragmentStatePagerAdapter {
        public WorkoutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any index inside the array; for example, position 3 gives 3 % 2 =
            // 1, which is "Following".
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public Fragment getItem(int position) {
            String url = "";
            String whichTab = "";
            // Positions other than 0 and 1 would fall through with an empty url and title, but
            // getCount keeps the pager within 0..1.
            switch (position) {
                case 0:
                    url = WebUrl.followersList;
                    whichTab = CONTENT[0];
                    break;
                case 1:
                    url = WebUrl.followingList;
                    whichTab = CONTENT[1];
                    break;
            }
            return FindPeopleList.newInstance(url, whichTab, userId);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells the pager that existing page fragments stay valid when the
            // adapter is notified, so the pages are not torn down and rebuilt.
            return POSITION_UNCHANGED;
        }
    }

}
