/*
 * Exercises the group chat that exists once a host accepts a join request. The host creates an
 * activity for tomorrow, the member joins, the host accepts, and the chat group is then created
 * and seeded with a first message, as the Requests tab does. The test opens the Messages tab as
 * the member, checks the group row, opens the activity details from the group picture and the chat
 * from the row, sends a reply, and then checks that the host sees it. The static helpers text,
 * messages and acceptedActivity are shared with MessageRulesTest.
 */
package com.bralerio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.feed.ActivityDetails;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;
import com.bralerio.webservice.WebUrl;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** A group chat: made when the host accepts a join request, then used by both members. */
public class GroupChatTest extends AppTestBase {

    /** The text of a row's view, bound by the list's own adapter. */
    static String text(ListView list, int position, int id) {
        // getView is called with no view to reuse, so a fresh row is inflated and bound for the
        // position whether or not it is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The app started by the user, on its Messages tab once the chat list is in. */
    static MessageList messages(User user, int rows) throws Exception {
        signIn(user);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        // The chat login is asynchronous and the chat service is shared, so waiting for its login
        // name to match this user's email makes a second call, for another user, wait for the
        // switch.
        waitFor("chat login", () -> ChatService.getInstance().getCurrentUser() != null
                && user.email.equals(ChatService.getInstance().getCurrentUser().getLogin()));
        final MessageList list = (MessageList) tab(home, R.id.lltMessage);
        // Both the row count and the closed progress dialog are waited on, so the load has ended
        // and not merely produced an adapter.
        waitFor(rows + " conversations", () -> list.lstGroup.getAdapter() != null && list.lstGroup.getAdapter().getCount() == rows
                && !list.pDialog.isShowing());
        return list;
    }

    /** A running activity of the host that the member has joined and the host accepted, with its chat group. */
    static String acceptedActivity(User host, User member, String firstMessage) throws Exception {
        // Tomorrow in the default zone, 86400000 ms ahead, so the activity has not yet started.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        post(WebUrl.createFeed, "userId", host.userId, "accessCode", host.accessCode, "type", "1", "location", "Park",
                "place", "2", "fitnessParticipants", "4", "skill", "1", "startDate", tomorrow, "startTime", "10:00:00",
                "activityDuration", "01:00:00", "details", "", "feedDuration", "", "lat", "", "long", "");
        // Takes the first upcoming row, which relies on the host having no other upcoming
        // activity.
        String feedId = post(WebUrl.upcomingActivity, "userId", host.userId, "accessCode", host.accessCode)
                .getJSONObject("Success").getJSONArray("message").getJSONObject(0).getString("feedId");
        post(WebUrl.joinFeed, "userId", member.userId, "accessCode", member.accessCode, "feedId", feedId);
        // The accept counts as done when the response's text contains Success.
        assertTrue(post(WebUrl.requestAcceptOrReject, "userId", host.userId, "accessCode", host.accessCode, "feedId", feedId,
                "requesterId", member.userId, "status", "Accepted").toString().contains("Success"));
        // as the host's Requests tab does on an accept: log in to chat and create the activity's group
        final AtomicBoolean done = new AtomicBoolean();
        final ChatService chat = ChatService.getInstance();
        // The callbacks are nested so the group is made only after login and the message only
        // after the group; done is set only at the innermost step, so waitFor returns once all
        // three have succeeded, and a failure at any step leaves done unset.
        chat.login(new QBUser(host.email, "password"), new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                // The group name is built from the host's email and the feedId, and the member's
                // chat id is the only occupant passed in.
                chat.createGroup(Utility.getGroupName(host.email, feedId), "", new ArrayList<Integer>(
                        Collections.singletonList(Integer.valueOf(member.quickbloxId))), new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess(Object dialog, Bundle params) {
                        chat.sendMessage((QBDialog) dialog, firstMessage, new QBEntityCallbackImpl() {
                            @Override
                            public void onSuccess(Object message, Bundle params) {
                                done.set(true);
                            }
                        });
                    }
                });
            }
        });
        waitFor("the group", done::get);
        return feedId;
    }

    @Test
    public void bothMembersReadAndWriteInTheGroupOfAnAcceptedActivity() throws Exception {
        User host = register("Hanna Host");
        User member = register("Max Member");
        String feedId = acceptedActivity(host, member, "See you at the park");

        MessageList list = messages(member, 1);
        // The row title joins the host's name with the activity's type name, and the row shows the
        // seeded first message.
        assertEquals("Hanna Host's Running Group", text(list.lstGroup, 0, R.id.txtUserName));
        assertEquals("See you at the park", text(list.lstGroup, 0, R.id.txtMessage));
        assertFalse(text(list.lstGroup, 0, R.id.txtTime).isEmpty());
        // the group's picture opens the activity's details
        list.lstGroup.getAdapter().getView(0, null, list.lstGroup).findViewById(R.id.imgProfile).performClick();
        Intent details = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(ActivityDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(feedId, details.getStringExtra("feedId"));
        assertEquals(host.userId, details.getStringExtra("userId"));

        list.lstGroup.performItemClick(null, 0, 0);
        final ChatActivity chat = next(list.getActivity(), ChatActivity.class);
        assertEquals("Hanna Host's Running Group", chat.txtHeader.getText().toString());
        waitFor("the messages", () -> chat.lstMessages.getAdapter().getCount() == 1);
        // Message items print as a sender prefix, then a colon and the text; endsWith checks the
        // text here and startsWith below checks the sender.
        assertTrue(chat.lstMessages.getAdapter().getItem(0).toString().endsWith(": See you at the park"));
        // Two participants, the host first and then the member.
        assertEquals(2, chat.lstParticipants.getAdapter().getCount());
        assertEquals("Hanna Host", text(chat.lstParticipants, 0, R.id.txtParticipant));
        assertEquals("Max Member", text(chat.lstParticipants, 1, R.id.txtParticipant));

        chat.edtMessage.setText("I'll bring water");
        chat.btnSend.performClick();
        waitFor("the sent message", () -> chat.lstMessages.getAdapter().getCount() == 2);
        assertTrue(chat.lstMessages.getAdapter().getItem(1).toString().startsWith("Max Member ("));
        chat.onBackPressed();
        // Leaving the chat sets LEAVE_GROUP as the result, which MessageRulesTest feeds back to
        // MessageList to trigger a reload.
        assertEquals(Info.LEAVE_GROUP, shadowOf(chat).getResultCode());

        // the host sees the member's message in the same group
        list = messages(host, 1);
        // The row shows the latest message in the group, now the member's reply.
        assertEquals("I'll bring water", text(list.lstGroup, 0, R.id.txtMessage));
        list.lstGroup.performItemClick(null, 0, 0);
        final ChatActivity hostChat = next(list.getActivity(), ChatActivity.class);
        waitFor("the host's messages", () -> hostChat.lstMessages.getAdapter().getCount() == 2);
        assertTrue(hostChat.lstMessages.getAdapter().getItem(1).toString().endsWith(": I'll bring water"));
    }
}
