// 替身：百度人脸 SDK 的 FaceInfo，只含本插件读取的字段。
package com.baidu.idl.facesdk;

public class FaceInfo {
    /** 人脸方框（帧像素） */
    public int id, centerX, centerY, width;
    /** 是人脸的置信度 0..1 */
    public float score;
    /** 角度（度）：yaw > 0 向左转，pitch > 0 抬头 */
    public float yaw, pitch, roll;
    /** 0..1 */
    public float blur, occlusion;
    public boolean leftEyeClosed, rightEyeClosed, mouthOpen;
}
