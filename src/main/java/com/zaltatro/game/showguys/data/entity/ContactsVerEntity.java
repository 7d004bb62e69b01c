/*
 * Plain value holder for one contacts-version row: the version number and the owning user's id,
 * both read and written by the version table.
 */
package com.zaltatro.game.showguys.data.entity;

public class ContactsVerEntity extends BaseEntity {

    int version; //通讯录版本

    long masterId; //所属用户id

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getMasterId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }
}
