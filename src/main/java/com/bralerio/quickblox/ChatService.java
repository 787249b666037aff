package com.bralerio.quickblox;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatClient;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's chat layer: the QuickBlox session of the signed-in user (login = e-mail, password
 * "password"), the group and private dialogs and their messages, and a cache of the dialogs' users.
 * Callbacks run on the main thread.
 */
public class ChatService {

    private static ChatService instance;

    private final QBChatClient client = new QBChatClient();
    private final Map<Integer, QBUser> dialogsUsers = new HashMap<Integer, QBUser>();

    public static synchronized void initIfNeed(Context context) {
        getInstance();
    }

    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    public boolean isLogedin() {
        return client.isLoggedIn();
    }

    /** The logged-in chat user (with its id), or null. */
    public QBUser getCurrentUser() {
        return client.getUser();
    }

    /** Creates the chat session of the user; calls callback.onSuccess() or onError(errors). */
    public void login(QBUser user, final QBEntityCallback callback) {
        client.login(user, new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                QBUser me = client.getUser();
                dialogsUsers.put(me.getId(), me);
                callback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    /**
     * Checks that the session of this user is still alive; calls callback.onSuccess(), or
     * onError(errors) when there is none (the caller then logs in again).
     */
    public void getSession(QBUser user, final QBEntityCallback<QBSession> callback) {
        QBUser me = client.getUser();
        if (!client.isLoggedIn() || me == null || !me.getLogin().equals(user.getLogin())) {
            callback.onError(Collections.singletonList("Not logged in to chat"));
            return;
        }
        client.checkSession(new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                callback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    /** All of the user's dialogs, groups first; see getDialogs(callback, groupNames). */
    public void getDialogs(QBEntityCallback callback) {
        getDialogs(callback, null);
    }

    /**
     * The GROUP dialogs the user is in whose names are in groupNames (comma-joined), in that
     * order, followed by the user's PRIVATE dialogs, newest first. Loads their occupants into
     * getDialogsUsers(), then calls callback.onSuccess(ArrayList&lt;QBDialog&gt;, Bundle).
     */
    public void getDialogs(final QBEntityCallback callback, String groupNames) {
        client.getDialogs(groupNames, new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(final ArrayList<QBDialog> dialogs, Bundle params) {
                loadUsers(dialogs, callback, dialogs);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    /** Creates the GROUP dialog; calls callback.onSuccess(QBDialog, Bundle). */
    public void createGroup(String name, String photo, ArrayList<Integer> occupantIds, QBEntityCallback callback) {
        client.createDialog(QBDialogType.GROUP, name, photo, occupantIds, dialogCallback(callback));
    }

    /** Adds the occupant to the GROUP dialog; calls callback.onSuccess(QBDialog, Bundle) with the updated dialog. */
    public void updateGroup(QBDialog dialog, Integer occupantIdToAdd, QBEntityCallback callback) {
        client.addOccupant(dialog.getDialogId(), occupantIdToAdd, dialogCallback(callback));
    }

    /** Gets or creates the PRIVATE dialog with that chat user; calls callback.onSuccess(QBDialog, Bundle). */
    public void getPrivateDialog(Integer opponentId, QBEntityCallback callback) {
        client.createDialog(QBDialogType.PRIVATE, null, null, Collections.singletonList(opponentId), dialogCallback(callback));
    }

    /**
     * The dialog's messages, oldest first (QBChatMessage: getSenderId(), getBody(), getDateSent() in
     * seconds). Loads the dialog's occupants into getDialogsUsers(), then calls
     * callback.onSuccess(ArrayList&lt;QBChatMessage&gt;, Bundle).
     */
    public void getMessages(final QBDialog dialog, final QBEntityCallback callback) {
        client.getMessages(dialog.getDialogId(), new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle params) {
                loadUsers(Collections.singletonList(dialog), callback, messages);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    /**
     * Sends a message to the dialog, sets it as the dialog's last message, and calls
     * callback.onSuccess(QBChatMessage, Bundle).
     */
    public void sendMessage(final QBDialog dialog, String text, final QBEntityCallback callback) {
        client.sendMessage(dialog.getDialogId(), text, new QBEntityCallbackImpl<QBChatMessage>() {
            @Override
            public void onSuccess(QBChatMessage message, Bundle params) {
                dialog.setLastMessage(message.getBody());
                dialog.setLastMessageDateSent(message.getDateSent());
                dialog.setLastMessageUserId(message.getSenderId());
                dialog.setUpdatedAt(new Date(message.getDateSent() * 1000));
                callback.onSuccess(message, params);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    /** The users of the loaded dialogs, by chat id. */
    public Map<Integer, QBUser> getDialogsUsers() {
        return dialogsUsers;
    }

    /** The occupant of a PRIVATE dialog who is not the current user. */
    public Integer getOpponentIDForPrivateDialog(QBDialog dialog) {
        QBUser me = client.getUser();
        for (Integer id : dialog.getOccupants()) {
            if (me == null || !id.equals(me.getId())) {
                return id;
            }
        }
        return null;
    }

    private QBEntityCallback<QBDialog> dialogCallback(final QBEntityCallback callback) {
        return new QBEntityCallbackImpl<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle params) {
                loadUsers(Collections.singletonList(dialog), callback, dialog);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        };
    }

    /** Loads the occupants of the dialogs into dialogsUsers, then hands result to callback.onSuccess. */
    private void loadUsers(List<QBDialog> dialogs, final QBEntityCallback callback, final Object result) {
        Set<Integer> ids = new HashSet<Integer>();
        for (QBDialog d : dialogs) {
            ids.addAll(d.getOccupants());
        }
        if (ids.isEmpty()) {
            callback.onSuccess(result, new Bundle());
            return;
        }
        client.getUsers(ids, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                for (QBUser u : users) {
                    dialogsUsers.put(u.getId(), u);
                }
                callback.onSuccess(result, new Bundle());
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }
}
