/*
 * Registers two users linked by a follow, then, as Ada, opens the follower list from Messages,
 * checks that a follower's picture opens their profile, starts a chat by tapping the follower,
 * sends a message, and checks it reaches both Ada's conversation list and, signed in as Ben, his
 * list and chat. Before that, it leaves the follower list before any conversation has loaded, with
 * background tasks held, so that path is covered too.
 */
package com.bralerio.chat;

import static com.bralerio.chat.GroupChatTest.messages;
import static com.bralerio.chat.GroupChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.webservice.WebUrl;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A private chat, started with a follower from the "+" of Messages. */
public class PrivateChatTest extends AppTestBase {

    @Test
    public void aMessageToAFollowerReachesTheirListAndChat() throws Exception {
        User ada = register("Ada Lovelace");
        User ben = register("Ben Follower");
        // Links Ben and Ada through the follow endpoint so Ben appears as Ada's only follower,
        // which the count of one below relies on.
        post(WebUrl.followUser, "userId", ben.userId, "accessCode", ben.accessCode, "followerId", ada.userId, "isFollowing", "1");

        // back from the followers before any conversation is in (a new process has none yet)
        signIn(ada);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        // Clears the static conversation list so the screen starts as a new process would, with
        // nothing loaded.
        MessageList.dialogs = null;
        // Holds every AsyncTask on a paused executor, so the conversation load cannot finish
        // before the back press below; passing null afterwards returns tasks to the default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        MessageList early = (MessageList) tab(home, R.id.lltMessage);
        click(early.getView(), R.id.imgRight);
        UserList back = next(early.getActivity(), UserList.class);
        back.onBackPressed();
        // Robolectric does not carry a finished activity's result back to its caller, so the
        // result is delivered by hand to the screen that started the list.
        shadowOf(early.getActivity()).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), null);
        ShadowPausedAsyncTask.overrideExecutor(null);

        MessageList list = messages(ada, 0);
        click(list.getView(), R.id.imgRight);
        final UserList followers = next(list.getActivity(), UserList.class);
        ListView users = (ListView) followers.findViewById(R.id.lst_user);
        // The follower list fills from a background reply, so the adapter exists only after a
        // wait.
        waitFor("the followers", () -> followers.adapter != null && followers.adapter.getCount() == 1);
        assertEquals("Ben Follower", text(users, 0, R.id.txtUserName));
        // a follower's picture opens their profile
        followers.adapter.getView(0, null, users).findViewById(R.id.imgProfile).performClick();
        // Taking this intent off the queue leaves the chat's intent as the next one for the peek
        // and next() below.
        Intent profile = shadowOf(followers).getNextStartedActivity();
        assertEquals(AccountProfileOthers.class.getName(), profile.getComponent().getClassName());
        assertEquals(ben.userId, profile.getStringExtra("userId"));

        users.performItemClick(null, 0, 0);
        // peek leaves the intent queued, so next() can still start the chat from it.
        waitFor("the private chat", () -> shadowOf(followers).peekNextStartedActivity() != null);
        final ChatActivity chat = next(followers, ChatActivity.class);
        assertEquals("Ben Follower", chat.txtHeader.getText().toString());
        // A private chat hides the participant list that a group chat shows.
        assertEquals(View.GONE, chat.lstParticipants.getVisibility());
        chat.edtMessage.setText("Run on Sunday?");
        chat.btnSend.performClick();
        waitFor("the sent message", () -> chat.lstMessages.getAdapter().getCount() == 1);
        // back from the chat and the followers: Messages lists the new conversation without a pull
        chat.onBackPressed();
        followers.onBackPressed();
        shadowOf(list.getActivity()).receiveResult(followers.getIntent(), shadowOf(followers).getResultCode(), null);
        final ListView conversations = list.lstGroup;
        waitFor("the new conversation", () -> conversations.getAdapter().getCount() == 1);
        assertEquals("Run on Sunday?", text(conversations, 0, R.id.txtMessage));

        list = messages(ben, 1);
        assertEquals("Ada Lovelace", text(list.lstGroup, 0, R.id.txtUserName));
        assertEquals("Run on Sunday?", text(list.lstGroup, 0, R.id.txtMessage));
        list.lstGroup.performItemClick(null, 0, 0);
        final ChatActivity reply = next(list.getActivity(), ChatActivity.class);
        assertEquals("Ada Lovelace", reply.txtHeader.getText().toString());
        waitFor("Ada's message", () -> reply.lstMessages.getAdapter().getCount() == 1);
        // Each message item's text begins with the sender's name and a parenthesis, so this proves
        // the message came from Ada.
        assertTrue(reply.lstMessages.getAdapter().getItem(0).toString().startsWith("Ada Lovelace ("));
    }
}
