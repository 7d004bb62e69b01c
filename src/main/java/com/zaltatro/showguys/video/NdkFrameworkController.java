/*
 * Process-wide singleton that keeps the application context and loads the native video library.
 * install stores the context, onCreate loads the library and then calls VideoClipJni.init, and
 * isInstall reports whether a non-null context was installed.
 */
package com.zaltatro.showguys.video;

import android.content.Context;

import com.zaltatro.showguys.framework.base.AppController;

public final class NdkFrameworkController implements AppController {

    // 实例
    private static NdkFrameworkController mInstance = new NdkFrameworkController();

    // 获取实例
    public static NdkFrameworkController get() {
        return mInstance;
    }

    // 变量声明
    private Context mAppContext;

    // 构造函数
    private NdkFrameworkController() {}

    // 获取APP上下文
    public Context getApplicationContext() {
        return mAppContext;
    }

    @Override
    public void install(Context context) {
        // A null context is ignored, which leaves isInstall returning false.
        if (null != context) {
            mAppContext = context.getApplicationContext();
        }
    }

    @Override
    public void onLowMemory() {

    }

    // 加载 native 库并初始化
    @Override
    public void onCreate() {
        // The library is loaded before VideoClipJni.init runs; if it cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError here.
        System.loadLibrary("ndkframework");
        VideoClipJni.init();
    }

    public boolean isInstall() {
        return (null != mAppContext);
    }
}
