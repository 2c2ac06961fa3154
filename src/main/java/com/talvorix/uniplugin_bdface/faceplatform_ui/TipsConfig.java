/*
 * Maps each ResultCode to the prompt text shown on the liveness page and keeps it in one shared
 * instance. The constructor fills in a default for every code. Each setter replaces the text of
 * one code, with two exceptions: setDetectTimeout covers all three timeout codes, and
 * setLivenessGood sets the text for OK.
 */
package com.talvorix.uniplugin_bdface.faceplatform_ui;

import com.talvorix.uniplugin_bdface.sdk.ResultCode;

import java.util.EnumMap;
import java.util.Map;

/** 活体页面各状态的提示语，可由 FaceModule 的 tipsModel 替换 */
public class TipsConfig {

    private static final TipsConfig instance = new TipsConfig();

    /**
     * An EnumMap keyed by ResultCode accepts null values, so a setter called with null makes
     * getTip return null for that code.
     */
    private final Map<ResultCode, String> tips = new EnumMap<>(ResultCode.class);

    /**
     * The 23 calls here cover all 25 ResultCode values, because setDetectTimeout fills three of
     * them. Detect_NoFace and Detect_FaceIn share the same text.
     */
    private TipsConfig() {
        setDetectNoFace("把脸移入框内");
        setDetectFaceIn("把脸移入框内");
        setDetectZoomIn("手机拿近一点");
        setDetectZoomOut("手机拿远一点");
        // Detect_ pose codes report where the head already points, so each prompt asks for the
        // opposite move: Detect_HeadUp is answered with a request to lower the head.
        setDetectHeadUp("请略微低头");
        setDetectHeadDown("请略微抬头");
        setDetectHeadLeft("请略微向右转头");
        setDetectHeadRight("请略微向左转头");
        setDetectOccFace("脸部有遮挡");
        setDetectLowLight("光线再亮些");
        setDetectKeep("请保持不动");
        setDetectStandard("请正对手机");
        setDetectTimeout("检测超时");
        setLivenessEye("眨眨眼");
        // Liveness_EyeLeft and Liveness_EyeRight come from the last tests in
        // FrameResult.checkQuality, and their prompts ask the user to open that eye.
        setLivenessEyeLeft("请睁开左眼");
        setLivenessEyeRight("请睁开右眼");
        setLivenessMouth("张张嘴");
        setLivenessHeadLeft("向左缓慢转头");
        setLivenessHeadRight("向右缓慢转头");
        setLivenessHeadLeftRight("摇摇头");
        setLivenessHeadUp("缓慢抬头");
        setLivenessHeadDown("缓慢低头");
        setLivenessGood("非常好");
    }

    public static TipsConfig getInstance() {
        return instance;
    }

    public String getTip(ResultCode code) {
        // Returns the text last stored for the code. Nothing is cached, so a later setter call
        // takes effect on the next lookup.
        return tips.get(code);
    }

    public void setDetectNoFace(String tip) {
        tips.put(ResultCode.Detect_NoFace, tip);
    }

    public void setDetectFaceIn(String tip) {
        tips.put(ResultCode.Detect_FaceIn, tip);
    }

    public void setDetectZoomIn(String tip) {
        tips.put(ResultCode.Detect_ZoomIn, tip);
    }

    public void setDetectZoomOut(String tip) {
        tips.put(ResultCode.Detect_ZoomOut, tip);
    }

    public void setDetectHeadUp(String tip) {
        tips.put(ResultCode.Detect_HeadUp, tip);
    }

    public void setDetectHeadDown(String tip) {
        tips.put(ResultCode.Detect_HeadDown, tip);
    }

    public void setDetectHeadLeft(String tip) {
        tips.put(ResultCode.Detect_HeadLeft, tip);
    }

    public void setDetectHeadRight(String tip) {
        tips.put(ResultCode.Detect_HeadRight, tip);
    }

    public void setDetectOccFace(String tip) {
        tips.put(ResultCode.Detect_OccFace, tip);
    }

    public void setDetectLowLight(String tip) {
        tips.put(ResultCode.Detect_LowLight, tip);
    }

    public void setDetectKeep(String tip) {
        tips.put(ResultCode.Detect_Keep, tip);
    }

    public void setDetectStandard(String tip) {
        tips.put(ResultCode.Detect_Standard, tip);
    }

    /**
     * One text covers the detect, liveness and general timeout codes, so these setters cannot give
     * them different prompts.
     */
    public void setDetectTimeout(String tip) {
        tips.put(ResultCode.Error_DetectTimeout, tip);
        tips.put(ResultCode.Error_LivenessTimeout, tip);
        tips.put(ResultCode.Error_Timeout, tip);
    }

    public void setLivenessEye(String tip) {
        tips.put(ResultCode.Liveness_Eye, tip);
    }

    public void setLivenessEyeLeft(String tip) {
        tips.put(ResultCode.Liveness_EyeLeft, tip);
    }

    public void setLivenessEyeRight(String tip) {
        tips.put(ResultCode.Liveness_EyeRight, tip);
    }

    public void setLivenessMouth(String tip) {
        tips.put(ResultCode.Liveness_Mouth, tip);
    }

    public void setLivenessHeadLeft(String tip) {
        tips.put(ResultCode.Liveness_HeadLeft, tip);
    }

    public void setLivenessHeadRight(String tip) {
        tips.put(ResultCode.Liveness_HeadRight, tip);
    }

    public void setLivenessHeadLeftRight(String tip) {
        tips.put(ResultCode.Liveness_HeadLeftRight, tip);
    }

    public void setLivenessHeadUp(String tip) {
        tips.put(ResultCode.Liveness_HeadUp, tip);
    }

    public void setLivenessHeadDown(String tip) {
        tips.put(ResultCode.Liveness_HeadDown, tip);
    }

    /**
     * OK has no other setter; this is the only place its text is changed after construction.
     */
    public void setLivenessGood(String tip) {
        tips.put(ResultCode.OK, tip);
    }
}
