/*
 * Absolute paths for app directories and files on external storage. All are built from one root
 * when the class loads.
 */
package com.zaltatro.showguys.framework.storage;

import android.os.Environment;

public class StoragePaths {

	/**
	 * Read once when the class initialises. Later changes to storage are not reflected.
	 */
	public final static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Every directory constant ends in a slash, so appending a file name gives a path inside it.
	 */
	public final static String appRoot = externalRoot + "/KugouPay/";
	public final static String userDataDir = appRoot + "UserData/";
	public final static String apksDir = appRoot + "Apks/";
	public final static String configDir = appRoot + "Config/";
	public final static String logDir = appRoot + "Log/";
	public final static String logFile = logDir + "log.txt";

	/**
	 * The leading dot hides this directory from ordinary file listings.
	 */
	public final static String imageDir = appRoot + ".image/";

	public final static String userIconFile = imageDir + "user_icon.png";

	/**
	 * The config files share configDir, so creating that directory covers all of them.
	 */
	public final static String configFile = configDir + "config.cfg";
	public final static String singleConfigFile = configDir + "config_single.cfg";
	public final static String rechargeModeFile = configDir + "recharge_mode.cfg";
	public final static String securitySettingFile = configDir + "security_setting.cfg";
	public final static String pushSettingFile = configDir + "pushsettingconfig.cfg";

	public final static String tempJarFile = apksDir+"temp.jar";
}
