// Stand-in for Amazon GameCircle's Player: one per account, kept by the in-memory service.
package com.amazon.ags.api.player;

import java.util.HashMap;
import java.util.Map;

public class Player
{
    private static final Map<String, Player> sPlayers = new HashMap<String, Player>();

    private final String mPlayerId;
    private final String mAlias;

    private Player(String playerId, String alias)
    {
        mPlayerId = playerId;
        mAlias = alias;
    }

    public static synchronized Player forAccount(String account)
    {
        Player player = sPlayers.get(account);
        if(player == null)
        {
            // Ids count first sign-ins in this process; GameCircle's come from its service.
            player = new Player("amzn" + (sPlayers.size() + 1), account.split("@")[0]);
            sPlayers.put(account, player);
        }
        return player;
    }

    public String getPlayerId() { return mPlayerId; }

    public String getAlias() { return mAlias; }
}
