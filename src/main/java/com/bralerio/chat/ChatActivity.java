/*
 * Shows one QuickBlox conversation passed in as the "dialog" extra. onCreate sets up the views,
 * draws the title, then asks ChatService for the messages, which replace the list and are redrawn
 * as plain text rows. Sending disables the button until ChatService answers; a sent message is
 * appended, and the matching entry in MessageList's static dialog list is replaced with this
 * dialog. Sender and opponent names come from ChatService's user map, with fallbacks when a user
 * is not found.
 */
package com.bralerio.chat;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

/**
 * One conversation: a group chat (title "group_name", its participants listed) or a private chat
 * (titled with the other user's name). Back sets the result Info.LEAVE_GROUP for MessageList.
 */
public class ChatActivity extends BaseActionBarActivity {
    LinearLayout lltChatMain;
    ImageView imgLeft;
    TextView txtHeader, txtParticipants;
    ListView lstParticipants, lstMessages;
    EditText edtMessage;
    Button btnSend;
    /**
     * Required: showTitle and both ChatService calls use it without a null check.
     */
    QBDialog dialog;
    /**
     * Optional; when it is empty or absent, a group chat shows the dialog's own name.
     */
    String groupName;
    ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>();
    /**
     * Holds one formatted string per message; showMessages rebuilds it from messages each time.
     */
    ArrayAdapter<String> messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        dialog = (QBDialog) getIntent().getSerializableExtra("dialog");
        groupName = getIntent().getStringExtra("group_name");

        lltChatMain = (LinearLayout) findViewById(R.id.lltChatMain);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtParticipants = (TextView) findViewById(R.id.txtParticipants);
        lstParticipants = (ListView) findViewById(R.id.lstParticipants);
        lstMessages = (ListView) findViewById(R.id.lstMessages);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        btnSend = (Button) findViewById(R.id.btnSend);
        Utility.applyTypeface(lltChatMain, GlobalApp.fontHelveticaNeueNormal);

        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lstMessages.setAdapter(messageAdapter);
        // Drawn once now and again after the messages load, so the header reflects ChatService's
        // user map at both points.
        showTitle();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtMessage.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    // The text is trimmed first, so a message of only whitespace counts as empty
                    // and is not sent.
                    edtMessage.setError("Please enter a message");
                } else {
                    sendMessage(text);
                }
            }
        });
        loadMessages();
    }

    void showTitle() {
        if (dialog.getType() == QBDialogType.GROUP) {
            txtHeader.setText(TextUtils.isEmpty(groupName) ? dialog.getName() : groupName);
            txtParticipants.setVisibility(View.VISIBLE);
            lstParticipants.setVisibility(View.VISIBLE);
            lstParticipants.setAdapter(new GroupListAdapter(dialog.getOccupants(), this));
        } else {
            // For a private chat the opponent is looked up by id in ChatService's user map; a
            // missing user leaves the header empty.
            QBUser opponent = ChatService.getInstance().getDialogsUsers()
                    .get(ChatService.getInstance().getOpponentIDForPrivateDialog(dialog));
            txtHeader.setText(opponent == null ? "" : opponent.getFullName());
        }
    }

    void loadMessages() {
        ChatService.getInstance().getMessages(dialog, new QBEntityCallbackImpl() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result, Bundle params) {
                // The whole list is replaced, not merged, with what ChatService returned.
                messages = (ArrayList<QBChatMessage>) result;
                showTitle();
                showMessages();
            }

            @Override
            public void onError(List errors) {
                // On error the old list and title stay as they were; errors are only printed.
                System.out.println("Chat messages error : " + errors);
            }
        });
    }

    void showMessages() {
        messageAdapter.clear();
        for (QBChatMessage message : messages) {
            QBUser sender = ChatService.getInstance().getDialogsUsers().get(message.getSenderId());
            // Senders not found in the user map are shown as "Bralerio User".
            String name = sender == null ? "Bralerio User" : sender.getFullName();
            // The sent date times 1000 is handed to Utility.getTimeFromMilli as milliseconds; each
            // row reads like "name (time): body".
            messageAdapter.add(name + " (" + Utility.getTimeFromMilli(message.getDateSent() * 1000) + "): " + message.getBody());
        }
        messageAdapter.notifyDataSetChanged();
    }

    void sendMessage(String text) {
        // Disabled so a second tap cannot send again before ChatService answers; both callbacks
        // turn it back on.
        btnSend.setEnabled(false);
        ChatService.getInstance().sendMessage(dialog, text, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess(Object result, Bundle params) {
                btnSend.setEnabled(true);
                edtMessage.setText("");
                // The returned message is appended to the local list instead of reloading the
                // conversation.
                messages.add((QBChatMessage) result);
                showMessages();
                // keeps MessageList's copy of the dialog current; MessageList reloads its dialogs on return
                if (MessageList.dialogs != null) {
                    for (int i = 0; i < MessageList.dialogs.size(); i++) {
                        // Matches by dialog id and replaces every matching entry with this
                        // activity's dialog object.
                        if (MessageList.dialogs.get(i).getDialogId().equals(dialog.getDialogId())) {
                            MessageList.dialogs.set(i, dialog);
                        }
                    }
                }
            }

            @Override
            public void onError(List errors) {
                btnSend.setEnabled(true);
                System.out.println("Chat send error : " + errors);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() finishes the activity. The header's back image calls
        // this method too, so both ways out give the same result, for group and private chats
        // alike.
        setResult(Info.LEAVE_GROUP);
        super.onBackPressed();
    }
}
