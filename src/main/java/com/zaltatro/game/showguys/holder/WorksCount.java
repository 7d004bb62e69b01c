/*
 * Wraps a single works count, set once in the constructor.
 */
package com.zaltatro.game.showguys.holder;

public class WorksCount {
    private int worksNum;

    public WorksCount(int num) {
        worksNum = num;
    }
}
