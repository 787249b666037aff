package com.bralerio.inspire;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralerio.helper.Utility;

/** The pages of the full-screen image view: one image per URL. */
public class FullScreenImageAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<String> mImageUrls;

    public FullScreenImageAdapter(Context context, ArrayList<String> imageUrls) {
        this.mContext = context;
        this.mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay = new ImageView(mContext);
        imgDisplay.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Utility.setImage(mContext, imgDisplay, mImageUrls.get(position));
        container.addView(imgDisplay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imgDisplay;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
