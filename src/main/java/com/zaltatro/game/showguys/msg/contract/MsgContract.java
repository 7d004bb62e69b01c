package com.zaltatro.game.showguys.msg.contract;

import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;

/**
 * Another name for MessageCallbacks: MsgContract.CountCallback is the same type as
 * MessageCallbacks.CountCallback.
 */
public class MsgContract extends MessageCallbacks {
}
