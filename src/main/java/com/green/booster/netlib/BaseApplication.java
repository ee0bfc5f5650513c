/*
 * Application base that sets up shared services in a fixed order when the app starts. AccelInit
 * goes first because AccelLang reads its context. SPUtil comes before AccelLang.init, which reads
 * the stored language. The subclass init hook runs last.
 */
package com.green.booster.netlib;

import android.app.Application;

import com.green.booster.netlib.util.SPUtil;

public abstract class BaseApplication extends Application {

	public static boolean IS_LOGIN = false, IS_DOWNLOADING = false;

	@Override
	public void onCreate() {
		super.onCreate();
		AccelInit.init(this);
		SPUtil.initContext(this);
		AccelLang.getInstance().init();
		init();
	}

	protected abstract void init();
}
