// Stand-in for Google Play Games' TurnBasedMatch: one state of a match on the in-memory games server.
// Here a participant's id is its player's id.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.Player;

import java.util.List;

public class TurnBasedMatch
{
    private final String mMatchId;
    private final int mVariant;
    private final List<String> mParticipantIds;
    private final String mPendingParticipantId;
    private final byte[] mData;

    public TurnBasedMatch(String matchId, int variant, List<String> participantIds, String pendingParticipantId, byte[] data)
    {
        mMatchId = matchId;
        mVariant = variant;
        mParticipantIds = participantIds;
        mPendingParticipantId = pendingParticipantId;
        mData = data;
    }

    public String getMatchId() { return mMatchId; }

    public int getVariant() { return mVariant; }

    public List<String> getParticipantIds() { return mParticipantIds; }

    public String getPendingParticipantId() { return mPendingParticipantId; }

    public byte[] getData() { return mData; }

    /**
     * Returns any server player, not only this match's; the library throws for ids outside the
     * match.
     */
    public Player getParticipant(String participantId)
    {
        return GamesServer.get().findPlayer(participantId);
    }
}
