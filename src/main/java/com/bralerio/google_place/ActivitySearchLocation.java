/*
 * Looks up typed text with the platform Geocoder on a background thread, lists the matches, and on
 * a tap closes the screen once the caller's fields are set. The search icon starts a
 * SearchPlaceTask, whose onPostExecute replaces places and builds the list adapter from that same
 * list in the same order. The item listener reads places by list position, so the adapter and
 * places must always be replaced together.
 */
package com.bralerio.google_place;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.account.AccountProfile;
import com.bralerio.activity.HostActivity;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;

/**
 * Searches a place by the text typed and hands the picked one to the screen that opened it
 * (extra "activityName": "HostActivity" or "AccountProfile") through that screen's static
 * txtLocation, latitude and longitude.
 */
public class ActivitySearchLocation extends BaseActionBarActivity {
	LinearLayout lltSearchLocationMain;
	ImageView imgLeft;
	ImageView imgSearch;
	TextView txtHeader;
	ProgressBar progressbar;
	AutoCompleteTextView autoCompView;
	ListView lstSearchItems;
	Context mContext;
	/**
	 * Stays empty unless the launching intent carries the extra; any value other than
	 * "HostActivity" (case ignored), the empty default included, sends the result to
	 * AccountProfile.
	 */
	String activityName = "";
	List<Address> places = new ArrayList<Address>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);
		mContext = this;
		if (getIntent().getStringExtra("activityName") != null) {
			activityName = getIntent().getStringExtra("activityName");
		}

		lltSearchLocationMain = (LinearLayout) findViewById(R.id.lltSearchLocationMain);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgSearch = (ImageView) findViewById(R.id.imgSearch);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		autoCompView = (AutoCompleteTextView) findViewById(R.id.atv_places);
		lstSearchItems = (ListView) findViewById(R.id.lstSearchItems);

		Utility.applyTypeface(lltSearchLocationMain, GlobalApp.fontHelveticaNeueNormal);
		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText("Search Location");

		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchKeyword = autoCompView.getText().toString().trim();
				// Blank or whitespace-only input starts no search; otherwise the keyboard is
				// hidden and a new task runs for each tap.
				if (!TextUtils.isEmpty(searchKeyword)) {
					Utility.hideKeyboard(mContext);
					new SearchPlaceTask(searchKeyword).execute();
				}
			}
		});

		lstSearchItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes places directly, which holds because onPostExecute builds
				// the adapter's strings from places one for one, in order.
				Address place = places.get(position);
				String text = getPlaceText(place);
				// Coordinates are handed over as decimal strings, for example 48.8566 becomes
				// "48.8566".
				String lat = String.valueOf(place.getLatitude());
				String lng = String.valueOf(place.getLongitude());
				if (activityName.equalsIgnoreCase("HostActivity")) {
					HostActivity.txtLocation.setText(text);
					HostActivity.latitude = lat;
					HostActivity.longitude = lng;
				} else {
					AccountProfile.txtLocation.setText(text);
					AccountProfile.latitude = lat;
					AccountProfile.longitude = lng;
				}
				// Nothing is returned through setResult; the caller's static fields are already
				// set when this screen closes.
				finish();
			}
		});
	}

	static String getPlaceText(Address place) {
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
			lines.add(place.getAddressLine(i));
		}
		return lines.isEmpty() ? place.getFeatureName() : TextUtils.join(", ", lines);
	}

	/**
	 * Runs the geocoder lookup off the main thread; the progress bar shows before it starts and
	 * hides when the results arrive.
	 */
	public class SearchPlaceTask extends AsyncTask<Void, Void, List<Address>> {
		String searchKeyword;

		public SearchPlaceTask(String m_searchKeyword) {
			this.searchKeyword = m_searchKeyword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Address> doInBackground(Void... params) {
			try {
				// At most 10 matches are asked for; any exception, such as no network or no
				// geocoder backend, is logged and yields an empty list instead.
				return new Geocoder(mContext).getFromLocationName(searchKeyword, 10);
			} catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<Address>();
			}
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			// places is replaced before the adapter is set, so item taps index the new results.
			places = result;
			ArrayList<String> texts = new ArrayList<String>();
			for (Address place : places) {
				texts.add(getPlaceText(place));
			}
			lstSearchItems.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, texts));
		}
	}
}
