// Stand-in for Amazon GameCircle's PlayerClient.
package com.amazon.ags.api.player;

public class PlayerClient
{
    private final Player mPlayer;

    public PlayerClient(Player player)
    {
        mPlayer = player;
    }

    public boolean isSignedIn() { return mPlayer != null; }

    /**
     * GameCircle's getLocalPlayer answers through a response handle, not directly.
     */
    public Player getLocalPlayer() { return mPlayer; }
}
