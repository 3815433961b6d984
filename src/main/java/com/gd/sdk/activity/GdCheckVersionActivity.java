/*
 * The version check screen, opened after the startup clip. It asks the config service through
 * GDCheckVersionAction. When the reply asks for an update (packageUpdate and showPackageUpdateView
 * both 1) it shows the update text with a button that opens packageUrl, and the game does not
 * start; else it starts the game's activity, named by the string gd_game_activity, and finishes.
 * Any other code, or no reply, shows the map's message with a button that checks again.
 */
package com.gd.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gd.gdcore.core.GData;
import com.gd.gdcore.utils.ResLoader;
import com.gd.platform.view.GDBaseActivity;
import com.gd.sdk.action.GDCheckVersionAction;
import com.gd.sdk.dto.GDVersionInfo;

/**
 * 版本检测界面
 */
public class GdCheckVersionActivity extends GDBaseActivity {

    private TextView gd_check_message;

    private Button gd_check_button;

    // Set once the reply asks for an update: the button then opens its packageUrl.
    private GDVersionInfo versionInfo;

    @Override
    public void init() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        gd_check_message = new TextView(this);
        gd_check_button = new Button(this);
        layout.addView(gd_check_message);
        layout.addView(gd_check_button);
        setContentView(layout);
        checkVersion();
    }

    @Override
    public void bindListener() {
        gd_check_button.setOnClickListener(this);
    }

    private void checkVersion() {
        gd_check_button.setVisibility(View.GONE);
        new GDCheckVersionAction(this).checkVersion();
    }

    @Override
    public void onClick(View v) {
        if (versionInfo != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getPackageUrl())));
        } else {
            checkVersion();
        }
    }

    @Override
    public void requestSuccess(GData data) {
        if (!Integer.valueOf(1000).equals(data.get("code"))) {
            requestFail(data);
            return;
        }
        GDVersionInfo info = (GDVersionInfo) data.get("versionInfo");
        if (info.getPackageUpdate() == 1 && info.getShowPackageUpdateView() == 1) {
            versionInfo = info;
            show(info.getUpdateContent(), "gd_update");
        } else {
            startActivity(new Intent().setClassName(this, ResLoader.getString(this, "gd_game_activity")));
            finish();
        }
    }

    @Override
    public void requestFail(GData data) {
        show((String) data.get("message"), "gd_retry");
    }

    private void show(String message, String button) {
        gd_check_message.setText(message);
        gd_check_button.setText(ResLoader.getString(this, button));
        gd_check_button.setVisibility(View.VISIBLE);
    }
}
