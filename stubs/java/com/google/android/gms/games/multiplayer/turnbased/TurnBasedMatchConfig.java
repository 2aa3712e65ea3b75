// Stand-in for Google Play Games' TurnBasedMatchConfig.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMatchConfig
{
    private final List<String> mInvitedPlayerIds = new ArrayList<String>();
    private int mVariant;

    public static Builder builder()
    {
        return new Builder();
    }

    public List<String> getInvitedPlayerIds() { return mInvitedPlayerIds; }

    public int getVariant() { return mVariant; }

    public static class Builder
    {
        private final TurnBasedMatchConfig mConfig = new TurnBasedMatchConfig();

        public Builder addInvitedPlayers(List<String> playerIds)
        {
            mConfig.mInvitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setVariant(int variant)
        {
            // No range check here, unlike Play Games, which rejects a variant that is neither
            // positive nor the any-variant value.
            mConfig.mVariant = variant;
            return this;
        }

        public TurnBasedMatchConfig build()
        {
            return mConfig;
        }
    }
}
