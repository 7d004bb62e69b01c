/*
 * Declares no methods; BannerView accepts one through setIBannerListener and keeps it.
 */
package com.zaltatro.game.showguys.app.ui.widgets.banner;

public interface BannerListener {
}
