/*
 * Shows the face capture screen inherited from FaceLivenessActivity, restyles it from the
 * inherited uiConfig, and reports outcomes through one static LivenessCallback. The module
 * registers the callback before starting this activity. The liveness and detection result hooks
 * report 1 with the image map on success, or -1 on any of the three timeouts, and then finish the
 * screen. The back key and the close button report -2. Other result codes report nothing and leave
 * the screen open.
 */
package com.talvorix.uniplugin_bdface;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.talvorix.uniplugin_bdface.sdk.ResultCode;
import com.talvorix.uniplugin_bdface.faceplatform_ui.FaceLivenessActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    /**
     * Static so that a callback registered before launch reaches the new activity instance; each
     * setCallback replaces the previous one.
     */
    private static LivenessCallback callback;

    public static void setCallback(LivenessCallback callback) {
        FaceLivenessExpActivity.callback = callback;
    }

    /**
     * Success is reported only when the inherited callBackOnOk flag is also set; an OK result
     * without it matches neither branch and reports nothing.
     */
    @Override
    public void onLivenessResult(ResultCode retCode, String base64Str, HashMap<String, String> base64Map) {
        super.onLivenessResult(retCode, base64Str, base64Map);
        if(retCode == ResultCode.OK && callBackOnOk) {
            if(callback != null) {
                callback.onResult(1, base64Map);
            }
            this.finish();
        } else if(retCode == ResultCode.Error_DetectTimeout || retCode == ResultCode.Error_LivenessTimeout || retCode == ResultCode.Error_Timeout) {
            if(callback != null) {
                callback.onResult(-1, null);
            }
            this.finish();
        }
    }

    /**
     * Uses the same outcome mapping as onLivenessResult, so either the detection hook or the
     * liveness hook can end the screen.
     */
    @Override
    public void onDetectResult(ResultCode retCode, String base64Str, HashMap<String, String> base64Map) {
        super.onDetectResult(retCode, base64Str, base64Map);
        if(retCode == ResultCode.OK && callBackOnOk) {
            if(callback != null) {
                callback.onResult(1, base64Map);
            }
            this.finish();
        } else if(retCode == ResultCode.Error_DetectTimeout || retCode == ResultCode.Error_LivenessTimeout || retCode == ResultCode.Error_Timeout) {
            if(callback != null) {
                callback.onResult(-1, null);
            }
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so each
        // uiConfig color must be a valid color string such as #FFFFFF.
        tipText.setTextColor(Color.parseColor(uiConfig.getTextColor()));
        tipTextStroke.setTextColor(Color.parseColor(uiConfig.getTextStrokeColor()));
        backgroundView.setBackgroundColor(Color.parseColor(uiConfig.getBackgroundColor()));
        backgroundView.setRoundColor(Color.parseColor(uiConfig.getRoundColor()));
        // The close button goes through onBackPressed, so it reports -2 exactly as the system back
        // key does.
        rootView.findViewById(R.id.liveness_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceLivenessExpActivity.this.onBackPressed();
            }
        });
        // Each icon loads in its own try block, so a missing asset only logs a stack trace and
        // leaves that view's current image unchanged.
        AssetManager assetManager = getAssets();
        if(assetManager != null) {
            try {
                InputStream stream = assetManager.open("close_live.png");
                closeImage.setImageBitmap(BitmapFactory.decodeStream(stream));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The inherited soundEnabled flag picks open_sound.png when it is true and
            // close_sound.png otherwise.
            if(soundEnabled) {
                try {
                    InputStream stream = assetManager.open("open_sound.png");
                    soundImage.setImageBitmap(BitmapFactory.decodeStream(stream));
                }catch(IOException e){
                    e.printStackTrace();
                }
            } else {
                try {
                    InputStream stream = assetManager.open("close_sound.png");
                    soundImage.setImageBitmap(BitmapFactory.decodeStream(stream));
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            try {
                InputStream stream = assetManager.open("live_success.png");
                successImage.setImageBitmap(BitmapFactory.decodeStream(stream));
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs on every back press, including presses triggered by the close button.
        if(callback != null) {
            callback.onResult(-2, null);
        }
    }
}
