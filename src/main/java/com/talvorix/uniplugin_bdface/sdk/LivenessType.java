/*
 * Liveness actions a session can require, as listed in FaceConfig.livenessTypes.
 */
package com.talvorix.uniplugin_bdface.sdk;

/** 活体动作 */
public enum LivenessType {
    Eye, Mouth, HeadLeft, HeadRight, HeadLeftOrRight, HeadUp, HeadDown
}
