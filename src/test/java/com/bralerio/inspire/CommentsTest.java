/*
 * Tests the comment screen opened from a feed row, with posts and a first comment created over
 * HTTP before the feed loads. In the first test, the row's count and the list show the existing
 * comment, and tapping the commenter's picture starts their profile. A blank comment is refused
 * with a field error, while trimmed text is appended and the box cleared. Closing the screen and
 * resuming the feed raises the row's count. The second test sends a comment to a post deleted
 * after the screen loaded; it gets a "Post not found" toast, and both the typed text and the empty
 * list remain.
 */
package com.bralerio.inspire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.webservice.WebUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends InspireTestBase {

    @Test
    public void readAndPostCommentsAndTheFeedsCountFollows() throws Exception {
        // "me" writes from the screen, author owns the post, and other supplies the comment that
        // already exists.
        User me = register("Commenter"), author = register("Post Author"), other = register("Early Bird");
        String id = createPost(author, "Discuss", "text");
        // This is sent straight to the server before the feed opens, so the feed's first load
        // already counts 1.
        post(WebUrl.inspirationComment, "userId", other.userId, "accessCode", other.accessCode, "inspirationId", id, "comment", "First!");
        InspirationList feed = openFeed(me);
        assertEquals("1", text(row(feed, 0), R.id.txtTotalComments));

        click(row(feed, 0), R.id.lltComments);
        final CommentsActivity comments = next(feed.getActivity(), CommentsActivity.class);
        assertEquals("Comments", comments.txtHeader.getText().toString());
        // The list fills only after the screen's request returns, so reading child 0 any earlier
        // could find nothing.
        waitFor("the comments", () -> comments.ll_member.getChildCount() == 1);
        View first = comments.ll_member.getChildAt(0);
        assertEquals("Early Bird", text(first, R.id.txtUserName));
        assertEquals("First!", text(first, R.id.txtComment));

        click(first, R.id.imgProfile);
        Intent profile = shadowOf(comments).getNextStartedActivity();
        assertEquals(AccountProfileOthers.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.userId, profile.getStringExtra("userId"));

        // Whitespace alone counts as empty, so the error is set instead of sending.
        comments.edtMessage.setText("   ");
        click(comments.lltCommentsMain, R.id.imgSend);
        assertEquals("Please enter your comments", comments.edtMessage.getError().toString());

        // The reply shows "Great post" without the surrounding spaces, so the text is trimmed
        // before it is shown.
        comments.edtMessage.setText("  Great post ");
        click(comments.lltCommentsMain, R.id.imgSend);
        waitFor("the new comment", () -> comments.ll_member.getChildCount() == 2);
        assertEquals("Commenter", text(comments.ll_member.getChildAt(1), R.id.txtUserName));
        assertEquals("Great post", text(comments.ll_member.getChildAt(1), R.id.txtComment));
        assertEquals("", comments.edtMessage.getText().toString());

        click(comments.lltCommentsMain, R.id.imgLeft);
        assertTrue(comments.isFinishing());
        // The count goes from 1 to 2 only after this pause and resume, the same sequence Android
        // runs when the comment screen closes.
        backTo(feed.getActivity());
        assertEquals("2", text(row(feed, 0), R.id.txtTotalComments));
    }

    @Test
    public void aRefusedCommentKeepsItsText() throws Exception {
        User me = register("Late Commenter"), author = register("Quick Deleter");
        String id = createPost(author, "Soon gone", "text");
        InspirationList feed = openFeed(me);
        click(row(feed, 0), R.id.lltComments);
        final CommentsActivity comments = next(feed.getActivity(), CommentsActivity.class);
        // Waiting for the spinner to hide lets the screen's own load finish before the deletion,
        // so only the send meets the missing post.
        waitFor("the empty list", () -> comments.progressBar.getVisibility() == View.GONE);
        post(WebUrl.deleteInspiration, "userId", author.userId, "accessCode", author.accessCode, "inspirationId", id);

        comments.edtMessage.setText("Too late");
        click(comments.lltCommentsMain, R.id.imgSend);
        // The send shows a dialog while its request runs, so that dialog closing marks the reply.
        waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Post not found", ShadowToast.getTextOfLatestToast());
        assertEquals("Too late", comments.edtMessage.getText().toString());
        assertEquals(0, comments.ll_member.getChildCount());
    }
}
