// Stand-in for com.google.android.gms.games.PlayersClient (Play Games Services v2): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {

    /** The signed-in player; fails when nobody is signed in. */
    Task<Player> getCurrentPlayer();
}
