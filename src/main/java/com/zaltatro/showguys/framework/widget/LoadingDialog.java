/*
 * Wraps a modal dialog around an inflated layout that holds a ListLoadingView1, and ties that
 * view's visibility to the dialog: show() makes it visible and dismiss() hides it.
 */
package com.zaltatro.showguys.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.showguys.framework.AppResources;

public class LoadingDialog extends Dialog{
    ListLoadingView1 loadingView;
    public LoadingDialog(Context context){
        this(context,AppResources.Style.sg_LoadingDialogTheme);
        initView();
    }

    public LoadingDialog(Context context,int theme){
        super(context, theme);
        initView();
    }

    private void initView() {
        // Inflating with a null parent means layout params declared on the layout's root are not
        // applied.
        View view=LayoutInflater.from(getContext()).inflate(AppResources.Layout.layout_loading_dialog,null);
        loadingView=(ListLoadingView1)view.findViewById(AppResources.Id.sg_loading_view);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the loading view becomes visible only once the dialog has
        // been asked to show.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        loadingView.setVisibility(View.GONE);
    }

}
