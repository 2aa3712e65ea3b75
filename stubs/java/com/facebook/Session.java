// Stand-in for the Facebook SDK's Session: the user's session for an app id, kept in the saved
// instance state. Facebook's sign-in is not rebuilt, so the session is never opened here.
package com.facebook;

import java.io.Serializable;

public class Session implements Serializable
{
    private static final long serialVersionUID = 1L;

    // The request code of the SDK's login activity
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session sActiveSession;

    private final String mApplicationId;

    Session(String applicationId)
    {
        mApplicationId = applicationId;
    }

    public String getApplicationId()
    {
        return mApplicationId;
    }

    public static synchronized Session getActiveSession()
    {
        return sActiveSession;
    }

    static synchronized void setActiveSession(Session session)
    {
        sActiveSession = session;
    }
}
