/*
 * Fixed limits for the liveness flow: timeouts in milliseconds and the head-action angle that
 * FrameResult reads.
 */
package com.talvorix.uniplugin_bdface.core;

public class LivenessConfig {
    /** 单个活体动作的超时 */
    public static final long ACTION_TIMEOUT_MS = 10 * 1000;
    /** 质量检测阶段的超时 */
    public static final long DETECT_TIMEOUT_MS = 15 * 1000;
    /** 转头、抬头、低头动作需达到的角度 */
    public static final float HEAD_ACTION_ANGLE = 15;
}
