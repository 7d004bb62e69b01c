package com.zaltatro.game.showguys.easeui.domain;

/**
 * An emoji of the input menu. The app ships no emoji set, so none is ever created.
 */
public class EmojiconItem {
}
