package com.zaltatro.game.showguys.globle;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.game.showguys.login.LoginDialog;

import java.lang.ref.WeakReference;

/**
 * Only the first fragment passed to getInstance is kept, weakly; later calls return that holder
 * and ignore their argument.
 */
public class DialogHolder {

	private WeakReference<Fragment> fragmentRef;
	private int requestCode;
	private static DialogHolder instance;

    static LoginDialog dialog ;

	private DialogHolder(Fragment context) {
		fragmentRef = new WeakReference<Fragment>(context);
	}

	public synchronized static DialogHolder getInstance(Fragment context) {
        if ( instance == null) {
			instance = new DialogHolder(context);
		}
		return instance;
	}


    /**
     * The dialog is static and built once. Later calls only update the request code before showing
     * it.
     */
    public void showDialog(final int requestCode) {
		this.requestCode = requestCode;
        if(dialog == null) {
			dialog = new LoginDialog(fragmentRef.get(), requestCode);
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
