/*
 * Runs the quality phase on preview frames. Each frame is tracked and checked, and each passing
 * frame stores one cropped Base64 face image; once imageCount images are held, onDetected runs.
 * Codes reach FaceLivenessActivity through report, which posts deliver to the main thread.
 * Subclasses override onDetected, processAction and deliver to add an action phase.
 */
package com.talvorix.uniplugin_bdface.liveness;

import com.baidu.idl.facesdk.FaceTracker;
import com.talvorix.uniplugin_bdface.core.LivenessConfig;
import com.talvorix.uniplugin_bdface.core.result.FrameResult;
import com.talvorix.uniplugin_bdface.faceplatform_ui.FaceLivenessActivity;
import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.ResultCode;

import java.util.HashMap;

/** 质量检测：取够 imageCount 张合格的人脸图片后以 OK 结束，超时以 Error_DetectTimeout 结束 */
public class DetectProcessor extends BaseFrameProcessor {

    protected final FaceLivenessActivity activity;
    protected final FaceConfig config;
    /**
     * Keys run bestImage0, bestImage1 and so on, because the current map size is used as the next
     * index.
     */
    protected final HashMap<String, String> images = new HashMap<>();
    private final int width;
    private final int height;

    public DetectProcessor(FaceLivenessActivity activity, FaceTracker tracker, FaceConfig config, int width, int height) {
        super(tracker);
        this.activity = activity;
        this.config = config;
        this.width = width;
        this.height = height;
        // The detect timeout counts from construction, not from the first frame.
        this.lastTimestamp = System.currentTimeMillis();
    }

    /** 提交一帧预览数据，结束后不再处理 */
    @Override
    public void submitFrame(byte[] data) {
        if (running) {
            super.submitFrame(data);
        }
    }

    @Override
    protected void processFrame(byte[] data) {
        FrameResult res = faceTracker.track(data, width, height);
        // Once enough images exist, frames skip the timeout test and go to processAction, which
        // does nothing in this class.
        if (images.size() >= config.getImageCount()) {
            processAction(res);
        } else if (System.currentTimeMillis() - lastTimestamp > LivenessConfig.DETECT_TIMEOUT_MS) {
            finish(ResultCode.Error_DetectTimeout);
        } else {
            ResultCode code = res == null ? ResultCode.Detect_NoFace : res.checkQuality(config);
            if (code != ResultCode.OK) {
                report(code, null, null);
                return;
            }
            // Reached only when res is non-null and has passed every test.
            images.put("bestImage" + images.size(), res.getBase64Image(config.getCropSize()));
            if (images.size() >= config.getImageCount()) {
                onDetected();
            }
        }
    }

    /** 质量检测完成 */
    protected void onDetected() {
        finish(ResultCode.OK);
    }

    /** 质量检测完成后的帧，由活体动作处理 */
    protected void processAction(FrameResult res) {
    }

    /** 最终结果：OK 时带上图片，之后停止处理 */
    protected void finish(ResultCode code) {
        // Cleared first so that submitFrame drops any frames arriving after the result.
        running = false;
        boolean ok = code == ResultCode.OK;
        report(code, ok ? images.get("bestImage0") : null, ok ? images : null);
    }

    protected void report(final ResultCode code, final String base64Str, final HashMap<String, String> base64Map) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                deliver(code, base64Str, base64Map);
            }
        });
    }

    /** 在主线程把状态交给页面 */
    protected void deliver(ResultCode code, String base64Str, HashMap<String, String> base64Map) {
        activity.onDetectResult(code, base64Str, base64Map);
    }
}
