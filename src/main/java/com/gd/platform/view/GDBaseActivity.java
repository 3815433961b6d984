package com.gd.platform.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gd.gdcore.core.GData;

/**
 * The SDK's screens: onCreate calls init, then bindListener. A GDAction made with the screen
 * hands its map to requestSuccess or requestFail.
 */
public abstract class GDBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        bindListener();
    }

    public abstract void init();

    public abstract void bindListener();

    public abstract void requestSuccess(GData data);

    public abstract void requestFail(GData data);
}
