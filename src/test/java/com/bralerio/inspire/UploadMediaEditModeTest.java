/*
 * Tests the edit screen reached from Options, Edit on the user's newest post. The screen loads the
 * post's text and media into the form. Pictures can be removed per cell and added through the
 * picker, which is told how many more may be chosen. A video can replace the pictures, and a post
 * emptied of both is refused. A post left with text only is saved as text, and the picker stays
 * closed at ten pictures. Each test uploads its post over HTTP, edits it, sends it, then waits for
 * row 0 of the resumed feed to show the change.
 */
package com.bralerio.inspire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bralerio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UploadMediaEditModeTest extends InspireTestBase {

    /** Options, Edit on the newest post, once the screen has loaded it. */
    private static UploadMediaEditMode openEdit(InspirationList feed) {
        tapOption(row(feed, 0), "Edit");
        UploadMediaEditMode edit = next(feed.getActivity(), UploadMediaEditMode.class);
        // The screen shows a dialog while it fetches the post, so that dialog closing means the
        // fields are filled.
        waitFor("the post", () -> !ShadowDialog.getLatestDialog().isShowing());
        return edit;
    }

    private static void removeCell(UploadMediaEditMode edit, int i) {
        // Each grid cell has its own cancel icon that removes that picture.
        click(edit.gridMedia.getChildAt(i), R.id.imgCancel);
    }

    @Test
    public void editTextAndPicturesOfMyPost() throws Exception {
        User me = register("Editor");
        createPost(me, "Before", "image", image("e1"), image("e2"));
        final InspirationList feed = openFeed(me);
        UploadMediaEditMode edit = openEdit(feed);
        assertEquals("Edit Post", edit.txtHeader.getText().toString());
        assertEquals("Before", edit.edtMessage.getText().toString());
        assertEquals(2, edit.gridMedia.getAdapter().getCount());

        removeCell(edit, 0);
        edit.imgCamera.performClick();
        File n1 = image("n1");
        Intent asked = pickImages(edit, n1, image("n2"));
        // After one of the two pictures is removed, one remains, so the picker may take 10 - 1 =
        // 9.
        assertEquals(9, asked.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        assertEquals(3, edit.gridMedia.getAdapter().getCount());
        // Removing the last cell drops n2 and leaves the old picture and n1.
        removeCell(edit, 2);
        edit.imgCamera.performClick();
        pickImages(edit, n1, image("n3"));
        // Picking n1 again with n3 still gives 3 cells, not 4, so the re-picked file is not added
        // twice.
        assertEquals(3, edit.gridMedia.getAdapter().getCount());
        edit.edtMessage.setText("After");

        send(feed, edit);
        waitFor("the edited post", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("After"));
        // The saved post's slider has the three pictures.
        assertEquals(3, ((ViewPager) row(feed, 0).findViewById(R.id.slider)).getAdapter().getCount());
    }

    @Test
    public void aCapturedVideoReplacesThePostsPictures() throws Exception {
        User me = register("Video Editor");
        createPost(me, "Pictures first", "image", image("c1"), image("c2"));
        final InspirationList feed = openFeed(me);
        UploadMediaEditMode edit = openEdit(feed);
        // A capture that answers with no Uri shows the failure toast; the reset lets the next
        // check see only a new toast.
        answerVideo(edit, true, null);
        assertEquals("Sorry! Failed to record video", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        answerVideo(edit, true, pathlessVideo(edit));
        assertEquals("Sorry! Failed to record video", ShadowToast.getTextOfLatestToast());
        // The same pathless Uri from the gallery leaves the two pictures in place.
        answerVideo(edit, false, pathlessVideo(edit));
        assertEquals(2, edit.gridMedia.getAdapter().getCount());
        // A real captured video empties the grid and shows the single media frame.
        pickVideo(edit, true, Activity.RESULT_OK);
        assertEquals(0, edit.gridMedia.getAdapter().getCount());
        assertEquals(View.VISIBLE, edit.frmMediaItem.getVisibility());
        edit.imgCamera.performClick();
        // Cancelling the picker keeps the video, so the post is saved as a video.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        send(feed, edit);
        waitFor("the video post", () -> row(feed, 0).findViewById(R.id.frmSingleView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.lltSliderView).getVisibility());
    }

    @Test
    public void aPostLeftWithoutMediaIsSavedAsText() throws Exception {
        User me = register("Media Remover");
        createPost(me, "One picture", "image", image("r1"));
        final InspirationList feed = openFeed(me);
        UploadMediaEditMode edit = openEdit(feed);
        removeCell(edit, 0);
        // A single space with no media is refused.
        edit.edtMessage.setText(" ");
        edit.imgRight.performClick();
        assertEquals("Please upload media or enter message.", edit.edtMessage.getError().toString());
        edit.edtMessage.setText("Words now");
        send(feed, edit);
        waitFor("the edited post", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("Words now"));

        edit = openEdit(feed);
        assertEquals("Words now", edit.edtMessage.getText().toString());
        // Reopened, the text-only post shows neither the media frame nor any cells.
        assertEquals(View.GONE, edit.frmMediaItem.getVisibility());
        assertEquals(0, edit.gridMedia.getAdapter().getCount());
    }

    @Test
    public void atTenPicturesThePickerStaysClosedAndAPostWithoutCaptionIsSaved() throws Exception {
        User me = register("Full Gallery");
        File[] eight = new File[8];
        for (int i = 0; i < 8; i++) eight[i] = image("t" + i);
        // Eight pictures with an empty message; the post is later saved without a caption.
        createPost(me, "", "image", eight);
        final InspirationList feed = openFeed(me);
        UploadMediaEditMode edit = openEdit(feed);
        // two pick rounds: the second is handed the first one's pick and still has room for one more
        edit.imgCamera.performClick();
        File ninth = image("t8");
        // The picker may take 10 - 8 = 2, counted from the eight the post already has.
        assertEquals(2, pickImages(edit, ninth).getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        edit.imgCamera.performClick();
        assertEquals(2, pickImages(edit, ninth, image("t9")).getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        assertEquals(10, edit.gridMedia.getAdapter().getCount());
        // Clearing earlier starts makes the null check see only what the next tap would start.
        shadowOf(edit).clearNextStartedActivities();
        edit.imgCamera.performClick();
        assertEquals("Maximum image limit reached.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        // Removing one of the ten leaves the 9 pictures the saved post shows.
        removeCell(edit, 0);
        send(feed, edit);
        waitFor("the edited post", () -> ((ViewPager) row(feed, 0).findViewById(R.id.slider)).getAdapter().getCount() == 9);
    }
}
