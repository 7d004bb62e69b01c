/*
 * Builds a new Player for a PlayerType: IJK_PLAYER gives an IjkPlayer, and MEDIA_PLAYER or any
 * other value gives a SystemPlayer.
 */
package com.zaltatro.game.showguys.player;

public final class PlayerFactory {

    public static Player create(PlayerType type) {
        Player player;
        switch (type) {
            case MEDIA_PLAYER:
                player = new SystemPlayer();
                break;
            case IJK_PLAYER:
                player = new IjkPlayer();
                break;
            default:
                player = new SystemPlayer();
                break;
        }
        return player;
    }
}
