/*
 * Overrides the timestamp accessors so values set through setTimestamp are kept in, and read back
 * from, this subclass's own timestamp2 field.
 */
package com.zaltatro.game.showguys.msg.entities;

import com.zaltatro.game.showguys.push.PushMsgEntity;

/**
 * 服务通知实体
 */
public class ServiceMsgEntity extends PushMsgEntity {

    private long timestamp2;

    @Override
    public long getTimestamp() {
        return timestamp2;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp2 = timestamp;
    }
}
