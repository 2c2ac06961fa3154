/*
 * Turns FaceTracker output into FrameResults. It uses only the first face and keeps a copy of that
 * face's eye and mouth flags for the next frame.
 */
package com.talvorix.uniplugin_bdface.core.tracker;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.talvorix.uniplugin_bdface.core.result.FrameResult;

/** 一次检测中的人脸跟踪：记住上一帧的眼睛、嘴巴状态，供动作判断 */
public class TrackerSession {

    private final FaceTracker tracker;
    private FaceInfo previous;

    public TrackerSession(FaceTracker tracker) {
        this.tracker = tracker;
    }

    /** @return 第一张人脸的结果，没有人脸时为 null */
    public FrameResult track(byte[] nv21, int width, int height) {
        FaceInfo[] faces = tracker.track(nv21, width, height);
        // previous is left unchanged, so a face that returns with the same id is compared with its
        // last seen state.
        if (faces == null || faces.length == 0) {
            return null;
        }
        FaceInfo face = faces[0];
        // A changed id means another face, which gets no previous state.
        FrameResult result = new FrameResult(face, previous != null && previous.id == face.id ? previous : null,
                nv21, width, height);
        // 跟踪器可能返回同一个对象再修改它，所以存副本
        previous = new FaceInfo();
        previous.id = face.id;
        previous.leftEyeClosed = face.leftEyeClosed;
        previous.rightEyeClosed = face.rightEyeClosed;
        previous.mouthOpen = face.mouthOpen;
        return result;
    }

    public void release() {
        previous = null;
    }
}
