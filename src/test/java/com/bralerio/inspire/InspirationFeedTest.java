/*
 * Tests the Inspire feed tab against posts that other registered users create over HTTP, shown
 * newest first. The tests check row text and counts and the media layout: a slider for pictures, a
 * single frame for a video and neither for text. They also cover swipe reload online and offline,
 * full-screen pictures from a tapped slide, video playback, and likes. Follows are checked too;
 * one follow or unfollow changes every row by that author. The remaining tests cover the profile
 * link, the share chooser, and deleting one's own posts, including one already gone on the server.
 */
package com.bralerio.inspire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.webservice.WebUrl;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;

/**
 * Every test in this class runs with a 1600dp-tall screen configuration.
 */
@Config(qualifiers = "h1600dp")
public class InspirationFeedTest extends InspireTestBase {

    @Test
    public void feedListsPostsWithTheirMediaAndSwipeReloads() throws Exception {
        User me = register("Feed Reader"), author = register("Ann Author");
        // Posts are made in the order pictures, clip, text, so newest first puts the text at row
        // 0, the clip at row 1 and the pictures at row 2.
        createPost(author, "Two pictures", "image", image("a"), image("b"));
        createPost(author, "A clip", "video", video(), image("thumb"));
        String textId = createPost(author, "Just words", "text");
        // A like and a comment by the reader on the text post make that row show 1 and 1.
        post(WebUrl.like, "userId", me.userId, "accessCode", me.accessCode, "inspirationId", textId, "like", "1");
        post(WebUrl.inspirationComment, "userId", me.userId, "accessCode", me.accessCode, "inspirationId", textId, "comment", "Nice");

        InspirationList feed = openFeed(me);
        assertEquals("Inspiration Feed", feed.txtHeader.getText().toString());
        View text = row(feed, 0), clip = row(feed, 1), pictures = row(feed, 2);
        assertRow(text, "Ann Author", "Just words");
        assertEquals("1", text(text, R.id.txtTotalLikes));
        assertEquals("1", text(text, R.id.txtTotalComments));
        assertEquals(View.GONE, text.findViewById(R.id.frmSingleView).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.lltSliderView).getVisibility());
        assertRow(clip, "Ann Author", "A clip");
        assertEquals(View.VISIBLE, clip.findViewById(R.id.frmSingleView).getVisibility());
        assertRow(pictures, "Ann Author", "Two pictures");
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.lltSliderView).getVisibility());
        // Row 2's pager is looked up at R.id.slider + 2, while row 0's is found at R.id.slider, so
        // each pager's id is offset by its row position; its two pages match the two uploaded
        // pictures.
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.slider + 2)).getAdapter().getCount());
        // With two pictures, the page indicator is shown as well.
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.indicator).getVisibility());

        createPost(author, "Fresh", "text");
        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection fetches
        // it so onRefresh can be called the way a swipe gesture would call it.
        Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(feed.mSwipeLayout)).onRefresh();
        // The reload puts the new post at row 0 and pushes the text post to row 1.
        waitFor("the reload", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("Fresh"));
        assertRow(row(feed, 1), "Ann Author", "Just words");

        // offline, a swipe's spinner stops at once and the feed stays
        shadowOf((ConnectivityManager) feed.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Turning the spinner on first is what a real swipe does, so the assertFalse afterwards
        // proves the offline handler turned it off.
        feed.mSwipeLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(feed.mSwipeLayout)).onRefresh();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(feed.mSwipeLayout.isRefreshing());
        // After a fresh layout pass the rows are still there, so the failed refresh did not clear
        // the list.
        feed.m_ll_member.requestLayout();
        assertRow(row(feed, 0), "Ann Author", "Fresh");
    }

    @Test
    public void tappingAPictureShowsThePostsPicturesFullScreenFromThatOne() throws Exception {
        User me = register("Viewer");
        createPost(register("Pic Poster"), "Gallery", "image", image("a"), image("b"));
        InspirationList feed = openFeed(me);
        // The only post is at row 0, so its pager has the plain R.id.slider id.
        ViewPager slider = (ViewPager) row(feed, 0).findViewById(R.id.slider);
        slider.setCurrentItem(1);
        // Idling lets the page change to index 1 settle before that page's fragment is fetched and
        // its picture tapped.
        idleFor(500);
        ((Fragment) slider.getAdapter().instantiateItem(slider, 1)).getView().findViewById(R.id.imgMediaFile).performClick();

        // Tapping a slide opens a dialog whose pager holds all of the post's pictures.
        final ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pager.getAdapter() instanceof FullScreenImageAdapter);
        assertEquals(2, pager.getAdapter().getCount());
        // The full-screen pager opens at the tapped index 1, not at the first picture.
        assertEquals(1, pager.getCurrentItem());
        // Both pictures load asynchronously, so the wait lasts until each page has a drawable.
        waitFor("the pictures", () -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void tappingAVideoPostPlaysItsVideo() throws Exception {
        User me = register("Watcher");
        createPost(register("Film Maker"), "Clip", "video", video(), image("thumb"));
        InspirationList feed = openFeed(me);
        // Tapping the video row's single frame starts the player screen.
        row(feed, 0).findViewById(R.id.frmSingleView).performClick();

        VideoViewActivity player = next(feed.getActivity(), VideoViewActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The player must be given the uploaded file's URL on the local test server, ending in
        // .mp4, not the device path; the URI is also the failure message.
        assertTrue(video.getVideoURIString(), video.getVideoURIString().matches("http://127.0.0.1:\\d+/files/.*\\.mp4"));
        // START means playback was started as soon as the screen opened.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void likeAndUnlikeFollowTheReply() throws Exception {
        User me = register("Liker");
        createPost(register("Liked Poster"), "Like me", "text");
        InspirationList feed = openFeed(me);
        // Liking sets the count to 1 and the blue icon.
        click(row(feed, 0), R.id.lltLike);
        waitFor("the like", () -> text(row(feed, 0), R.id.txtTotalLikes).equals("1"));
        assertEquals(R.drawable.like_blue, icon(row(feed, 0), R.id.imgLike));

        click(row(feed, 0), R.id.lltLike);
        // After an unlike, the count shows an empty string rather than "0".
        waitFor("the unlike", () -> text(row(feed, 0), R.id.txtTotalLikes).equals(""));
        assertEquals(R.drawable.like_gray, icon(row(feed, 0), R.id.imgLike));
    }

    @Test
    public void followAndUnfollowTheAuthorOnAllTheirPosts() throws Exception {
        User me = register("Follower");
        // This other author's post is the oldest, so it is row 2; Popular One's two posts are rows
        // 0 and 1.
        createPost(register("Someone Else"), "Other", "text");
        User author = register("Popular One");
        createPost(author, "First", "text");
        createPost(author, "Second", "text");
        InspirationList feed = openFeed(me);
        click(row(feed, 0), R.id.lltFollow);
        waitFor("the follow", () -> "You are now following Popular One".equals(ShadowToast.getTextOfLatestToast()));
        // Following from row 0 also relabels row 1, the same author's other post, while row 2
        // keeps " Follow " with its surrounding spaces.
        assertEquals("Unfollow", text(row(feed, 0), R.id.txtFollow));
        assertEquals("Unfollow", text(row(feed, 1), R.id.txtFollow));
        assertEquals(R.drawable.follow_blue, icon(row(feed, 1), R.id.imgFollow));
        assertEquals(" Follow ", text(row(feed, 2), R.id.txtFollow));

        // Unfollowing from row 1 resets row 0 as well.
        click(row(feed, 1), R.id.lltFollow);
        waitFor("the unfollow", () -> "You have unfollowed Popular One".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(" Follow ", text(row(feed, 0), R.id.txtFollow));

        // Logging out on the server voids the access code the feed still holds, so the next follow
        // is refused and the label stays.
        post(WebUrl.log_out, "userId", me.userId, "accessCode", me.accessCode);
        click(row(feed, 0), R.id.lltFollow);
        waitFor("the refusal", () -> "Invalid access code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(" Follow ", text(row(feed, 0), R.id.txtFollow));
    }

    @Test
    public void theAuthorsPictureOpensTheirProfile() throws Exception {
        User me = register("Curious"), author = register("Known Author");
        createPost(author, "Hello", "text");
        InspirationList feed = openFeed(me);
        click(row(feed, 0), R.id.imgProfile);
        Intent started = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(AccountProfileOthers.class.getName(), started.getComponent().getClassName());
        // The profile screen gets the post author's id, not the viewer's.
        assertEquals(author.userId, started.getStringExtra("userId"));
    }

    @Test
    public void shareSendsTheMessageAndMediaLinksAsText() throws Exception {
        User me = register("Sharer");
        createPost(register("Shared Author"), "Look at this", "image", image("s"));
        InspirationList feed = openFeed(me);
        // Share starts a chooser that wraps a text/plain send intent.
        tapOption(row(feed, 0), "Share");
        Intent chooser = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)Bralerio\r\n\r\nLook at this\r\nhttp://127.0.0.1:\\d+/files/.*\\.png\r\n"));
    }

    @Test
    public void deleteMyPostAfterYesAndShowTheFailureOfAGonePost() throws Exception {
        User me = register("Deleter");
        // This post is made first, so after the next one it is row 1.
        String gone = createPost(me, "Already gone", "text");
        createPost(me, "Mine to delete", "text");
        InspirationList feed = openFeed(me);
        // A user's own post hides the follow control.
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.lltFollow).getVisibility());
        tapOption(row(feed, 0), "Delete");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this Inspiration?", text(ask.findViewById(R.id.lltDialogAlert), R.id.txtAlertTitle));
        // No closes the dialog and leaves the post in place.
        click(ask.findViewById(R.id.lltDialogAlert), R.id.btnNo);
        assertFalse(ask.isShowing());
        assertRow(row(feed, 0), "Deleter", "Mine to delete");

        tapOption(row(feed, 0), "Delete");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lltDialogAlert), R.id.btnYes);
        // Once the newest post is deleted, the older one moves up to row 0.
        waitFor("the deletion", () -> text(row(feed, 0), R.id.txtFeedMsg).equals("Already gone"));

        // The post is deleted on the server while the feed still shows it, so deleting it from the
        // UI meets "Post not found" and the row stays.
        post(WebUrl.deleteInspiration, "userId", me.userId, "accessCode", me.accessCode, "inspirationId", gone);
        tapOption(row(feed, 0), "Delete");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lltDialogAlert), R.id.btnYes);
        waitFor("the failure", () -> "Post not found".equals(ShadowToast.getTextOfLatestToast()));
        assertRow(row(feed, 0), "Deleter", "Already gone");
    }

    /**
     * Robolectric's drawable shadow gives the resource id the icon was created from, so tests can
     * compare it with R.drawable constants.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
