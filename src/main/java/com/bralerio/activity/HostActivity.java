/*
 * Builds the host-an-activity form: collapsible rows for type, location, venue, group size, skill,
 * day, start time, duration and details, whose pickers write into string fields that are posted to
 * the server on save. On start it downloads activity types into a paged grid. When a feed id is
 * passed, it also loads that feed and fills the form for editing. The check button validates
 * location, duration and start time, builds the day list, then runs a task that posts the fields,
 * adding the feed id when editing. Several fields are static, so they outlive one instance and are
 * reset in onCreate.
 */
package com.bralerio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.google_place.ActivitySearchLocation;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.LockableScrollView;
import com.bralerio.helper.Utility;
import com.bralerio.helper.dialview.DialModel;
import com.bralerio.helper.dialview.DialView;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;
import com.viewpagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in plain string fields. Listeners and the edit load set them, and
 * CreateFeedTask reads them when posting.
 */
public class HostActivity extends BaseActionBarActivity {

	// Toolbar Controls
	ImageView imgLeft, imgRight;
	TextView txtHeader;
	// View
	LinearLayout lltHostActivityMain;
	
	/**************************************************
	 * activity_host.xml
	 **************************************************/
	LockableScrollView scrollView;
	/**
	 * Each row layout, when clicked, switches its matching menu layout between VISIBLE and GONE.
	 */
	LinearLayout lltActivity, lltLocation, lltVenue, lltGroupSize, lltSkillLevel, lltDay, lltStartTime,
			lltDuration, lltDetails;
	// Activity Menu
	public static LinearLayout lltActivityMenu;

	// Venue Menu
	public static LinearLayout lltVenueMenu;
	ImageView imgIndoor, imgOutdoor;
	
	// Group Size Menu
	public static LinearLayout lltGroupSizeMenu;
	
	// Skilllevel Menu
	public static LinearLayout lltSkillLevelMenu;
	
	// Day Menu
	public static LinearLayout lltDayMenu;
	
	// Start time Menu
	public static LinearLayout lltStartTimeMenu;
	
	// Duration Menu
	public static LinearLayout lltDurationMenu, lltDurationSubMenu;
	
	// Details Menu
	public static LinearLayout lltDetailsMenu;
	
	
	// Views
	public static TextView txtActivitytype, txtLocation;
	TextView txtVenue, txtGroupSize, txtSkillLevel, txtSelectedDay, txtStartTime, txtDuration;
	/**
	 * Static, so it is shared across classes; it is "1" until a type is chosen.
	 */
	public static String selectedActivityId = "1";
	EditText edtDetails;

	CheckBox chkAllDay;
	NumberPicker numberGroup, numberHour, numberMinute;
	// Activity ScreenSlide Pager
	ViewPager mPager;
	PagerAdapter mPagerAdapter;

	// Indicator
	CirclePageIndicator mIndicator;

	DialView skillSelector;
	
	GridView gridDays;
	
	/**
	 * Activity types parsed from the server, with id 28 ("Other") moved to the end. The pager
	 * slices this list nine entries per page.
	 */
	public ArrayList<HashMap<String, String>> activityTypeMain = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> activityType1 = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> activityType2 = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> activityType3 = new ArrayList<HashMap<String, String>>();
	/**
	 * Number of pager pages. It stays 0 until GetActivityListTask finishes, so the pager shown at
	 * first is empty.
	 */
	int pagerCount = 0;
	
	/**
	 * Selected days, each in the "<date>_:_<day of week>" form used by the day grid. Today is
	 * added in onCreate, so one day is selected by default. The save handler turns these into
	 * feedDuration and the earliest start date.
	 */
	ArrayList<String> selectedCustomCalDays = new ArrayList<String>();
	/**
	 * Comma-separated UTC dates of the selected days at startTime. The save handler builds it and
	 * CreateFeedTask posts it.
	 */
	String feedDuration = "";
	
	/**
	 * Coordinates as strings. An empty or "0" value counts as unset, and CreateFeedTask then falls
	 * back to the stored preferences.
	 */
	public static String latitude = "";
	public static String longitude = "";
	/**
	 * Replaced in onCreate by the four labels "00", "15", "30" and "45". The minute picker's value
	 * is an index into this array.
	 */
	String [] minuteValues = new String[4]; 
	
	Context mContext;
	
