/*
 * Shows one image of a media list as a page and, when tapped, opens a full-screen dialog that
 * pages through the whole list starting at this page's position. newInstance stores the path,
 * position and list in the argument bundle. onCreate reads them back, and onCreateView loads the
 * image and wires the tap. The static m_position and m_mediaList are shared by every instance and
 * hold the values of whichever page last built its view.
 */
package com.bralerio.inspire;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bralerio.R;
import com.bralerio.helper.Utility;

import java.util.ArrayList;

public class MediaItemPagerFragment extends Fragment {

    String imageMediaPath = "";
    int position = 0;
    static int m_position = 0;
    static ArrayList<String> m_mediaList;

    Context mContext;
    ArrayList<String> mediaList;


    public MediaItemPagerFragment(){

    }
    /**
     * newInstance also puts the list in the argument bundle, so a fragment that the system
     * recreates through the no-argument constructor gets it back in onCreate.
     */
    public MediaItemPagerFragment(ArrayList<String> m_mediaList){
        // When arguments are present, onCreate replaces this list with the one from the bundle.
        this.mediaList = m_mediaList;
    }

    public static MediaItemPagerFragment newInstance(ArrayList<String> m_mediaList, String m_imageMediaPath, int m_position)
    {
        MediaItemPagerFragment pageFragment = new MediaItemPagerFragment(m_mediaList);
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", m_imageMediaPath);
        bundle.putInt("position", m_position);
        bundle.putStringArrayList("mediaList", m_mediaList);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without arguments the image path and position keep their field defaults, and mediaList
        // stays as the constructor left it, which is null for the no-argument constructor.
        if (getArguments() != null){
            imageMediaPath = getArguments().getString("imagePath");
            position = getArguments().getInt("position");
            mediaList = getArguments().getStringArrayList("mediaList");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.item_horizontal_media, container, false);
        // Any failure here is printed and the inflated view is still returned, so a page can
        // appear without its image or tap handler.
        try{
            final ImageView imgMediaFile = (ImageView)rootView.findViewById(R.id.imgMediaFile);

            Utility.setImageCenterCropWithLoading(mContext, rootView, imgMediaFile, imageMediaPath);

            // Nothing in this class reads these statics back.
            m_mediaList = mediaList;
            m_position = position;

            imgMediaFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Uses this page's own position and list rather than the statics, so the
                    // dialog opens on the tapped item.
                    openImageDialog(position, mediaList);
                }
            });

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Creates a new dialog and adapter on each call: imagePaths supplies every page and
     * m_indexPosition picks the first one shown. Any exception is printed, and because show is the
     * last step, no dialog appears.
     */
    public void openImageDialog(int m_indexPosition, ArrayList<String> imagePaths) {
        try{
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.activity_fullscreen_view);
            dialog.setCancelable(true);

            ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.pager);
            Utility.setDialogLayout(dialog);

            FullScreenImageAdapter adapter = new FullScreenImageAdapter(mContext,
                    imagePaths);

            viewPager.setAdapter(adapter);
            // Keeps up to five pages on each side of the current one alive while swiping.
            // setCurrentItem follows setAdapter because a pager without an adapter has no page to
            // move to.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setCurrentItem(m_indexPosition);

            dialog.show();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
