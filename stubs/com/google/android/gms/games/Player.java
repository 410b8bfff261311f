// Stand-in for com.google.android.gms.games.Player (Play Games Services v2): a player's id and name.
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();

    String getDisplayName();
}
