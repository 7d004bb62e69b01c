/*
 * Picks the engine PlayerFactory builds: platform MediaPlayer or IjkMediaPlayer.
 */
package com.zaltatro.game.showguys.player;

public enum  PlayerType {
    MEDIA_PLAYER,
    IJK_PLAYER
}
