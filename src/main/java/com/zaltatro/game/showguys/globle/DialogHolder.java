package com.zaltatro.game.showguys.globle;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.game.showguys.login.LoginDialog;

import java.lang.ref.WeakReference;

/**
 * The latest fragment passed to getInstance is kept, weakly; later calls return the same holder
 * bound to their argument.
 */
public class DialogHolder {

	private WeakReference<Fragment> fragmentRef;
	private int requestCode;
	private static DialogHolder instance;

    static LoginDialog dialog ;
    private static WeakReference<Fragment> dialogFragmentRef;

	private DialogHolder(Fragment context) {
		fragmentRef = new WeakReference<Fragment>(context);
	}

	public synchronized static DialogHolder getInstance(Fragment context) {
        if ( instance == null) {
			instance = new DialogHolder(context);
		} else if (instance.fragmentRef.get() != context) {
			instance.fragmentRef = new WeakReference<Fragment>(context);
		}
		return instance;
	}


    /**
     * The dialog is static and rebuilt only when the fragment changes. Otherwise calls only update
     * the request code before showing it.
     */
    public void showDialog(final int requestCode) {
		this.requestCode = requestCode;
        if(dialog == null || dialogFragmentRef == null || dialogFragmentRef.get() != fragmentRef.get()) {
			dialog = new LoginDialog(fragmentRef.get(), requestCode);
			dialogFragmentRef = new WeakReference<Fragment>(fragmentRef.get());
		}



		dialog.setRequestCode(requestCode);
        dialog.show();
	}

	/**
	 * Results are forwarded only while the dialog is on screen.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(dialog!=null&&dialog.isShowing()==true) {
            dialog.dispatchActivityResult(requestCode, resultCode, data);

        }
    }

}
