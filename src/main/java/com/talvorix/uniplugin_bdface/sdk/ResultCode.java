/*
 * Status codes the processors report to the page: OK, three timeout errors, Liveness_ action
 * prompts and Detect_ quality-check failures. TipsConfig maps each one to text.
 */
package com.talvorix.uniplugin_bdface.sdk;

/** 检测与活体的状态码 */
public enum ResultCode {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout,
    Liveness_Eye,
    Liveness_Mouth,
    Liveness_HeadUp,
    Liveness_HeadDown,
    Liveness_HeadLeft,
    Liveness_HeadRight,
    Liveness_HeadLeftRight,
    Liveness_EyeLeft,
    Liveness_EyeRight,
    Detect_NoFace,
    Detect_FaceIn,
    Detect_ZoomIn,
    Detect_ZoomOut,
    Detect_HeadUp,
    Detect_HeadDown,
    Detect_HeadLeft,
    Detect_HeadRight,
    Detect_OccFace,
    Detect_LowLight,
    Detect_Keep,
    Detect_Standard
}
