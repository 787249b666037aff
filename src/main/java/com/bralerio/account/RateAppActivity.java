/*
 * Shows a prompt to rate the app. The Rate text opens the app store through Utility, while the
 * Later text and the back icon both just close the screen. The rating bar is only tinted here, and
 * no listener reads its value.
 */
package com.bralerio.account;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;

public class RateAppActivity extends BaseActionBarActivity {

	LinearLayout lltRateMain;
	Context mContext;

	ImageView imgLeft;
	TextView txtHeader, txtRate, txtLater;
	RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_app);

		mContext = this;

		lltRateMain = (LinearLayout) findViewById(R.id.lltRateMain);

		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtRate = (TextView) findViewById(R.id.txtRate);
		txtLater = (TextView) findViewById(R.id.txtLater);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		Utility.applyTypeface(lltRateMain, GlobalApp.fontHelveticaNeueNormal);

		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText("Rate Bralerio");

		// The cast requires the progress drawable to be a LayerDrawable. In the platform star
		// drawable, layer 0 is the empty background and layers 1 and 2 are the partial and filled
		// stars, so only those two are tinted with the primary colour.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(1).setColorFilter(
				mContext.getResources().getColor(R.color.primary),
				PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(2).setColorFilter(
				mContext.getResources().getColor(R.color.primary),
				PorterDuff.Mode.SRC_ATOP);

		txtRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.openAppStore(RateAppActivity.this);
			}
		});

		txtLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Later and the back icon both route here, so any cleanup added here runs on each exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
