package com.bralerio.quickblox;

public interface ApplicationSessionStateCallback {
    public void onStartSessionRecreation();

    /**
     *
     * @param success - if session recreation was successful 'true' is passed, else 'false' is passed
     */
    public void onFinishSessionRecreation(final boolean success);
}
