/*
 * Plain holder of page and detection settings. FrameResult.checkQuality reads the thresholds, the
 * ratios, cropSize and qualityCheck; DetectProcessor reads imageCount; LivenessProcessor reads
 * livenessTypes and livenessRandom; FaceRoundView reads the two camera ratios. Numeric fields
 * start at 0 and booleans at false until set, and the getters return the stored objects as they
 * are.
 */
package com.talvorix.uniplugin_bdface.sdk;

import java.util.List;

/** 活体页面与检测的配置，由 FaceModule 写入 */
public class FaceConfig {

    /**
     * Copied by LivenessProcessor's constructor, so it must be set before that constructor runs;
     * later changes do not affect a running session.
     */
    private List<LivenessType> livenessTypes;
    private boolean livenessEnabled;
    /**
     * When true, LivenessProcessor shuffles its copy of livenessTypes, so the action order can
     * differ between sessions.
     */
    private boolean livenessRandom;
    private boolean sound;
    private int camera;
    private String textColor = "#000000";
    private String textStrokeColor = "#FFFFFF";
    private String backgroundColor = "#FFFFFF";
    private String roundColor = "#00BAF2";
    /**
     * Upper limit for FaceInfo.blur; a blurrier face gives Detect_Keep.
     */
    private float blurValue;
    /**
     * Lower limit for the mean luma (0..255) in the face box; a darker face gives Detect_LowLight.
     */
    private float brightnessValue;
    /**
     * Side length in pixels of the square JPEG made by FrameResult.getBase64Image; it must be
     * positive.
     */
    private int cropSize;
    /**
     * Minimum FaceInfo.score; below it, the frame counts as Detect_NoFace.
     */
    private float notFaceValue;
    /**
     * Upper limit for FaceInfo.occlusion; above it, the result is Detect_OccFace.
     */
    private float occlusionValue;
    /**
     * Allowed pitch on either side of zero, in FaceInfo's angle units. Example: 10 accepts -10..10
     * and rejects 10.5 as Detect_HeadUp.
     */
    private int headPitchValue;
    /**
     * Same rule for yaw: above the value gives Detect_HeadLeft, and below its negative gives
     * Detect_HeadRight.
     */
    private int headYawValue;
    /**
     * Limit on the absolute roll; beyond it, the result is Detect_Standard.
     */
    private int headRollValue;
    /**
     * Minimum face width in frame pixels; smaller faces give Detect_ZoomIn.
     */
    private int minFaceSize;
    private int textMarginBottom;
    /**
     * When false, which is the default, checkQuality stops after the position and size tests.
     */
    private boolean qualityCheck;
    /**
     * Number of quality-checked images that DetectProcessor collects. At 0, the first frame
     * already goes to processAction and no image is taken.
     */
    private int imageCount;
    private boolean landscapeMode;
    private String screenMode;
    private int width;
    private int height;
    private int cameraDegree;
    /**
     * Circle radius as a fraction of the frame or view width. Both FrameResult and FaceRoundView
     * use it, so one value keeps the drawn circle and the check aligned.
     */
    private float cameraWidthRatio;
    /**
     * Gap above the circle as a fraction of the frame or view height; the circle's center lies
     * this gap plus one radius from the top.
     */
    private float cameraHeightRatio;
    private boolean translateCanvas;

    public List<LivenessType> getLivenessTypes() {
        return livenessTypes;
    }

    public void setLivenessTypes(List<LivenessType> livenessTypes) {
        this.livenessTypes = livenessTypes;
    }

    public boolean isLivenessEnabled() {
        return livenessEnabled;
    }

    public void setLivenessEnabled(boolean livenessEnabled) {
        this.livenessEnabled = livenessEnabled;
    }

    public boolean isLivenessRandom() {
        return livenessRandom;
    }

    public void setLivenessRandom(boolean livenessRandom) {
        this.livenessRandom = livenessRandom;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextStrokeColor() {
        return textStrokeColor;
    }

    public void setTextStrokeColor(String textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getRoundColor() {
        return roundColor;
    }

    public void setRoundColor(String roundColor) {
        this.roundColor = roundColor;
    }

    public float getBlurValue() {
        return blurValue;
    }

    public void setBlurValue(float blurValue) {
        this.blurValue = blurValue;
    }

    public float getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(float brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public int getCropSize() {
        return cropSize;
    }

    public void setCropSize(int cropSize) {
        this.cropSize = cropSize;
    }

    public float getNotFaceValue() {
        return notFaceValue;
    }

    public void setNotFaceValue(float notFaceValue) {
        this.notFaceValue = notFaceValue;
    }

    public float getOcclusionValue() {
        return occlusionValue;
    }

    public void setOcclusionValue(float occlusionValue) {
        this.occlusionValue = occlusionValue;
    }

    public int getHeadPitchValue() {
        return headPitchValue;
    }

    public void setHeadPitchValue(int headPitchValue) {
        this.headPitchValue = headPitchValue;
    }

    public int getHeadYawValue() {
        return headYawValue;
    }

    public void setHeadYawValue(int headYawValue) {
        this.headYawValue = headYawValue;
    }

    public int getHeadRollValue() {
        return headRollValue;
    }

    public void setHeadRollValue(int headRollValue) {
        this.headRollValue = headRollValue;
    }

    public int getMinFaceSize() {
        return minFaceSize;
    }

    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public int getTextMarginBottom() {
        return textMarginBottom;
    }

    public void setTextMarginBottom(int textMarginBottom) {
        this.textMarginBottom = textMarginBottom;
    }

    public boolean isQualityCheck() {
        return qualityCheck;
    }

    public void setQualityCheck(boolean qualityCheck) {
        this.qualityCheck = qualityCheck;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
    }

    public String getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCameraDegree() {
        return cameraDegree;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public float getCameraWidthRatio() {
        return cameraWidthRatio;
    }

    public void setCameraWidthRatio(float cameraWidthRatio) {
        this.cameraWidthRatio = cameraWidthRatio;
    }

    public float getCameraHeightRatio() {
        return cameraHeightRatio;
    }

    public void setCameraHeightRatio(float cameraHeightRatio) {
        this.cameraHeightRatio = cameraHeightRatio;
    }

    public boolean isTranslateCanvas() {
        return translateCanvas;
    }

    public void setTranslateCanvas(boolean translateCanvas) {
        this.translateCanvas = translateCanvas;
    }
}
