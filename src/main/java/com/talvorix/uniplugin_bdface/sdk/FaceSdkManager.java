/*
 * Process-wide holder of the licensed FaceTracker and the current FaceConfig; getFaceTracker
 * returns null until initialize succeeds.
 */
package com.talvorix.uniplugin_bdface.sdk;

import android.content.Context;

import com.baidu.idl.facesdk.FaceTracker;

/** 人脸 SDK 管理：授权通过后持有 FaceTracker，并保存页面配置 */
public class FaceSdkManager {

    private static final FaceSdkManager instance = new FaceSdkManager();

    private FaceConfig faceConfig = new FaceConfig();
    private FaceTracker faceTracker;

    public static FaceSdkManager getInstance() {
        return instance;
    }

    /** 授权校验：未通过则抛出异常，由调用方处理 */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        // After one success, later calls do nothing, so a different license cannot replace the
        // tracker.
        if (faceTracker != null) {
            return;
        }
        FaceTracker tracker = new FaceTracker(context);
        if (!tracker.initLicense(licenseId, licenseFileName)) {
            throw new IllegalStateException("license 校验失败: " + licenseId);
        }
        // Assigned only after the license passes, so a failed call leaves faceTracker null and
        // initialize can be retried.
        faceTracker = tracker;
    }

    public FaceTracker getFaceTracker() {
        return faceTracker;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
