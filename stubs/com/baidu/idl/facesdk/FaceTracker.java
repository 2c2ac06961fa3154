// 替身：百度人脸 SDK 的 FaceTracker。原生跟踪器与人脸模型在此无法运行：
// initLicense 总是拒绝（这里没有授权服务器），setFaces 把人脸放到镜头前，track 返回它们。
package com.baidu.idl.facesdk;

import android.content.Context;

public class FaceTracker {
    private FaceInfo[] faces;

    public FaceTracker(Context context) {
    }

    public boolean initLicense(String licenseId, String licenseFileName) {
        return false;
    }

    public void setFaces(FaceInfo... faces) {
        this.faces = faces;
    }

    /**
     * Frame bytes and size are not read: every call returns the array last given to setFaces, or
     * null before, unlike a tracker that analyses frames.
     */
    public FaceInfo[] track(byte[] nv21, int width, int height) {
        return faces;
    }
}
