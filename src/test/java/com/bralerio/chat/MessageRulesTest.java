/*
 * Checks the rules behind the Messages tab's conversation list and its followers screen: the
 * empty-state text, reloads on a pull-to-refresh, a follower row that stays tappable while a
 * reload is held, refusal of a blank message, and the order by latest message when the user comes
 * back from a chat. Conversations are made outside the app: privateMessage logs a separate chat
 * client in as another user, and GroupChatTest's acceptedActivity creates a group with a first
 * message. pull stands in for the swipe gesture by reading the layout's private listener and
 * calling it with the spinner shown.
 */
package com.bralerio.chat;

import static com.bralerio.chat.GroupChatTest.acceptedActivity;
import static com.bralerio.chat.GroupChatTest.messages;
import static com.bralerio.chat.GroupChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.bralerio.AppTestBase;
import com.bralerio.R;
import com.bralerio.helper.Info;
import com.bralerio.webservice.WebUrl;
import com.quickblox.chat.QBChatClient;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** The rules the conversation list rests on: empty states, refreshes, refused input and the order on return. */
public class MessageRulesTest extends AppTestBase {

    /** What the layout does at the end of a pull: it shows its spinner and tells its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is private in SwipeRefreshLayout, so the registered listener is reached by
        // reflection; a rename of that field breaks this helper.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
        assertNotNull("nothing listens to a pull", listener);
        // Showing the spinner first matches the state after a real pull, so a later isRefreshing
        // of false shows that the listener's reload finished.
        layout.setRefreshing(true);
        listener.onRefresh();
    }

    /** Another user's private message to `to`, sent from that user's own chat client; with no text, the chat is only opened. */
    private static void privateMessage(User from, User to, String text) {
        // A separate client keeps the sender's session apart from the app's own ChatService.
        final QBChatClient client = new QBChatClient();
        final AtomicBoolean sent = new AtomicBoolean();
        client.login(new QBUser(from.email, "password"), new QBEntityCallbackImpl() {
            @Override
            public void onSuccess(Object session, Bundle params) {
                client.createDialog(QBDialogType.PRIVATE, null, null, Collections.singletonList(Integer.valueOf(to.quickbloxId)),
                        new QBEntityCallbackImpl<QBDialog>() {
                            @Override
                            public void onSuccess(QBDialog dialog, Bundle params) {
                                // With a null text the dialog is created and no message is sent,
                                // giving a conversation with no last message.
                                if (text == null) {
                                    sent.set(true);
                                    return;
                                }
                                client.sendMessage(dialog.getDialogId(), text, new QBEntityCallbackImpl() {
                                    @Override
                                    public void onSuccess(Object message, Bundle params) {
                                        sent.set(true);
                                    }
                                });
                            }
                        });
            }
        });
        waitFor("the private message", sent::get);
    }

