package com.renvolia.framework.controller.activity;

import android.os.Bundle;

import com.renvolia.framework.chromecast.AimChromecast;

/**
 * Activity with Cast: chromecastEnabled tells its screens whether Cast can be used here, so they
 * add the Cast button to AimChromecast only then.
 */
public class AimChromecastActivity extends FrameworkActivity {

    protected boolean chromecastEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        chromecastEnabled = AimChromecast.getInstance().isAvailable();
        super.onCreate(savedInstanceState);
    }

}
