/*
 * Stand-in for AWS Mobile Analytics' MobileAnalyticsManager (aws-android-sdk-mobileanalytics),
 * which is not served here. Only the calls the app makes are present, and they send nothing.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class MobileAnalyticsManager {

    private final SessionClient sessionClient = new SessionClient();
    private final EventClient eventClient = new EventClient();

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public static class SessionClient {
        public void pauseSession() {
        }

        public void resumeSession() {
        }
    }

    public static class EventClient {
        public void submitEvents() {
        }
    }
}
