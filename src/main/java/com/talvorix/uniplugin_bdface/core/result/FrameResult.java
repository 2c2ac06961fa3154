/*
 * Judges one tracked face in an NV21 preview frame. checkQuality tests it against FaceConfig in a
 * fixed order, the is...Passed methods each test one liveness action, and getBase64Image crops the
 * face into a JPEG. Blink and mouth tests compare with the previous frame's state supplied by
 * TrackerSession, while head tests use this frame only. width and height must be the real size of
 * the frame buffer.
 */
package com.talvorix.uniplugin_bdface.core.result;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import com.baidu.idl.facesdk.FaceInfo;
import com.talvorix.uniplugin_bdface.core.LivenessConfig;
import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.ResultCode;

import java.io.ByteArrayOutputStream;

/** 单帧中一张人脸的结果：质量检测、动作判断和人脸图片 */
public class FrameResult {

    private static final float ANGLE = LivenessConfig.HEAD_ACTION_ANGLE;

    private final FaceInfo face;
    /** 同一人脸上一帧的状态，没有时为 null */
    private final FaceInfo previous;
    /**
     * NV21 layout: width*height Y bytes, then rows of interleaved V/U bytes at half resolution in
     * both directions.
     */
    private final byte[] nv21;
    private final int width;
    private final int height;

    public FrameResult(FaceInfo face, FaceInfo previous, byte[] nv21, int width, int height) {
        this.face = face;
        this.previous = previous;
        this.nv21 = nv21;
        this.width = width;
        this.height = height;
    }

    public long getId() {
        return face.id;
    }

    /** 眨眼：上一帧双眼睁开，这一帧双眼闭上 */
    public boolean isEyePassed() {
        // Only the eye and mouth flags of previous are read, and these are the fields
        // TrackerSession copies. When previous is null, as on a face's first frame, the result is
        // false.
        return previous != null && !previous.leftEyeClosed && !previous.rightEyeClosed
                && face.leftEyeClosed && face.rightEyeClosed;
    }

    /** 张嘴：上一帧闭嘴，这一帧张嘴 */
    public boolean isMouthPassed() {
        return previous != null && !previous.mouthOpen && face.mouthOpen;
    }

    /**
     * With ANGLE 15, a pitch of exactly 15 passes; the yaw tests below work the same way.
     */
    public boolean isHeadUpPassed() {
        return face.pitch >= ANGLE;
    }

    public boolean isHeadDownPassed() {
        return face.pitch <= -ANGLE;
    }

    public boolean isHeadLeftPassed() {
        return face.yaw >= ANGLE;
    }

    public boolean isHeadRightPassed() {
        return face.yaw <= -ANGLE;
    }

    public boolean isHeadLeftOrRightPassed() {
        return isHeadLeftPassed() || isHeadRightPassed();
    }

    /** 质量检测，按顺序返回第一个不通过的状态，全部通过为 OK */
    public ResultCode checkQuality(FaceConfig config) {
        // 人脸框：与 FaceRoundView 的圆相同，按帧的尺寸计算
        float radius = width * config.getCameraWidthRatio();
        // Example: a 480x640 frame with ratios 0.33 and 0.1 gives radius 158.4 and center (240,
        // 222.4). A face at (300, 250) gives dx*dx+dy*dy of about 4362, under 158.4*158.4 (about
        // 25091), so it is inside.
        float dx = face.centerX - width / 2f;
        float dy = face.centerY - (height * config.getCameraHeightRatio() + radius);
        // The first failing test wins, so the returned code is the one prompt shown, and it hides
        // any later problems.
        if (face.score < config.getNotFaceValue()) {
            return ResultCode.Detect_NoFace;
        } else if (dx * dx + dy * dy > radius * radius) {
            return ResultCode.Detect_FaceIn;
        } else if (face.width < config.getMinFaceSize()) {
            return ResultCode.Detect_ZoomIn;
        } else if (face.width > 2 * radius) {
            return ResultCode.Detect_ZoomOut;
        } else if (!config.isQualityCheck()) {
            return ResultCode.OK;
        } else if (face.pitch > config.getHeadPitchValue()) {
            return ResultCode.Detect_HeadUp;
        } else if (face.pitch < -config.getHeadPitchValue()) {
            return ResultCode.Detect_HeadDown;
        } else if (face.yaw > config.getHeadYawValue()) {
            return ResultCode.Detect_HeadLeft;
        } else if (face.yaw < -config.getHeadYawValue()) {
            return ResultCode.Detect_HeadRight;
        } else if (Math.abs(face.roll) > config.getHeadRollValue()) {
            return ResultCode.Detect_Standard;
        } else if (face.occlusion > config.getOcclusionValue()) {
            return ResultCode.Detect_OccFace;
        } else if (brightness() < config.getBrightnessValue()) {
            return ResultCode.Detect_LowLight;
        } else if (face.blur > config.getBlurValue()) {
            return ResultCode.Detect_Keep;
        } else if (face.leftEyeClosed) {
            return ResultCode.Liveness_EyeLeft;
        } else if (face.rightEyeClosed) {
            return ResultCode.Liveness_EyeRight;
        }
        return ResultCode.OK;
    }

    /** 人脸方框内 Y 分量的平均值 */
    private float brightness() {
        Rect rect = faceRect();
        long sum = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                sum += nv21[y * width + x] & 0xFF;
            }
        }
        // Math.max(1, ...) keeps a box clipped to nothing from dividing by zero; the mean is then
        // 0.
        return (float) sum / Math.max(1, rect.width() * rect.height());
    }

    /** 人脸方框（裁到帧内） */
    private Rect faceRect() {
        // Example: centerX 20 and width 100 give left max(0, -30) = 0 and right 70, so clipping
        // near an edge makes the box non-square. An odd width loses one pixel.
        int half = face.width / 2;
        return new Rect(Math.max(0, face.centerX - half), Math.max(0, face.centerY - half),
                Math.min(width, face.centerX + half), Math.min(height, face.centerY + half));
    }

    /** 从 NV21 帧裁出人脸方框，缩放为 cropSize x cropSize 的 JPEG，返回 Base64 */
    public String getBase64Image(int cropSize) {
        Rect rect = faceRect();
        int[] pixels = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            // Chroma row y>>1 serves luma rows y and y+1. For a 640x480 frame, y=3 reads from
            // 307200 + 640.
            int uvRow = width * height + (y >> 1) * width;
            for (int x = rect.left; x < rect.right; x++) {
                int luma = nv21[y * width + x] & 0xFF;
                // x & ~1 picks the pair shared by an even and an odd column, V first and then U;
                // x=5 reads uvRow+4 and uvRow+5.
                int v = (nv21[uvRow + (x & ~1)] & 0xFF) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xFF) - 128;
                // Full-range BT.601 conversion; the results can fall outside 0..255, which is why
                // clamp is applied.
                pixels[(y - rect.top) * rect.width() + x - rect.left] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        Bitmap face = Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        // A non-square clipped box is stretched to the square output, and cropSize must be
        // positive here.
        Bitmap scaled = Bitmap.createScaledBitmap(face, cropSize, cropSize, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static int clamp(float value) {
        // Example: 270.6 gives 255 and -3.2 gives 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
