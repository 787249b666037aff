/*
 * Tests new posts made from the feed's add icon. The upload screen shows its header, the user's
 * name and the characters left. Pictures come from the picker, and a video from capture or the
 * gallery replaces them, while failed, pathless or cancelled video answers leave the grid as it
 * was. An empty or blank post is refused and the screen stays open. Each sent post appears at row
 * 0 of the resumed feed with the matching media layout.
 */
package com.bralerio.inspire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bralerio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UploadMediaTest extends InspireTestBase {

    private static UploadMedia openUpload(InspirationList feed) {
        // The feed's right header icon opens the upload screen.
        feed.imgRight.performClick();
        return next(feed.getActivity(), UploadMedia.class);
    }

    @Test
    public void postTextAndPicturesAndTheFeedShowsThem() throws Exception {
        User me = register("Picture Poster");
        final InspirationList feed = openFeed(me);
        UploadMedia upload = openUpload(feed);
        assertEquals("Post to Bralerio", upload.txtHeader.getText().toString());
        assertEquals("Picture Poster", upload.txtUserName.getText().toString());
        upload.edtMessage.setText("Morning run");
        // "Morning run" has 11 characters and 189 remain, so the limit is 200.
        assertEquals("189 characters left.", upload.txtCharCount.getText().toString());

        upload.imgCamera.performClick();
        Intent asked = pickImages(upload, image("p1"), image("p2"));
        // A new post has no pictures yet, so the picker may take all 10.
        assertEquals(10, asked.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        assertEquals(2, upload.gridMedia.getAdapter().getCount());
        // A cancelled capture leaves the two picked pictures, which the post then carries.
        pickVideo(upload, true, Activity.RESULT_CANCELED);

        send(feed, upload);
        waitFor("the new post", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("Morning run"));
        assertEquals(2, ((ViewPager) row(feed, 0).findViewById(R.id.slider)).getAdapter().getCount());
    }

    @Test
    public void anEmptyPostIsRefusedAndTextAloneIsPosted() throws Exception {
        User me = register("Word Poster");
        final InspirationList feed = openFeed(me);
        UploadMedia upload = openUpload(feed);
        // Spaces alone with no media count as empty, so the screen keeps itself open.
        upload.edtMessage.setText("   ");
        upload.imgRight.performClick();
        assertEquals("Please upload media or enter message.", upload.edtMessage.getError().toString());
        assertFalse(upload.isFinishing());

        upload.edtMessage.setText("Only words");
        send(feed, upload);
        waitFor("the new post", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("Only words"));
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.frmSingleView).getVisibility());
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.lltSliderView).getVisibility());
    }

    @Test
    public void aVideoReplacesThePickedPicturesInTheGridAndThePost() throws Exception {
        User me = register("Video Poster");
        final InspirationList feed = openFeed(me);
        UploadMedia upload = openUpload(feed);
        upload.imgCamera.performClick();
        pickImages(upload, image("v1"), image("v2"));
        // A gallery video replaces the two picked pictures.
        pickVideo(upload, false, Activity.RESULT_OK);
        assertEquals(0, upload.gridMedia.getAdapter().getCount());
        assertEquals(View.VISIBLE, upload.frmMediaItem.getVisibility());

        upload.imgCamera.performClick();
        pickImages(upload, image("v3"));
        assertEquals(1, upload.gridMedia.getAdapter().getCount());
        // A capture result that is neither OK nor cancelled shows the failure toast.
        pickVideo(upload, true, Activity.RESULT_FIRST_USER);
        assertEquals("Sorry! Failed to record video", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        answerVideo(upload, true, null);
        assertEquals("Sorry! Failed to record video", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A capture Uri with no file path fails with the same toast.
        answerVideo(upload, true, pathlessVideo(upload));
        assertEquals("Sorry! Failed to record video", ShadowToast.getTextOfLatestToast());
        // From the gallery, the pathless Uri leaves the single picture in the grid.
        answerVideo(upload, false, pathlessVideo(upload));
        assertEquals(1, upload.gridMedia.getAdapter().getCount());
        // A real captured video again replaces the picture, and the post is sent as a video.
        pickVideo(upload, true, Activity.RESULT_OK);
        assertEquals(0, upload.gridMedia.getAdapter().getCount());
        assertEquals(View.VISIBLE, upload.frmMediaItem.getVisibility());

        upload.edtMessage.setText("My clip");
        send(feed, upload);
        waitFor("the new post", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("My clip"));
        assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.frmSingleView).getVisibility());
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.lltSliderView).getVisibility());
    }
}
