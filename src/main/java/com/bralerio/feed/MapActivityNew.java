package com.bralerio.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;

/**
 * Shows the map through MapLocationFragment placed in container_map_fragment, with a back button
 * in the header.
 */
public class MapActivityNew extends BaseActionBarActivity {
	ImageView imgLeft;
	TextView txtHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_main);
	

		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText("Location");

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the map fragment and add it to the activity
			// using a fragment transaction.
			MapLocationFragment fragment = new MapLocationFragment();
			// Uses the framework FragmentManager, so MapLocationFragment must be a framework
			// fragment, not a support one.
			getFragmentManager().beginTransaction()
					.add(R.id.container_map_fragment, fragment).commit();
		}
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});

	}

}
