/*
 * Stand-in for the QuickBlox Android SDK 2.x requests the app makes through QBAuth, QBUsers and
 * QBChatService (session, users, dialogs, messages): a small HTTP client of the stand-in chat
 * service (stubs/server/com/bralerio/standin/ChatServer.java, which lists the endpoints).
 * Its address is the system property "bralerio.chatUrl", by default http://127.0.0.1:18080/chat.
 * Requests run on a background thread; callbacks run on the main thread, as in the SDK.
 */
package com.quickblox.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class QBChatClient {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "QBChatClient");
            t.setDaemon(true);
            return t;
        }
    });

    private final String baseUrl = System.getProperty("bralerio.chatUrl", "http://127.0.0.1:18080/chat");
    private volatile QBSession session;
    private volatile QBUser user;

    /** A reply that the service refused; its status and error messages. */
    static class ServiceError extends Exception {
        final int status;
        final List<String> errors;

        ServiceError(int status, List<String> errors) {
            super(String.valueOf(errors));
            this.status = status;
            this.errors = errors;
        }
    }

    /** One request: its endpoint, its parameters and how to read the reply. */
    private abstract class Call<T> {
        abstract T read(JSONObject reply) throws Exception;

        void run(final String path, final QBEntityCallback<T> callback, final String... params) {
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final T result = read(post(path, params));
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result, new Bundle());
                            }
                        });
                    } catch (Exception e) {
                        final List<String> errors;
                        if (e instanceof ServiceError) {
                            if (((ServiceError) e).status == 401) {
                                session = null;
                            }
                            errors = ((ServiceError) e).errors;
                        } else {
                            errors = Collections.singletonList(String.valueOf(e));
                        }
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(errors);
                            }
                        });
                    }
                }
            });
        }
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    public QBSession getSession() {
        return session;
    }

    /** The logged-in user, with its id, or null. */
    public QBUser getUser() {
        return user;
    }

    /** Creates (or takes up again) the session of this login and password. */
    public void login(final QBUser login, QBEntityCallback<QBSession> callback) {
        new Call<QBSession>() {
            @Override
            QBSession read(JSONObject reply) throws Exception {
                QBUser me = readUser(reply.getJSONObject("user"));
                user = me;
                session = new QBSession(reply.getString("token"), me.getId());
                return session;
            }
        }.run("/login", callback, "login", login.getLogin(), "password", login.getPassword());
    }

    /** Asks the service whether the current session is still valid. */
    public void checkSession(QBEntityCallback<QBSession> callback) {
        new Call<QBSession>() {
            @Override
            QBSession read(JSONObject reply) throws Exception {
                return session;
            }
        }.run("/session", callback, "token", token());
    }

    public void getUsers(Collection<Integer> ids, QBEntityCallback<ArrayList<QBUser>> callback) {
        new Call<ArrayList<QBUser>>() {
            @Override
            ArrayList<QBUser> read(JSONObject reply) throws Exception {
                ArrayList<QBUser> users = new ArrayList<QBUser>();
                JSONArray items = reply.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    users.add(readUser(items.getJSONObject(i)));
                }
                return users;
            }
        }.run("/users", callback, "token", token(), "ids", join(ids));
    }

    /**
     * The user's dialogs: the GROUP dialogs named in groupNames (comma-joined; null for all of them),
     * in that order, then the PRIVATE dialogs, newest first.
     */
    public void getDialogs(String groupNames, QBEntityCallback<ArrayList<QBDialog>> callback) {
        new Call<ArrayList<QBDialog>>() {
            @Override
            ArrayList<QBDialog> read(JSONObject reply) throws Exception {
                ArrayList<QBDialog> dialogs = new ArrayList<QBDialog>();
                JSONArray items = reply.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    dialogs.add(readDialog(items.getJSONObject(i)));
                }
                return dialogs;
            }
        }.run("/dialogs", callback, "token", token(), "groupNames", groupNames);
    }

    /**
     * Creates a dialog with the current user and the occupants. A PRIVATE dialog (one occupant) is
     * returned if it exists already; so is a GROUP dialog of the same name made by the same user,
     * with the occupants added.
     */
    public void createDialog(QBDialogType type, String name, String photo, Collection<Integer> occupantIds,
                             QBEntityCallback<QBDialog> callback) {
        new DialogCall().run("/dialogs/create", callback, "token", token(), "type", type.name(),
                "name", name, "photo", photo, "occupants", join(occupantIds));
    }

    /** Adds an occupant to a GROUP dialog. */
    public void addOccupant(String dialogId, Integer occupantId, QBEntityCallback<QBDialog> callback) {
        new DialogCall().run("/dialogs/update", callback, "token", token(), "dialogId", dialogId,
                "addOccupants", String.valueOf(occupantId));
    }

    /** The messages of a dialog, oldest first. */
    public void getMessages(String dialogId, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        new Call<ArrayList<QBChatMessage>>() {
            @Override
            ArrayList<QBChatMessage> read(JSONObject reply) throws Exception {
                ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>();
                JSONArray items = reply.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    messages.add(readMessage(items.getJSONObject(i)));
                }
                return messages;
            }
        }.run("/messages", callback, "token", token(), "dialogId", dialogId);
    }

    public void sendMessage(String dialogId, String text, QBEntityCallback<QBChatMessage> callback) {
        new Call<QBChatMessage>() {
            @Override
            QBChatMessage read(JSONObject reply) throws Exception {
                return readMessage(reply);
            }
        }.run("/messages/send", callback, "token", token(), "dialogId", dialogId, "message", text);
    }

    private class DialogCall extends Call<QBDialog> {
        @Override
        QBDialog read(JSONObject reply) throws Exception {
            return readDialog(reply);
        }
    }

    /**
     * The token travels as a form field named token, whereas the QuickBlox REST API takes it in
     * the QB-Token header; with no session it is null, and post then leaves the field out.
     */
    private String token() {
        QBSession s = session;
        return s == null ? null : s.getToken();
    }

    /** Posts the form (name, value, ...; null values are left out) and returns the JSON reply. */
    private JSONObject post(String path, String... params) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
        try {
            HttpPost post = new HttpPost(baseUrl + path);
            ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    form.add(new BasicNameValuePair(params[i], params[i + 1]));
                }
            }
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status / 100 != 2) {
                List<String> errors = new ArrayList<String>();
                try {
                    JSONArray items = new JSONObject(body).getJSONArray("errors");
                    for (int i = 0; i < items.length(); i++) {
                        errors.add(items.getString(i));
                    }
                } catch (Exception e) {
                    errors.add("HTTP " + status);
                }
                throw new ServiceError(status, errors.isEmpty() ? Arrays.asList("HTTP " + status) : errors);
            }
            return new JSONObject(body);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static String join(Collection<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    private static String optString(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static QBUser readUser(JSONObject o) throws Exception {
        QBUser u = new QBUser(o.getString("login"), null);
        u.setId(o.getInt("id"));
        u.setFullName(optString(o, "full_name"));
        return u;
    }

    private static QBDialog readDialog(JSONObject o) throws Exception {
        QBDialog d = new QBDialog();
        d.setDialogId(o.getString("_id"));
        d.setType(QBDialogType.valueOf(o.getString("type")));
        d.setName(optString(o, "name"));
        d.setPhoto(optString(o, "photo"));
        d.setUserId(o.getInt("user_id"));
        ArrayList<Integer> occupants = new ArrayList<Integer>();
        JSONArray ids = o.getJSONArray("occupants_ids");
        for (int i = 0; i < ids.length(); i++) {
            occupants.add(ids.getInt(i));
        }
        d.setOccupantsIds(occupants);
        d.setLastMessage(optString(o, "last_message"));
        d.setLastMessageDateSent(o.getLong("last_message_date_sent"));
        d.setLastMessageUserId(o.isNull("last_message_user_id") ? null : o.getInt("last_message_user_id"));
        d.setCreatedAt(new Date(o.getLong("created_at")));
        d.setUpdatedAt(new Date(o.getLong("updated_at")));
        return d;
    }

    private static QBChatMessage readMessage(JSONObject o) throws Exception {
        QBChatMessage m = new QBChatMessage();
        m.setId(o.getString("_id"));
        m.setDialogId(o.getString("chat_dialog_id"));
        m.setSenderId(o.getInt("sender_id"));
        m.setBody(optString(o, "message"));
        m.setDateSent(o.getLong("date_sent"));
        return m;
    }
}
