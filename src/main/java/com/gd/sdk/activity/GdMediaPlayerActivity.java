/*
 * Plays a short startup clip from the app's assets full screen, then moves on to
 * GdCheckVersionActivity. init picks the horizontal or portrait clip from the gd_orientation
 * resource. openH or openP opens the chosen asset into afd, and play waits for the surface before
 * loading afd into the shared MediaPlayer. afd must be set before the surface is created.
 * Finishing playback releases the player and hands off. A missing clip or a setup error goes
 * straight to the version check, so the activity never blocks startup.
 */
package com.gd.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.gd.gdcore.core.GData;
import com.gd.gdcore.utils.ResLoader;
import com.gd.platform.view.GDBaseActivity;

import java.io.IOException;

/**
 * 启动动画播放界面
 */
public class GdMediaPlayerActivity extends GDBaseActivity {

    private SurfaceView gd_surface_view;

    private AssetFileDescriptor afd;



    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 28 and above the window extends into the display cutout on short edges, so the
        // clip can fill the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void init() {
        gd_surface_view = new SurfaceView(this);
        setContentView(gd_surface_view);
        mediaPlayer = new MediaPlayer();

        // gd_orientation is stored as a string resource and parsed here, e.g. "6" becomes 6.
        int gdOrientation = Integer.parseInt(ResLoader.getString(this, "gd_orientation"));
        // The landscape orientations select the horizontal clip, and the portrait ones the portrait
        // clip. Each falls back to the version check when that clip is absent.
        switch (gdOrientation){
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                {
                    if(isFileExists("dynamic_logo_horizontal.mp4")){
                        openH();
                        play();
                    }else{
                        startActivityGoCheckVersion();
                    }
                }
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                {
                    if(isFileExists("dynamic_logo_portrait.mp4")){
                        openP();
                        play();
                    }else{
                        startActivityGoCheckVersion();
                    }
                }
                break;
            // For any other value, portrait is tried first, then horizontal, then the version
            // check.
            default:
                {
                    if(isFileExists("dynamic_logo_portrait.mp4")){
                        openP();
                        play();
                    }else if(isFileExists("dynamic_logo_horizontal.mp4")){
                        openH();
                        play();
                    }else{
                        startActivityGoCheckVersion();
                    }
                }
                break;
        }
    }

    @Override
    public void bindListener() {
       
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void requestFail(GData data) {

    }

    @Override
    public void requestSuccess(GData data) {

    }


    /**
     * The player and the clip's file are released whether or not the clip played to its end.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        try {
            if (afd != null) {
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() removes this screen so Back cannot return to the clip. overridePendingTransition(0,
     * 0) suppresses the switch animation.
     */
    public  void startActivityGoCheckVersion(){
        Intent intent = new Intent(this,GdCheckVersionActivity.class);                                  
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
    
    /**
     * An IOException is only printed and afd keeps its previous value, which is null on first use.
     */
    public  void  openH(){
        AssetManager am = getAssets();                                  
        try {
            afd = am.openFd("dynamic_logo_horizontal.mp4");
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public  void openP(){
        AssetManager am = getAssets();                 
        try {
            afd = am.openFd("dynamic_logo_portrait.mp4");
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    public void  play(){
        // Loading the source waits for surfaceCreated because setDisplay needs a live surface
        // holder.
        gd_surface_view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                
                try{
                    
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepare() runs synchronously on this thread; the prepared listener
                    // registered after the callback then starts playback.
                    mediaPlayer.prepare();
                    mediaPlayer.setDisplay(gd_surface_view.getHolder());
                }catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while loading, including a null afd, skips the clip and goes to
                    // the version check.
                    startActivityGoCheckVersion();
                }
            }
    
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    
            }
    
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
    
            }
        });

        //准备完成后开始播放
        mediaPlayer.setOnPreparedListener(mp -> mediaPlayer.start());
        
        
        //播放完毕后释放并进入版本检测
        mediaPlayer.setOnCompletionListener(mp -> {
            // The player is released on completion and not reused, since the activity leaves
            // immediately afterwards; onDestroy releases it on every other way out.
            mediaPlayer.release();
            startActivityGoCheckVersion();
        });
        
    }
    
    /**
     * Only the top level of the assets folder is listed. The trimmed name must match an entry
     * exactly, and a listing error counts as absent.
     */
    private boolean isFileExists(final String name) {
        AssetManager am = getAssets();
        try {
            boolean hasName = false;
            for (String temp : am.list("")) {
                if (temp.equals(name.trim())) {
                    hasName = true;
                    break;
                }
            }
            return hasName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
}
