/*
 * Fills in the hooks of BaseBannerView with this app's banner layout. getLayoutId names the layout
 * resource. initViews and createViewPager look up the dot indicator and the pager by id inside
 * that layout. showPage moves the dot indicator to the shown page.
 */
package com.zaltatro.game.showguys.app.ui.widgets.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.banner.BaseBannerView;
import com.zaltatro.showguys.framework.widget.banner.DotView;

public class BannerView extends BaseBannerView {
	private View dotLayout;
	private DotView dotView;
	private BannerListener listener;
	
	public BannerView(Context context) {
		super(context);
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initViews() {
		dotLayout = findViewById(R.id.ll_dot);
		dotView = (DotView) findViewById(R.id.dot_view);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.sg_layout_banner;
	}
	
	@Override
	protected ViewPager createViewPager() {
		return (ViewPager) findViewById(R.id.vp_banner);
	}
	
	@Override
	protected void showPage(int position) {
		// The index only moves while the indicator is visible, so a hidden indicator keeps its
		// last index.
		if (dotView.getVisibility() == View.VISIBLE) {
			dotView.setCurrentIndex(position);
		}
	}
	
	public void setIBannerListener(BannerListener mIBannerListener) {
		this.listener = mIBannerListener;
	}
}
