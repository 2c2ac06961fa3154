/*
 * Runs the face capture screen. onCreate reads the shared FaceConfig from FaceSdkManager, fixes
 * the orientation, inflates the layout and, when sound is on, makes a ToneGenerator. onResume
 * opens and orients a camera, binds it to the SurfaceView, registers this activity as the preview
 * callback and then builds a LivenessProcessor or DetectProcessor from the real preview size, and
 * each frame then goes to submitFrame. The processors are handed this activity, and
 * onLivenessResult and onDetectResult pass their code to showResult. onPause frees the camera and
 * the processor, so every resume creates both anew.
 */
package com.talvorix.uniplugin_bdface.faceplatform_ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvorix.uniplugin_bdface.R;
import com.talvorix.uniplugin_bdface.liveness.DetectProcessor;
import com.talvorix.uniplugin_bdface.liveness.LivenessProcessor;
import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.FaceSdkManager;
import com.talvorix.uniplugin_bdface.sdk.ResultCode;

import java.io.IOException;
import java.util.HashMap;

/** 活体页面：打开摄像头，把预览帧交给处理器，显示状态提示 */
public class FaceLivenessActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Set to true by showResult on an OK code and not cleared anywhere in this class, so the
     * success icon also stays shown.
     */
    protected boolean callBackOnOk = false;
    protected FaceConfig uiConfig;
    protected View rootView;
    protected FaceRoundView backgroundView;
    protected TextView tipText;
    protected TextView tipTextStroke;
    protected ImageView closeImage;
    protected ImageView soundImage;
    protected ImageView successImage;
    protected boolean soundEnabled;

    private SurfaceView surfaceView;
    private Camera camera;
    private DetectProcessor processor;
    private ToneGenerator toneGenerator;
    /**
     * The code shown last, null until the first result; showResult beeps only when a new code
     * differs from it.
     */
    private ResultCode lastCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiConfig = FaceSdkManager.getInstance().getFaceConfig();
        // Landscape when either the boolean flag is set or the screen mode is exactly "landscape",
        // portrait otherwise; calling equals on the literal also copes with a null mode.
        setRequestedOrientation(uiConfig.isLandscapeMode() || "landscape".equals(uiConfig.getScreenMode())
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = getLayoutInflater().inflate(R.layout.activity_face_liveness, null);
        setContentView(rootView);
        surfaceView = rootView.findViewById(R.id.liveness_surface);
        surfaceView.getHolder().addCallback(this);
        backgroundView = rootView.findViewById(R.id.liveness_round);
        tipText = rootView.findViewById(R.id.liveness_tip);
        tipTextStroke = rootView.findViewById(R.id.liveness_tip_stroke);
        closeImage = rootView.findViewById(R.id.liveness_close);
        soundImage = rootView.findViewById(R.id.liveness_sound);
        successImage = rootView.findViewById(R.id.liveness_success);
        // The stroke view gets an outline paint 4 px wide, and showResult always writes the same
        // tip into both views, so they stay in step.
        tipTextStroke.getPaint().setStyle(Paint.Style.STROKE);
        tipTextStroke.getPaint().setStrokeWidth(4);
        // The margin is configured in dp and converted to px, e.g. 20 at density 2.0 gives 40;
        // both casts need the views' parents to supply MarginLayoutParams.
        int marginBottom = Math.round(uiConfig.getTextMarginBottom() * getResources().getDisplayMetrics().density);
        ((ViewGroup.MarginLayoutParams) tipText.getLayoutParams()).bottomMargin = marginBottom;
        ((ViewGroup.MarginLayoutParams) tipTextStroke.getLayoutParams()).bottomMargin = marginBottom;
        // 前置摄像头预览镜像显示
        if (uiConfig.isTranslateCanvas()) {
            // Only the on-screen drawing is flipped; the frame bytes handed to the processor keep
            // the camera's own orientation.
            surfaceView.setScaleX(-1);
        }
        soundEnabled = uiConfig.isSound();
        if (soundEnabled) {
            // Volume 80 on ToneGenerator's 0 to 100 scale; the generator exists only when
            // soundEnabled is true, which is why showResult checks that flag first.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // camera 0 为前置，1 为后置；没有该朝向时用 0 号摄像头（循环停在 0，info 即 0 号的）
        int facing = uiConfig.getCamera() == 1 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        // Scanning from the highest id down means that, among several cameras with the wanted
        // facing, the highest-numbered one wins.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        if (uiConfig.getWidth() > 0 && uiConfig.getHeight() > 0) {
            parameters.setPreviewSize(uiConfig.getWidth(), uiConfig.getHeight());
            camera.setParameters(parameters);
        }
        int degree = uiConfig.getCameraDegree();
        // -361 makes the code derive the angle from the camera mounting and the display rotation
        // (getRotation gives 0 to 3, times 90 gives degrees); any other value is used as given.
        // Front camera, orientation 270, rotation 0: (360 - 270) % 360 = 90. Back camera,
        // orientation 90, rotation 1: (90 - 90 + 360) % 360 = 0.
        if (degree == -361) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
            degree = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + rotation) % 360) % 360
                    : (info.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(degree);
        try {
            // A failure here is only printed; surfaceCreated binds the holder again once the
            // surface exists.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        // Read back after startPreview, so the processor gets the size actually in use even when
        // no override was applied.
        Camera.Size size = camera.getParameters().getPreviewSize();
        processor = uiConfig.isLivenessEnabled()
                ? new LivenessProcessor(this, FaceSdkManager.getInstance().getFaceTracker(), uiConfig, size.width, size.height)
                : new DetectProcessor(this, FaceSdkManager.getInstance().getFaceTracker(), uiConfig, size.width, size.height);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed first so no more frames arrive, and nulling camera makes
            // surfaceCreated do nothing until the next onResume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (processor != null) {
            processor.reset();
            processor = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }

    /** onResume 时预览面可能还没建好：建好后再绑定摄像头 */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // camera is null before onResume or after onPause; nothing is bound then, and onResume
        // binds the holder itself.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that come before processor is assigned in onResume, or after onPause clears it,
        // are dropped.
        if (processor != null) {
            processor.submitFrame(data);
        }
    }

    /**
     * Both result callbacks ignore the image string and map; only the code reaches the screen.
     */
    public void onLivenessResult(ResultCode retCode, String base64Str, HashMap<String, String> base64Map) {
        showResult(retCode);
    }

    public void onDetectResult(ResultCode retCode, String base64Str, HashMap<String, String> base64Map) {
        showResult(retCode);
    }

    /** 显示状态提示，提示变化时响一声；OK 时显示成功图标 */
    private void showResult(ResultCode code) {
        String tip = TipsConfig.getInstance().getTip(code);
        tipText.setText(tip);
        tipTextStroke.setText(tip);
        // A repeated code stays silent: NoFace, NoFace, ZoomIn beeps on the first and third, since
        // lastCode starts as null.
        if (soundEnabled && code != lastCode) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
        }
        lastCode = code;
        if (code == ResultCode.OK) {
            callBackOnOk = true;
            successImage.setVisibility(View.VISIBLE);
        }
    }
}
