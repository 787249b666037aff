/*
 * Builds one page of a four-page intro slider. The page index, taken from the fragment arguments,
 * chooses the image, the two text lines and the button label. The bottom text button records that
 * the intro was passed. It then opens either the profile editor or the home screen and finishes
 * the hosting activity, so Back does not lead back to the intro.
 */
package com.bralerio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerio.account.AccountProfileEdit;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;

public class ScreenSlidePageFragment extends Fragment {
	ImageView img_intro;
	TextView txtDetail1,txtDetail2,txt_next;
	int sel_pos;
	Context mContext;
	
	/** For the system, which re-creates the page (rotation, a new process) with its arguments. */
	public ScreenSlidePageFragment(){
	}

	/**
	 * The position is kept in the arguments too, and onCreateView reads it each time the view is
	 * built.
	 */
	public ScreenSlidePageFragment(int position){
		sel_pos = position;
		Bundle args = new Bundle();
		args.putInt("sel_pos", position);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_intro_activity, container, false);
		mContext = getActivity();
		// Read from the arguments, not the field, because a page the system re-creates through the
		// empty constructor starts with sel_pos at 0 while the bundle still holds the real
		// position.
		sel_pos = getArguments().getInt("sel_pos");
		// layout field
		img_intro = (ImageView) rootView.findViewById(R.id.img_intro);
		txtDetail1 = (TextView) rootView.findViewById(R.id.txtDetail1);
		txtDetail2 = (TextView) rootView.findViewById(R.id.txtDetail2);
		txt_next = (TextView) rootView.findViewById(R.id.txt_next);
		
		txtDetail1.setTypeface(GlobalApp.fontHelveticaNeueBold);
		txtDetail2.setTypeface(GlobalApp.fontHelveticaNeueNormal);
		txt_next.setTypeface(GlobalApp.fontHelveticaNeueNormal);
		
		// Only positions 0 to 3 are handled; any other value falls to default and leaves the image
		// and texts as the layout inflated them. Only the last page, 3, labels the button "Start";
		// the others say "Skip".
		switch (sel_pos) {
		case 0:
			img_intro.setImageResource(R.drawable.page1);
			txtDetail1.setText("Discover And Connect");
			txtDetail2.setText("Explore activities in your community!");
			txt_next.setText("Skip");
			break;
			
		case 1:
			img_intro.setImageResource(R.drawable.page2);
			txtDetail1.setText("Host Activity");
			txtDetail2.setText("Set-up an activity to post to the main feed!");
			txt_next.setText("Skip");
			break;
			
		case 2:
			img_intro.setImageResource(R.drawable.page3);
			txtDetail1.setText("My Activity");
			txtDetail2.setText("Keep track of your activities. Accept or decline  new  activity requests!");
			txt_next.setText("Skip");
			break;
			
		case 3:
			img_intro.setImageResource(R.drawable.page4);
			txtDetail1.setText("Inspire");
			txtDetail2.setText("Motivate others through your accomplishments!");
			txt_next.setText("Start");
			break;

		default:
			break;
		}
		
		txt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored before the branch, so the preference is set whichever screen opens next.
				Utility.setIntroSkipToPref(mContext, true);
				
				// A stored new-user value of "0" (compared ignoring case) routes to profile
				// editing; any other value routes to the home screen. Both branches finish the
				// hosting activity after starting the next one.
				if(Utility.getNewUserFromPref(mContext).equalsIgnoreCase("0")){
					Intent intent = new Intent(getActivity(), AccountProfileEdit.class);
					startActivity(intent);
					getActivity().finish();
				}else{
					Intent intent = new Intent(getActivity(), MainHomeActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
		return rootView;
	}
}
