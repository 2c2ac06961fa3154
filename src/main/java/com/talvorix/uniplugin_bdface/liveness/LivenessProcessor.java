/*
 * Adds liveness actions after the quality phase. The configured actions, shuffled if
 * livenessRandom is set, go to a LivenessActionTracker, which then sees every frame. Results go to
 * onLivenessResult instead of onDetectResult.
 */
package com.talvorix.uniplugin_bdface.liveness;

import com.baidu.idl.facesdk.FaceTracker;
import com.talvorix.uniplugin_bdface.core.result.FrameResult;
import com.talvorix.uniplugin_bdface.faceplatform_ui.FaceLivenessActivity;
import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.LivenessType;
import com.talvorix.uniplugin_bdface.sdk.ResultCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** 质量检测之后，依次完成配置的活体动作 */
public class LivenessProcessor extends DetectProcessor {

    private final LivenessActionTracker actionTracker = new LivenessActionTracker();

    public LivenessProcessor(FaceLivenessActivity activity, FaceTracker tracker, FaceConfig config, int width, int height) {
        super(activity, tracker, config, width, height);
        // Copied so that shuffling leaves the list in FaceConfig untouched.
        List<LivenessType> actions = new ArrayList<>(config.getLivenessTypes());
        if (config.isLivenessRandom()) {
            Collections.shuffle(actions);
        }
        actionTracker.setActions(actions);
    }

    @Override
    protected void onDetected() {
        // Does not finish the session, so it keeps running and later frames reach processAction
        // with a fresh action timer.
        actionTracker.restartTimer();
    }

    @Override
    protected void processAction(FrameResult res) {
        actionTracker.onFrameResult(res);
        // Timeout is tested first, so when timeout and all-passed both hold on the same frame, the
        // result is Error_LivenessTimeout.
        if (actionTracker.isTimedOut()) {
            finish(ResultCode.Error_LivenessTimeout);
        } else if (actionTracker.isAllPassed()) {
            finish(ResultCode.OK);
        } else {
            // The prompt reported below is read after nextAction, so a passing frame already shows
            // the next action's code.
            if (actionTracker.isCurrentPassed()) {
                actionTracker.nextAction();
            }
            report(actionTracker.currentLivenessType(), null, null);
        }
    }

    @Override
    protected void deliver(ResultCode code, String base64Str, HashMap<String, String> base64Map) {
        activity.onLivenessResult(code, base64Str, base64Map);
    }
}
