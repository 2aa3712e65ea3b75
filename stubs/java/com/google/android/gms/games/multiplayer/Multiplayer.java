// Stand-in for Google Play Games' Multiplayer: the extras of the multiplayer screens' results.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer
{
    public static final String EXTRA_INVITATION_PLAYERS = "players";
    public static final String EXTRA_TURN_BASED_MATCH = "turn_based_match";
}