	/**
	 * Form values posted by CreateFeedTask. Defaults: venue "1" is Indoor, skill "1" is Beginner,
	 * group size is "1", and duration is one hour in "HH:mm:ss". startTime and startDate are set
	 * in onCreate, then overwritten by the time dialog, the day selection or an edit load.
	 */
	String feedId = "", activityTypeId = "1", activityType = "", venue = "1", skill = "1", groupSize = "1", startTime = "", 
			startDate = "", duration = "01:00:00", details = "", location = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host);
		mContext = HostActivity.this;

		try {

			// feedId is null when no extra was passed. TextUtils.isEmpty treats null as empty, so
			// a missing extra means create mode.
			feedId = getIntent().getStringExtra("feedId");
			// Statics outlive this activity. Resetting them here stops a previous form's type and
			// coordinates from carrying into a new one.
			selectedActivityId = "1";
			latitude = longitude = "";
			
			lltHostActivityMain = (LinearLayout) findViewById(R.id.lltHostActivityMain);
			
			// Toolbar Controls
			scrollView = (LockableScrollView) findViewById(R.id.scrollView);
			imgLeft = (ImageView) findViewById(R.id.imgLeft);
			imgRight = (ImageView) findViewById(R.id.imgRight);
			txtHeader = (TextView) findViewById(R.id.txtHeader);

			// Controls of activity_host.xml
			// Activity Type
			lltActivity = (LinearLayout) findViewById(R.id.lltActivityType);
			lltActivityMenu = (LinearLayout) findViewById(R.id.lltActivityMenu);
			txtActivitytype = (TextView) findViewById(R.id.txtActivitytype);

			mPager = (ViewPager) findViewById(R.id.pager);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			
			// Location
			lltLocation = (LinearLayout) findViewById(R.id.lltLocation);
			
			// Venue
			lltVenue = (LinearLayout) findViewById(R.id.lltVenue);
			lltVenueMenu = (LinearLayout) findViewById(R.id.lltVenueMenu);
			imgIndoor = (ImageView) findViewById(R.id.imgIndoor);
			imgOutdoor = (ImageView) findViewById(R.id.imgOutdoor);
			txtVenue = (TextView) findViewById(R.id.txtVenue);

			//Group size
			lltGroupSize = (LinearLayout) findViewById(R.id.lltGroupSize);
			lltGroupSizeMenu = (LinearLayout) findViewById(R.id.lltGroupSizeMenu);
			txtGroupSize = (TextView) findViewById(R.id.txtGroupSize);
			numberGroup = (NumberPicker) findViewById(R.id.numberGroup);
			
			// Skill level
			lltSkillLevel = (LinearLayout) findViewById(R.id.lltSkillLevel);
			lltSkillLevelMenu = (LinearLayout) findViewById(R.id.lltSkillLevelMenu);
			skillSelector = (DialView) findViewById(R.id.skillSelector);
			txtSkillLevel = (TextView) findViewById(R.id.txtSkillLevel);
			
			// Day
			lltDay = (LinearLayout) findViewById(R.id.lltDay);
			lltDayMenu = (LinearLayout) findViewById(R.id.lltDayMenu);
			txtSelectedDay = (TextView) findViewById(R.id.txtSelectedDay);
			gridDays = (GridView) findViewById(R.id.gridDay);

			// Start Time
			lltStartTime = (LinearLayout) findViewById(R.id.lltStartTime);
			lltStartTimeMenu = (LinearLayout) findViewById(R.id.lltStartTimeMenu);
			txtStartTime = (TextView) findViewById(R.id.txtStartTime);
			
			//Duration
			lltDuration = (LinearLayout) findViewById(R.id.lltDuration);
			lltDurationMenu = (LinearLayout) findViewById(R.id.lltDurationMenu);
			lltDurationSubMenu = (LinearLayout) findViewById(R.id.lltDurationSubMenu);
			txtDuration = (TextView) findViewById(R.id.txtDuration);
			chkAllDay = (CheckBox) findViewById(R.id.chkAllDay);
			numberHour = (NumberPicker) findViewById(R.id.numberHour);
			numberMinute = (NumberPicker) findViewById(R.id.numberMinute);
			
			// Details
			lltDetails = (LinearLayout) findViewById(R.id.lltDetails);
			lltDetailsMenu = (LinearLayout) findViewById(R.id.lltDetailsMenu);
			edtDetails = (EditText) findViewById(R.id.edtDetails);
			
			txtLocation = (TextView) findViewById(R.id.txtLocation);
			Utility.applyTypeface(lltHostActivityMain, GlobalApp.fontHelveticaNeueNormal);
			
			imgLeft.setImageResource(R.drawable.back_icon);
			imgRight.setImageResource(R.drawable.check_white);
			txtHeader.setText("Host Activity");	
			
			 // A new activity defaults to starting now, today; an edit's load replaces this.
			 startTime = Info.Hr24TimeFormat.format(Calendar.getInstance().getTime());
			 startDate = Info.dbDateFormat.format(Calendar.getInstance().getTime());
			txtStartTime.setText(Info.AmPmTimeFormat.format(Calendar.getInstance().getTime()).toUpperCase(Locale.getDefault()));
			// In edit mode the feed is fetched. Without a network the form keeps its create
			// defaults under the edit header.
			if(!TextUtils.isEmpty(feedId)){
				txtHeader.setText("Edit Activity");
				if (Utility.isNetworkAvailable(mContext)) {
					new GetFeedTask().execute();
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
				}
			}
			
			
			// Hide the activity menu first
			lltActivityMenu.setVisibility(View.GONE);
			
			fillActivityTypePager();
			
			// pagerCount is still 0 here, so this first adapter shows no pages.
			// GetActivityListTask installs a fresh adapter once the count is known.
			mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			mIndicator.setViewPager(mPager);
			mPager.setOffscreenPageLimit(1);
			
			 // Dial positions 0 to 3 map to skill codes "1" to "4" with matching labels, and any
			 // other position falls back to Beginner. For example, turning the dial to position 2
			 // shows "Advanced" and posts skill "3".
			 skillSelector
	    		.getModel()
	    		.addListener(
	    				new DialModel.Listener() {
	    					@Override
	    					public void onDialPositionChanged(
	    							DialModel sender,
	    							int nicksChanged) {
	    						String skillLevel = "Beginner";
	    						// Map the dial position to a skill level
	    						switch (sender
	    								.getCurrentNick()) {
	    							 case 0:skillLevel = "Beginner";skill = "1";break;
	    							 case 1:skillLevel = "Intermediate";skill = "2";break;
	    							 case 2:skillLevel = "Advanced";skill = "3";break;
	    							 case 3:skillLevel = "Professional";skill = "4";break;
	    							 default:
	    							skillLevel = "Beginner";
	    							skill = "1";
	    						}
	    						txtSkillLevel.setText(skillLevel);
	    					}
	    				});
	    		
	    		
			// Activity Menu
			lltActivity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lltActivityMenu.getVisibility() == View.VISIBLE) {
						lltActivityMenu.setVisibility(View.GONE);
					} else {
						lltActivityMenu.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// Activity location
			lltLocation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No result is read back here. The save handler only checks that the static
					// txtLocation is non-empty, and the coordinates come from the static latitude
					// and longitude or, if unset, from preferences.
					Intent intent = new Intent(mContext, ActivitySearchLocation.class);
					intent.putExtra("activityName", "HostActivity");
					startActivity(intent);
				}
			});
			
			// Venue Menu
			lltVenue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lltVenueMenu.getVisibility() == View.VISIBLE) {
						lltVenueMenu.setVisibility(View.GONE);
					} else {
						lltVenueMenu.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// Venue codes are "1" for Indoor and "2" for Outdoor. Choosing either also closes the
			// menu.
			imgIndoor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					txtVenue.setText("Indoor");
					lltVenueMenu.setVisibility(View.GONE);
					venue = "1";
				}
			});
			
			imgOutdoor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					txtVenue.setText("Outdoor");
					lltVenueMenu.setVisibility(View.GONE);
					venue = "2";
				}
			});
		
			// Group size Menu
			lltGroupSize.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lltGroupSizeMenu.getVisibility() == View.VISIBLE) {
						lltGroupSizeMenu.setVisibility(View.GONE);
					} else {
						lltGroupSizeMenu.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// Group size ranges from 1 to 50. The picker writes both the label and groupSize as a
			// decimal string.
			numberGroup.setMinValue(1);
			numberGroup.setMaxValue(50);
			numberGroup.setValue(1);
			numberGroup.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					txtGroupSize.setText(newVal+"");
					groupSize = newVal+"";
				}
			});
			
			
			
			// Skill level Menu
			lltSkillLevel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Scrolling is turned off while the skill dial is open, so drags on the dial
					// are not taken by the scroll view. It is turned back on when the dial closes.
					if (lltSkillLevelMenu.getVisibility() == View.VISIBLE) {
						lltSkillLevelMenu.setVisibility(View.GONE);
						scrollView.setEnableScrolling(true);
					} else {
						lltSkillLevelMenu.setVisibility(View.VISIBLE);
						scrollView.setEnableScrolling(false);
					}
				}
			});
		
			
			// Seven day tiles from today onward, built with the same two formats as the
			// preselected entry below. That lets the adapter match selections by plain string
			// equality.
			String arrDays[] = new String[7];
			for (int i = 0; i < 7; i++) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, i);
				arrDays[i] = Info.dateFormat.format(c.getTime()) + "_:_"+ Info.dayOfWeek.format(c.getTime());
			}
			selectedCustomCalDays.add(Info.dateFormat.format(Calendar.getInstance().getTime()) + "_:_"+ Info.dayOfWeek.format(Calendar.getInstance().getTime()));
			CalendarDateAdapter daysAdapter = new CalendarDateAdapter(mContext, Calendar.getInstance(), arrDays);
			gridDays.setAdapter(daysAdapter);
			
			// Day Menu
			lltDay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lltDayMenu.getVisibility() == View.VISIBLE) {
						lltDayMenu.setVisibility(View.GONE);
					} else {
						lltDayMenu.setVisibility(View.VISIBLE);
					}
				}
			});
			
			
			// Start time Menu
			lltStartTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The menu toggles, but the time dialog opens on every click, whether the menu
					// opened or closed.
					if (lltStartTimeMenu.getVisibility() == View.VISIBLE) {
						lltStartTimeMenu.setVisibility(View.GONE);
					} else {
						lltStartTimeMenu.setVisibility(View.VISIBLE);
					}
					// Open select time dialog
					openStartTimeDialog();
				}
			});			

			// Duration menu
			lltDuration.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lltDurationMenu.getVisibility() == View.VISIBLE) {
						lltDurationMenu.setVisibility(View.GONE);
					} else {
						lltDurationMenu.setVisibility(View.VISIBLE);
					}
				}
			});	
			
			// Checking All day fixes the duration at "24:00:00" and hides the pickers. Unchecking
			// rebuilds the duration from the pickers: for example, hour 2 with minute index 1
			// gives "02:15:00".
			chkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						lltDurationSubMenu.setVisibility(View.GONE);
						txtDuration.setText("24:00 Hr");
						duration = "24:00:00";
					} else {
						lltDurationSubMenu.setVisibility(View.VISIBLE);
						String hrStr = numberHour.getValue()+"";
						if (Integer.parseInt(hrStr) < 10) {
							hrStr = "0" + hrStr;
						}
						String minStr = minuteValues[numberMinute.getValue()]+"";
						txtDuration.setText(hrStr+":"+minStr+" Hr");
						duration = hrStr+":"+minStr+":00";
					}
				}
			});
			
			// Hours range from 0 to 4 and start at 1, matching the default one-hour duration.
			// Hours below 10 get a leading zero, so every duration has the form "HH:mm:00".
			numberHour.setMinValue(0);
			numberHour.setMaxValue(4);
			numberHour.setValue(1);
			numberHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					String hrStr = newVal+"";
					String minStr = minuteValues[numberMinute.getValue()]+"";
					if (newVal < 10) {
						hrStr = "0" + newVal;
					} 
					txtDuration.setText(hrStr+":"+minStr+" Hr");
					duration = hrStr+":"+minStr+":00";
				}
			});
			
			// Minute numberPicker: 00, 15, 30, 45
			minuteValues = new String[4]; 
			// Each label is i*15, padded to two digits: index 0 gives "0", padded to "00", then
			// come "15", "30" and "45".
			for (int i = 0; i < minuteValues.length; i++) {
				String number = ""+(i*15);
				minuteValues[i] = number.length() < 2 ? "0"+number : number;
			}			
			
			// The range 0..3 matches the four labels, so getValue() returns an index into
			// minuteValues, not a number of minutes.
			numberMinute.setDisplayedValues(minuteValues);
			numberMinute.setMinValue(0);
			numberMinute.setMaxValue(minuteValues.length-1);
			numberMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					String hrStr = numberHour.getValue()+"";
					String minStr = minuteValues[newVal]+"";
					if (numberHour.getValue() < 10) {
						hrStr = "0" + hrStr;
					}	
					txtDuration.setText(hrStr+":"+minStr+" Hr");
					duration = hrStr+":"+minStr+":00";
				}
			});

			
			// Details menu
			lltDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lltDetailsMenu.getVisibility() == View.VISIBLE) {
						lltDetailsMenu.setVisibility(View.GONE);
					} else {
						lltDetailsMenu.setVisibility(View.VISIBLE);
					}
					// The scroll is posted so it runs after layout has measured the newly shown
					// details box. Scrolling at once would use the old height.
					scrollView.post(new Runnable() {
				        @Override
				        public void run() {
				        	scrollView.fullScroll(View.FOCUS_DOWN);
				        }
				    });
				}
			});	
			
			
			// Toolbar buttons Listeners
			imgLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			imgRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Save needs a network. It then builds the day data and validates in order:
					// location present, duration not zero, start not in the past. CreateFeedTask
					// runs only if all three pass.
					if (Utility.isNetworkAvailable(mContext)) {
					
						ArrayList<String> selectedDaysList = new ArrayList<>();
						if (selectedCustomCalDays.size() > 0) {
							for (int k = 0; k < selectedCustomCalDays.size(); k++) {
								try {
									if (k==0) {
										// Each day's local date plus startTime is converted to UTC
										// and only the date part is kept, so a day can shift
										// across midnight. Two selected days give "d1,d2" in UTC
										// dates. A day whose text fails to parse is skipped in
										// both lists.
										feedDuration = Utility.getUTCFromDateTime(Info.dbDateFormat.format(Info.dateFormat.parse(selectedCustomCalDays.get(k).split("_:_")[0]))+" "+startTime).split(" ")[0];
									} else {
										feedDuration += ","+Utility.getUTCFromDateTime(Info.dbDateFormat.format(Info.dateFormat.parse(selectedCustomCalDays.get(k).split("_:_")[0]))+" "+startTime).split(" ")[0];
									}
									selectedDaysList.add(Info.dbDateFormat.format(Info.dateFormat.parse(selectedCustomCalDays.get(k).split("_:_")[0])));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// This is a plain string sort of the local date strings, so the first
							// entry is the lexically smallest.
							Collections.sort(selectedDaysList);
						} else {
							// With no days selected, feedDuration is today's local date with no
							// UTC conversion, and startDate keeps its current value.
							feedDuration = Info.dbDateFormat.format(Calendar.getInstance().getTime());
						}
						
						System.out.println(selectedDaysList.toString());
						
						// Earliest selected day; keep the current start date when none is selected
						if (selectedDaysList.size() > 0) {
							startDate = selectedDaysList.get(0);
						}
						Date selectedDate = Calendar.getInstance().getTime();
						Date currentDate = Calendar.getInstance().getTime();
						try {
						     // The current time is formatted and reparsed with the same
						     // dbDateTimeFormat1 pattern, so both values carry only what that
						     // pattern holds before they are compared.
						     selectedDate = Info.dbDateTimeFormat1.parse(startDate+" "+startTime);
						     currentDate = Info.dbDateTimeFormat1.parse(Info.dbDateTimeFormat1.format(Calendar.getInstance().getTime()));
						} catch (Exception e) {
						   e.printStackTrace();
						}
						// location is required
						if (TextUtils.isEmpty(txtLocation.getText().toString().trim())) {
							Toast.makeText(mContext, "Please select Activity Location.", Toast.LENGTH_SHORT).show();
						} else if (duration.equalsIgnoreCase("00:00:00")) {
							Toast.makeText(mContext, "Duration should be atleast 15 minutes.", Toast.LENGTH_SHORT).show();
						}
						  else if (selectedDate.getTime() < currentDate.getTime()) {
							Toast.makeText(mContext, "Selected date and time should be greater than current time.", Toast.LENGTH_SHORT).show();
						} else {
							new CreateFeedTask().execute();
						}
					} else {
						Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void fillActivityTypePager() {
		// This only starts the download; the pager is filled in GetActivityListTask.onPostExecute.
		new GetActivityListTask().execute();
	}

	/**
	 * Posts the user id and access code, then turns the "type" array of a Success response into
	 * activityTypeMain. On failure it shows the server's message and closes the screen.
	 */
	public class GetActivityListTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();

			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
			
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.getActivityList, JsonParser.POST,postParams);

			try {
				Log.d("GetActivityListTask Resp", jObj.toString());
				// Success is detected by that word appearing anywhere in the response text. A
				// Failure response or any parse error leaves isSuccess false.
				if (jObj.toString().contains("Success")) {
					isSuccess = true;

					JSONArray members = jObj.getJSONObject("Success").getJSONObject("message").getJSONArray("type");
					if (members.length() > 0) {
						activityTypeMain.clear();
						for (int i = 0; i < members.length(); i++) {
							
							JSONObject j = members.getJSONObject(i);
							
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("activityTypeId", j.getString("activityTypeId"));
							map.put("typeName", j.getString("typeName"));
							
							if (j.has("typeImage")) {
								map.put("typeImage", j.getString("typeImage"));
							}
							
							// Id 28 is skipped in the loop and re-added as a fixed "Other" entry
							// with no image, so it is always last whether or not the server sent
							// it. An empty type array leaves the list unchanged.
							if (!j.getString("activityTypeId").equalsIgnoreCase("28")) {
								activityTypeMain.add(map);
							}
						}
						// "Other" (id 28) always goes last
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("activityTypeId", "28");
						map.put("typeName", "Other");
						activityTypeMain.add(map);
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

			if (isSuccess) {
				
				if (activityTypeMain.size() > 0) {
					
					System.out.println("activityTypeMain.size()->"+activityTypeMain.size());
					
					// The page count is size/9 plus one, truncated to an int. For example, 5 types
					// give 0.56 + 1 = 1.56, so 1 page; 20 types give 2.22 + 1 = 3.22, so 3 pages.
					double dblPagerCount = new BigDecimal(((double)activityTypeMain.size()/(double)9)).doubleValue();
					System.out.println("Before->"+dblPagerCount);

					BigDecimal bd = new BigDecimal(dblPagerCount - Math.floor(dblPagerCount));
					bd = bd.setScale(2, RoundingMode.HALF_DOWN);
					System.out.println("After->"+bd.doubleValue());
					
					if (bd.doubleValue() > 0) {
					}
					dblPagerCount += 1;
					
					System.out.println("new Size-> "+dblPagerCount);
					pagerCount = (int) dblPagerCount;
					
					if (pagerCount == 0) {
						pagerCount = 1;
					}
					
					System.out.println("pagerCount --> "+pagerCount);
					
					// A new adapter is installed because getItemPosition returns
					// POSITION_UNCHANGED. Notifying the old adapter would not rebuild its pages.
					mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
					mPager.setAdapter(mPagerAdapter);
					mIndicator.setViewPager(mPager);
					mPager.setOffscreenPageLimit(1);
				}

			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	
	/**
	 * Edit mode. The background step posts the feed id and copies the feed's fields into the form
	 * fields. onPostExecute then fills the views and maps server labels back to codes. If several
	 * entries come back, the last one's values stand.
	 */
	public class GetFeedTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";
		String UTCstartTime = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) {
				pDialog.setMessage("Processing...");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();

			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("feedId", feedId));
			
			
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.getFeedDetails, JsonParser.POST,postParams);

			try {
				Log.d("GetFeedTask Resp", jObj.toString());
				if (jObj.toString().contains("Success")) {
					isSuccess = true;

					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
					if (members.length() > 0) {
						
						for (int i = 0; i < members.length(); i++) {
							
							JSONObject j = members.getJSONObject(i);
							
							activityType = j.getString("activityType");
							activityTypeId = j.getString("activityTypeId");
							// Copied into the static so CreateFeedTask sends the loaded type
							// unless that static is changed before saving.
							selectedActivityId = activityTypeId;
							latitude = j.getString("lattitude");
							longitude = j.getString("longitude");
							venue = j.getString("activityPlace");
							groupSize = j.getString("groupSize");
							skill = j.getString("activitySkill");
							startDate = j.getString("feedStartDate");
							UTCstartTime = j.getString("startTime");
							// The start arrives in UTC; date and time are converted to local time
							// together, so both are kept from the one conversion.
							String[] localStart = Utility.getLocalfromUtc(startDate+" "+UTCstartTime).split(" ");
							startDate = localStart[0];
							startTime = localStart[1];
							// duration is expected as "HH:mm:ss". onPostExecute splits it on ":"
							// to show "HH:mm Hr".
							duration = j.getString("activityDuration");
							details = j.getString("details");
							location = j.getString("location");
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
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (isSuccess) {
				
				txtActivitytype.setText(activityType);
				txtLocation.setText(location);
				// The server sends venue and skill as labels. They are shown as-is, then mapped
				// back to codes below.
				txtVenue.setText(venue);
				txtGroupSize.setText(groupSize);
				numberGroup.setValue(Integer.parseInt(groupSize));
				txtStartTime.setText(Utility.getTimeIn12HourFormat(startTime));
				// Only the exact all-day value checks the box. Checking it fires the listener,
				// which again sets "24:00 Hr" and duration "24:00:00".
				if (duration.equalsIgnoreCase("24:00:00")) {
					lltDurationSubMenu.setVisibility(View.GONE);
					chkAllDay.setChecked(true);
				}
				String m_duration = duration.split(":")[0] + ":" + duration.split(":")[1] +" Hr";
				txtDuration.setText(m_duration);
				txtSkillLevel.setText(skill);
				edtDetails.setText(details);
				// Each label maps to its code and dial position, the reverse of the dial listener
				// in onCreate.
				if (skill.equalsIgnoreCase("Beginner")) {
					skill = "1";
					skillSelector.getModel().setCurrentNick(0);
				} else if (skill.equalsIgnoreCase("Intermediate")) {
					skill = "2";
					skillSelector.getModel().setCurrentNick(1);
				} else if (skill.equalsIgnoreCase("Advanced")) {
					skill = "3";
					skillSelector.getModel().setCurrentNick(2);
				} else if (skill.equalsIgnoreCase("Professional")) {
					skill = "4";
					skillSelector.getModel().setCurrentNick(3);
				}
				// Any venue label other than "Indoor" becomes code "2".
				if (venue.equalsIgnoreCase("Indoor")) {
					venue = "1";
				} else {
					venue = "2";
				}
				
				
				// When editing, the day row is hidden and the selection becomes just the feed's
				// local start date in the grid's string form. The save handler then rebuilds
				// startDate and feedDuration from that one day.
				lltDay.setVisibility(View.GONE);
				selectedCustomCalDays.clear();
				try {
					Date day = Info.dbDateFormat.parse(startDate);
					selectedCustomCalDays.add(Info.dateFormat.format(day) + "_:_" + Info.dayOfWeek.format(day));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Pages of the activity type grid; each page gets up to nine entries from activityTypeMain.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pagerCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Nine activity types per page
			List<HashMap<String, String>> activityType=new ArrayList<HashMap<String, String>>();
			
			// Page p takes entries 9p up to min(9p+9, size); with 20 types, page 2 gets entries 18
			// and 19. Only pages 0 to 5 are sliced, so at most 54 types are shown and any later
			// page gets an empty list. A slice starting past the end throws, is caught, and leaves
			// that page empty.
			switch (position) {
			case 0:
				try {
					activityType = activityTypeMain.subList(0,
							activityTypeMain.size() >= 9 ? 9 : activityTypeMain.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					activityType = activityTypeMain.subList(9,
							activityTypeMain.size() >= 18 ? 18 : activityTypeMain.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					activityType = activityTypeMain.subList(18,
							activityTypeMain.size() >= 27 ? 27 : activityTypeMain.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					activityType = activityTypeMain.subList(27,
							activityTypeMain.size() >= 36 ? 36 : activityTypeMain.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					activityType = activityTypeMain.subList(36,
							activityTypeMain.size() >= 45 ? 45 : activityTypeMain.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					activityType = activityTypeMain.subList(45,
							activityTypeMain.size() >= 54 ? 54 : activityTypeMain.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return ActivityTypePagerFragment.newInstance(activityType);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every existing page as unchanged, so the pager keeps its fragments on
			// notifyDataSetChanged.
			return POSITION_UNCHANGED;
		}
	}
	
	/**
	 * Shows a time picker dialog preset to the current startTime. OK stores the picked time and
	 * sets startDate to today.
	 */
	public void openStartTimeDialog() {
		Display display = getWindowManager().getDefaultDisplay();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_select_time);
		dialog.setCancelable(true);

		final LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);
		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		Button btnYes = (Button) dialog.findViewById(R.id.btnOk);
		
		Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);
		Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);
		
		dialog.show();
		
		try {
			// startTime is split on ":" as 24-hour hour and minute. If that fails, the picker
			// keeps its own initial time.
			timePicker.setCurrentHour(Integer.parseInt(startTime.split(":")[0]));
			timePicker.setCurrentMinute(Integer.parseInt(startTime.split(":")[1]));
		} catch (Exception e) {
			
		}
		
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePicker.getCurrentHour();
				timePicker.getCurrentMinute();
				// A Calendar for today, set to the picked hour and minute, supplies both the
				// 12-hour label and startDate.
				Calendar c = Calendar.getInstance();

				c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				c.set(Calendar.MINUTE, timePicker.getCurrentMinute());

				txtStartTime.setText(Info.AmPmTimeFormat.format(c.getTime()).toUpperCase(Locale.getDefault()));
				startTime = timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute()+":00";
				// startDate becomes today here. The save handler replaces it with the earliest
				// selected day when any day is selected.
				startDate =  Info.dbDateFormat.format(c.getTime());
			
				dialog.dismiss();
			}
		});
	}
  
	/**
	 * Sends the form to createFeed, adding feedId only in edit mode, so one endpoint both creates
	 * and updates. On success it opens the home screen and closes this one. On failure it shows
	 * the server's message and leaves the form open.
	 */
	public class CreateFeedTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) {
				pDialog.setMessage("Creating...");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Reads the static at send time, so whatever value it holds then is what gets posted.
			activityTypeId = selectedActivityId;
			
			
			// A latitude of "0" or empty is treated as unset and replaced by the stored
			// preference, and the same goes for longitude below.
			if (latitude.equalsIgnoreCase("0")  || TextUtils.isEmpty(latitude)  ) {
				latitude = Utility.getLatitudeFromPref(mContext);
			}
			if (longitude.equalsIgnoreCase("0") || TextUtils.isEmpty(longitude)) {
				longitude = Utility.getLongitudeFromPref(mContext);
			}
			
			if(feedId!=null && !TextUtils.isEmpty(feedId)) {
				postParams.add(new BasicNameValuePair("feedId", feedId));
			}
			
			JsonParser jParser = new JsonParser();

			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("type", activityTypeId));
			postParams.add(new BasicNameValuePair("location", txtLocation.getText().toString().trim()));
			postParams.add(new BasicNameValuePair("place", venue));
			postParams.add(new BasicNameValuePair("fitnessParticipants", groupSize));
			postParams.add(new BasicNameValuePair("skill", skill));
			
			// The local start date and time are converted to UTC together, then split at the space
			// into the startDate and startTime params.
			String [] dateTimeArr = Utility.getUTCFromDateTime(startDate+" "+startTime).split(" ");
			
			postParams.add(new BasicNameValuePair("startDate", dateTimeArr[0]));
			postParams.add(new BasicNameValuePair("startTime", dateTimeArr[1]));
			
			postParams.add(new BasicNameValuePair("activityDuration", duration));
			postParams.add(new BasicNameValuePair("feedDuration", feedDuration));
			postParams.add(new BasicNameValuePair("details", edtDetails.getText().toString().trim()));
			// Feeds from this screen are always posted with isPrivate "0".
			postParams.add(new BasicNameValuePair("isPrivate", "0"));
			postParams.add(new BasicNameValuePair("lat", latitude));
			postParams.add(new BasicNameValuePair("long", longitude));
			
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.createFeed, JsonParser.POST,postParams);

			try {
				Log.d("SaveProfileTask Resp", jObj.toString());
				if (jObj.toString().contains("Success")) {
					isSuccess = true;

					jObj.getJSONObject("Success");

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
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (isSuccess) {
				Intent intent = new Intent(mContext, MainHomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Yes/no confirmation. Yes closes the screen without saving; No only closes the dialog.
	 */
	public void openAlertDialog(String message) {
		Display display = getWindowManager().getDefaultDisplay();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_yes_no);
		dialog.setCancelable(true);

		LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);
		TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
		TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
		TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);
		
		Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);
		Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);
		
		txtAlertTitle.setText(message);

		dialog.show();
		
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				finish();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back, whether hardware or toolbar, asks for confirmation instead of leaving at once.
		openAlertDialog("Are you sure you want to cancel?");
	}
	
	/**
	 * Grid adapter for the seven day tiles. Selection state lives in selectedCustomCalDays, and
	 * each tile's tick image mirrors it.
	 */
	public class CalendarDateAdapter extends BaseAdapter {

		public String[] days = null;
    
		Context mContext;

		public CalendarDateAdapter(Context c, Calendar calendar, String[] mdays) {
			mContext = c;
			days = mdays;
		}

		public int getCount() {
			return days.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			try {
				final CalendarDateHolder holder;
				// View holder pattern: a recycled view reuses its tagged holder, so findViewById
				// runs only when a view is first inflated.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.item_grid_day, null);
				    
					holder = new CalendarDateHolder();

					// txtCalendarDay
					holder.txtCalendarDay = (TextView) v.findViewById(R.id.txtCalendarDay);
					holder.imgSelected = (ImageView) v.findViewById(R.id.imgSelected);
					
					v.setTag(holder);

				} else {
					holder = (CalendarDateHolder) v.getTag();
				}
				
				holder.txtCalendarDay.setTypeface(GlobalApp.fontHelveticaNeueNormal);
				
				// Element format: "<date>_:_<day of week>"
				final String dayElement = days[position];
				
				String dayOfWeek = dayElement.split("_:_")[1];
				
				// The tile shows three lines: the day of week, then the text before the element's
				// first hyphen, then the text between its first and second hyphens.
				String calendarDay = dayOfWeek + "\n" + dayElement.split("-")[0] +"\n"+ dayElement.split("-")[1];
				
				holder.txtCalendarDay.setText(calendarDay);

				v.setClickable(true);
				v.setEnabled(true);
				
				// Styling is redone from the list on every bind, because a recycled view may still
				// carry another day's state.
				if(selectedCustomCalDays.contains(dayElement)) {
					holder.txtCalendarDay.setBackgroundResource(R.drawable.rounded_primary);
					holder.txtCalendarDay.setTextColor(Color.WHITE);
					holder.imgSelected.setVisibility(View.VISIBLE);
				} else {
					holder.txtCalendarDay.setBackgroundResource(R.drawable.rounded_normal);
					holder.txtCalendarDay.setTextColor(getResources().getColor(R.color.light_gray));
					holder.imgSelected.setVisibility(View.GONE);
				}

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (!holder.txtCalendarDay.getText().toString().equals("")) {
								
								// The tick's visibility is read as the current state: a visible
								// tick removes the day and a hidden one adds it. The contains
								// checks keep the list free of duplicates.
								if(holder.imgSelected.getVisibility()==View.VISIBLE) {
									
									if(selectedCustomCalDays.contains(dayElement)) {
										selectedCustomCalDays.remove(dayElement);
									}
									
									holder.txtCalendarDay.setBackgroundResource(R.drawable.rounded_normal);
									holder.txtCalendarDay.setTextColor(getResources().getColor(R.color.light_gray));
									holder.imgSelected.setVisibility(View.GONE);
								} else if(holder.imgSelected.getVisibility()==View.GONE) {
									
									if(!selectedCustomCalDays.contains(dayElement)) {
										selectedCustomCalDays.add(dayElement);
									}
									
									holder.txtCalendarDay.setBackgroundResource(R.drawable.rounded_primary);
									holder.txtCalendarDay.setTextColor(Color.WHITE);
									holder.imgSelected.setVisibility(View.VISIBLE);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	// holder class
	public class CalendarDateHolder {
		public ImageView imgSelected;
		public TextView txtCalendarDay;
	}

}
