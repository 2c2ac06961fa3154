/*
 * Walks a user through an ordered list of liveness actions and keeps a pass flag per action.
 * setActions must come first: it picks the first action and fills every flag with false. Each
 * frame result goes to onFrameResult, which marks the current action passed once a frame reports
 * it. The caller polls isCurrentPassed, isTimedOut and isAllPassed, then calls nextAction,
 * restartTimer or reset. For example, with actions [Eye, Mouth], an eye-passed frame sets Eye to
 * true, and nextAction moves to Mouth.
 */
package com.talvorix.uniplugin_bdface.liveness;

import com.talvorix.uniplugin_bdface.core.LivenessConfig;
import com.talvorix.uniplugin_bdface.sdk.LivenessType;
import com.talvorix.uniplugin_bdface.sdk.ResultCode;
import com.talvorix.uniplugin_bdface.core.result.FrameResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LivenessActionTracker {

    /**
     * Start of the current action's timeout window; setActions leaves it alone, so before reset or
     * restartTimer it counts from construction.
     */
    private long actionStartTime = 0;
    private volatile int actionIndex = 0;
    private boolean timedOut = false;
    private volatile LivenessType currentAction = null;
    private long lastFaceId = -1;
    private List<LivenessType> actions;
    /**
     * Keys are the configured actions; a value turns true only while that action is current, and
     * clearResults puts it back to false.
     */
    private HashMap<LivenessType, Boolean> actionResults = new HashMap<>();


    public LivenessActionTracker() {
        this.actionIndex = 0;
        this.actionStartTime = System.currentTimeMillis();
    }

    /** 设置动作列表 */
    public void setActions(List<LivenessType> actions) {
        if (actions != null && actions.size() > 0) {
            this.actions = actions;
            this.currentAction = actions.get(0);
            clearResults();
        }
    }

    /** 获取当前动作对应的状态码 */
    public ResultCode currentLivenessType() {
        // Returns null when setActions has not yet supplied an action.
        if (currentAction != null) {
            switch (currentAction) {
                case Eye:
                    return ResultCode.Liveness_Eye;
                case Mouth:
                    return ResultCode.Liveness_Mouth;
                case HeadUp:
                    return ResultCode.Liveness_HeadUp;
                case HeadDown:
                    return ResultCode.Liveness_HeadDown;
                case HeadLeft:
                    return ResultCode.Liveness_HeadLeft;
                case HeadRight:
                    return ResultCode.Liveness_HeadRight;
                case HeadLeftOrRight:
                    return ResultCode.Liveness_HeadLeftRight;
            }
        }
        return null;
    }

    /** 获取当前动作类型 */
    public LivenessType getCurrentAction() {
        return this.currentAction;
    }

    /** 当前动作是否通过 */
    public boolean isCurrentPassed() {
        // An action with no entry, including a null current action, counts as not passed.
        return actionResults.containsKey(currentAction)
                ? actionResults.get(currentAction) : false;
    }

    /** 所有动作是否全部通过 */
    public boolean isAllPassed() {
        // An empty map yields true, because no entry can fail the check.
        for (Map.Entry<LivenessType, Boolean> entry : actionResults.entrySet()) {
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /** 当前动作是否超时 */
    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * 进入下一个动作
     * @return true-成功 false-没有下一动作
     */
    public boolean nextAction() {
        // Index advances only while a later entry exists: with two actions, the first call moves
        // from 0 to 1 and the next returns false. The timer restarts, but timedOut is not cleared
        // here.
        if (actionIndex + 1 < actions.size()) {
            actionIndex++;
            this.currentAction = actions.get(actionIndex);
            this.actionStartTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /** 重置追踪器 */
    public void reset() {
        actionIndex = 0;
        clearResults();
        // Clears every flag back to false, returns to the first action and restarts the timer with
        // timedOut cleared.
        if (actions != null && actionIndex < actions.size()) {
            this.currentAction = actions.get(actionIndex);
        }
        this.actionStartTime = System.currentTimeMillis();
        this.timedOut = false;
    }

    /** 重启当前动作计时 */
    public void restartTimer() {
        this.actionStartTime = System.currentTimeMillis();
        this.timedOut = false;
    }

    /** 处理帧检测结果，更新动作通过状态 */
    public void onFrameResult(FrameResult res) {
        // Once the window has passed, the frame is ignored and timedOut stays true until reset or
        // restartTimer clears it.
        if (System.currentTimeMillis() - actionStartTime > LivenessConfig.ACTION_TIMEOUT_MS) {
            timedOut = true;
            return;
        }

        if (res != null) {
            if (res.getId() != lastFaceId) {
                lastFaceId = res.getId();
            }
            switch (currentAction) {
                case Eye:       res.isEyePassed();          break;
                case Mouth:    res.isMouthPassed();     break;
                case HeadUp:   res.isHeadUpPassed(); break;
                case HeadDown: res.isHeadDownPassed();break;
                case HeadLeft: res.isHeadLeftPassed();break;
                case HeadRight:res.isHeadRightPassed();break;
                case HeadLeftOrRight:
                    res.isHeadLeftPassed();
                    res.isHeadRightPassed();
                    break;
            }

            // For each action type, the frame's value is stored if that listed action has no entry
            // yet. Otherwise the flag is set only when it is the current action and the frame
            // reports it passed. Because that branch writes only true, a passed action stays
            // passed, even after nextAction moves on.
            if (actions.contains(LivenessType.Eye) && !actionResults.containsKey(LivenessType.Eye)) {
                actionResults.put(LivenessType.Eye, res.isEyePassed());
            } else if (currentAction == LivenessType.Eye && res.isEyePassed()) {
                actionResults.put(LivenessType.Eye, res.isEyePassed());
            }
            if (actions.contains(LivenessType.Mouth) && !actionResults.containsKey(LivenessType.Mouth)) {
                actionResults.put(LivenessType.Mouth, res.isMouthPassed());
            } else if (currentAction == LivenessType.Mouth && res.isMouthPassed()) {
                actionResults.put(LivenessType.Mouth, res.isMouthPassed());
            }
            if (actions.contains(LivenessType.HeadUp) && !actionResults.containsKey(LivenessType.HeadUp)) {
                actionResults.put(LivenessType.HeadUp, res.isHeadUpPassed());
            } else if (currentAction == LivenessType.HeadUp && res.isHeadUpPassed()) {
                actionResults.put(LivenessType.HeadUp, res.isHeadUpPassed());
            }
            if (actions.contains(LivenessType.HeadDown) && !actionResults.containsKey(LivenessType.HeadDown)) {
                actionResults.put(LivenessType.HeadDown, res.isHeadDownPassed());
            } else if (currentAction == LivenessType.HeadDown && res.isHeadDownPassed()) {
                actionResults.put(LivenessType.HeadDown, res.isHeadDownPassed());
            }
            if (actions.contains(LivenessType.HeadLeft) && !actionResults.containsKey(LivenessType.HeadLeft)) {
                actionResults.put(LivenessType.HeadLeft, res.isHeadLeftPassed());
            } else if (currentAction == LivenessType.HeadLeft && res.isHeadLeftPassed()) {
                actionResults.put(LivenessType.HeadLeft, res.isHeadLeftPassed());
            }
            if (actions.contains(LivenessType.HeadRight) && !actionResults.containsKey(LivenessType.HeadRight)) {
                actionResults.put(LivenessType.HeadRight, res.isHeadRightPassed());
            } else if (currentAction == LivenessType.HeadRight && res.isHeadRightPassed()) {
                actionResults.put(LivenessType.HeadRight, res.isHeadRightPassed());
            }
            // HeadLeftOrRight takes its own combined flag from the frame, not the separate left
            // and right flags.
            if (actions.contains(LivenessType.HeadLeftOrRight) && !actionResults.containsKey(LivenessType.HeadLeftOrRight)) {
                actionResults.put(LivenessType.HeadLeftOrRight, res.isHeadLeftOrRightPassed());
            } else if (currentAction == LivenessType.HeadLeftOrRight && res.isHeadLeftOrRightPassed()) {
                actionResults.put(LivenessType.HeadLeftOrRight, res.isHeadLeftOrRightPassed());
            }
        }
    }

    private void clearResults() {
        this.actionResults.clear();
        // Every configured action starts at false, so isAllPassed stays false until each one has
        // been passed while current.
        for (int i = 0; i < actions.size(); i++) {
            actionResults.put(actions.get(i), false);
        }
    }
}
