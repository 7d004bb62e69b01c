/*
 * Holds shadow blur, offset, color and a side bitmask, with setters that return this so calls can
 * be chained, and works out how much room the shadow needs.
 */
package com.zaltatro.showguys.framework.widget.shadow;

import java.io.Serializable;

public class ShadowProperty implements Serializable {

    private int shadowRadius;

    private int shadowDx;

    private int shadowDy;

    private int shadowColor;

    // 位掩码：0x1 左，0x10 上，0x100 右，0x1000 下
    private int shadowSide = 0x1111;


    public int getShadowSide() {
        return shadowSide;
    }

    public ShadowProperty setShadowSide(int shadowSide) {
        this.shadowSide = shadowSide;
        return this;
    }

    /**
     * 阴影控制边上，宽+高的阴影粗细
     */
    public int getTotalExtent() {
        return getExtent() * 2;
    }

    /**
     * 阴影控制边上，单一的阴影粗细（宽or高）
     */
    public int getExtent() {
        // A radius of 0 or less means no room at all, whatever the offsets; otherwise the larger
        // signed offset is added, so radius 4, dx 3 and dy 1 give 7, and getTotalExtent gives 14.
        return shadowRadius <= 0 ? 0 : (Math.max(shadowDx, shadowDy) + shadowRadius);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

}