    @Test
    public void aPullReloadsTheConversationsAndTheFollowers() throws Exception {
        User ada = register("Ada Pull");
        User ben = register("Ben Pull");
        final MessageList list = messages(ada, 0);
        // A new user has no conversations, so the list shows its empty-state text.
        assertEquals(View.VISIBLE, list.txtNoData.getVisibility());
        assertEquals("You have no messages.", list.txtNoData.getText().toString());

        privateMessage(ben, ada, "Anyone up for a swim?");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getView().findViewById(R.id.swipe_container);
        pull(swipe);
        // The row and the stopped spinner are both waited for, so the end of the reload is checked
        // and not only its data.
        waitFor("the new conversation", () -> list.lstGroup.getAdapter().getCount() == 1 && !swipe.isRefreshing());
        assertEquals(View.GONE, list.txtNoData.getVisibility());
        assertEquals("Ben Pull", text(list.lstGroup, 0, R.id.txtUserName));

        click(list.getView(), R.id.imgRight);
        final UserList followers = next(list.getActivity(), UserList.class);
        // The adapter must exist and the screen must still be open before the count is read; a new
        // user has no followers.
        waitFor("no followers", () -> followers.adapter != null && !followers.isFinishing());
        assertEquals(0, followers.adapter.getCount());
        // The follow is made on the server after the list has loaded, so only the pull below can
        // bring the follower in.
        post(WebUrl.followUser, "userId", ben.userId, "accessCode", ben.accessCode, "followerId", ada.userId, "isFollowing", "1");
        final SwipeRefreshLayout userSwipe = (SwipeRefreshLayout) followers.findViewById(R.id.swipe_container);
        pull(userSwipe);
        waitFor("the new follower", () -> followers.adapter.getCount() == 1 && !userSwipe.isRefreshing());
        assertEquals("Ben Pull", text((ListView) followers.findViewById(R.id.lst_user), 0, R.id.txtUserName));
        // pulled again: while the reload is held, the follower shown can still be tapped
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks are now queued on a paused executor and do not run, so the pulled reload
        // stays pending while the row is tapped.
        ShadowPausedAsyncTask.overrideExecutor(background);
        pull(userSwipe);
        ((ListView) followers.findViewById(R.id.lst_user)).performItemClick(null, 0, 0);
        waitFor("the private chat", () -> shadowOf(followers).peekNextStartedActivity() != null);
        // Null puts back the default executor; runAll then finishes the held reload, which must
        // still end with the one follower and the spinner off.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        waitFor("the reload", () -> followers.adapter.getCount() == 1 && !userSwipe.isRefreshing());
    }

    @Test
    public void anEmptyMessageIsRefusedAndTheNewestConversationComesFirstOnReturn() throws Exception {
        User ada = register("Ada Host");
        User ben = register("Ben Member");
        privateMessage(ben, ada, "Can I join your run?");
        acceptedActivity(ada, ben, "Welcome to the group");
        // Two conversations: the private one from the second user and the activity group, whose
        // first message was sent after the private message.
        MessageList list = messages(ada, 2);
        // newest first, and a group before a private chat whose last message came in the same second
        assertEquals("Ada Host's Running Group", text(list.lstGroup, 0, R.id.txtUserName));
        assertEquals("Ben Member", text(list.lstGroup, 1, R.id.txtUserName));

        // Position 1 is the private chat with the second user.
        list.lstGroup.performItemClick(null, 1, 1);
        final ChatActivity chat = next(list.getActivity(), ChatActivity.class);
        waitFor("the messages", () -> chat.lstMessages.getAdapter().getCount() == 1);
        chat.edtMessage.setText("   ");
        chat.btnSend.performClick();
        // A blank text sets an error on the field and leaves the send button enabled, while a real
        // send disables it at once.
        assertNotNull(chat.edtMessage.getError());
        assertTrue("an empty message was sent", chat.btnSend.isEnabled());
        Thread.sleep(1100); // message times are whole seconds: this one is newer than the group's
        chat.edtMessage.setText("You're welcome");
        chat.btnSend.performClick();
        assertFalse(chat.btnSend.isEnabled());
        waitFor("the sent message", () -> chat.lstMessages.getAdapter().getCount() == 2);
        chat.onBackPressed();
        privateMessage(register("Cid Quiet"), ada, null); // a newer conversation with no message yet

        // receiveResult hands MessageList the LEAVE_GROUP result as if the chat screen had
        // returned it, and the list reloads behind its progress dialog.
        shadowOf(list.getActivity()).receiveResult(chat.getIntent(), Info.LEAVE_GROUP, null);
        waitFor("the reload", () -> !list.pDialog.isShowing());
        // After the reply the private chat is newest, the group follows, and the conversation with
        // no message comes last even though it was created most recently.
        assertEquals("Ben Member", text(list.lstGroup, 0, R.id.txtUserName));
        assertEquals("You're welcome", text(list.lstGroup, 0, R.id.txtMessage));
        assertEquals("Ada Host's Running Group", text(list.lstGroup, 1, R.id.txtUserName));
        assertEquals("Welcome to the group", text(list.lstGroup, 1, R.id.txtMessage));
        assertEquals("Cid Quiet", text(list.lstGroup, 2, R.id.txtUserName));
    }
}
