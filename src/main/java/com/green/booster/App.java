package com.green.booster;

import com.green.booster.netlib.BaseApplication;

/**
 * The application: BaseApplication sets up AccelInit, SPUtil and the language pack.
 */
public class App extends BaseApplication {

    @Override
    protected void init() {
    }
}
