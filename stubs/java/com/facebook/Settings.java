// Stand-in for the Facebook SDK (a sign-in service that no registry serves): the app id setting.
package com.facebook;

public final class Settings
{
    private static volatile String sApplicationId;

    public static void setApplicationId(String applicationId)
    {
        sApplicationId = applicationId;
    }

    public static String getApplicationId()
    {
        return sApplicationId;
    }
}
