/*
 * Base holding an integer id that entities inherit; only a setter is exposed.
 */
package com.zaltatro.game.showguys.data.entity;

public class BaseEntity {

    private int id;

    public void setId(int id) {
        this.id = id;
    }

}
