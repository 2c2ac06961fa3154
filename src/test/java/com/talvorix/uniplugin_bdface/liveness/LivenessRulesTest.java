/*
 * Unit tests below the screen: FrameResult.checkQuality is checked for which rule it reports
 * first, TrackerSession for how it judges blinks and mouth opening across frames, and
 * LivenessActionTracker for its action timeout. The quality test starts from a passing face and
 * breaks one more rule at each step; since each step expects the newly broken rule, the order
 * shown is score, position, size, head angle, brightness, blur, eyes.
 */
package com.talvorix.uniplugin_bdface.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.talvorix.uniplugin_bdface.FaceModuleTest;
import com.talvorix.uniplugin_bdface.core.LivenessConfig;
import com.talvorix.uniplugin_bdface.core.result.FrameResult;
import com.talvorix.uniplugin_bdface.core.tracker.TrackerSession;
import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.LivenessType;
import com.talvorix.uniplugin_bdface.sdk.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/** 质量检测顺序、动作判断和动作超时 */
@RunWith(RobolectricTestRunner.class)
public class LivenessRulesTest {

    private final byte[] grey = new byte[640 * 480 * 3 / 2];

    {
        // The instance initializer refills the buffer for each test instance.
        Arrays.fill(grey, (byte) 128);
    }

    private static ResultCode quality(FaceConfig config, FaceInfo face, byte[] frame) {
        return new FrameResult(face, null, frame, 640, 480).checkQuality(config);
    }

    @Test
    public void qualityReportsTheFirstFailingRule() {
        // FaceModule 写入的取值
        FaceConfig config = new FaceConfig();
        config.setNotFaceValue(0.6f);
        config.setCameraWidthRatio(0.33f);
        config.setCameraHeightRatio(0.1f);
        config.setMinFaceSize(200);
        config.setQualityCheck(true);
        config.setHeadPitchValue(10);
        config.setHeadYawValue(10);
        config.setHeadRollValue(10);
        config.setOcclusionValue(0.5f);
        config.setBrightnessValue(40);
        config.setBlurValue(0.5f);
        FaceInfo face = FaceModuleTest.face(false, false);
        // An all-zero frame fails the brightness rule of 40, while the grey 128 frame passes it.
        byte[] dark = new byte[grey.length];
        assertEquals(ResultCode.OK, quality(config, face, grey));
        face.leftEyeClosed = true;
        assertEquals(ResultCode.Liveness_EyeLeft, quality(config, face, grey));
        // 0.8 is above the blur limit of 0.5.
        face.blur = 0.8f;
        assertEquals(ResultCode.Detect_Keep, quality(config, face, grey));
        assertEquals(ResultCode.Detect_LowLight, quality(config, face, dark));
        // |-20| is beyond the yaw limit of 10.
        face.yaw = -20;
        assertEquals(ResultCode.Detect_HeadRight, quality(config, face, dark));
        // 150 is below minFaceSize 200.
        face.width = 150;
        assertEquals(ResultCode.Detect_ZoomIn, quality(config, face, dark));
        face.centerY = 40;
        assertEquals(ResultCode.Detect_FaceIn, quality(config, face, dark));
        // 0.5 is under notFaceValue 0.6, and this rule outranks all the others.
        face.score = 0.5f;
        assertEquals(ResultCode.Detect_NoFace, quality(config, face, dark));
    }

    @Test
    public void blinkNeedsOpenThenClosedEyesOfTheSameFace() {
        // The context is never read by this tracker, so null is accepted.
        FaceTracker tracker = new FaceTracker(null);
        TrackerSession session = new TrackerSession(tracker);
        FaceInfo face = FaceModuleTest.face(false, false);
        tracker.setFaces(face);
        // Traced: closed, closed with no open eyes seen yet give false; open gives false; closed
        // after open gives true. As the same object is mutated each frame, the session must record
        // the eye state per frame rather than keep the object.
        boolean[] closed = {true, true, false, true};
        boolean[] passed = {false, false, false, true};
        // 跟踪器每帧返回同一个对象并修改它
        for (int i = 0; i < closed.length; i++) {
            face.leftEyeClosed = closed[i];
            face.rightEyeClosed = closed[i];
            assertEquals(passed[i], session.track(grey, 640, 480).isEyePassed());
        }
        // A new id restarts the judgement, so an open mouth on the new face's first frame does not
        // pass.
        face.id = 2;
        face.mouthOpen = true;
        assertFalse(session.track(grey, 640, 480).isMouthPassed());
    }

    @Test
    public void actionTimesOutUnlessTheTimerRestarts() {
        LivenessActionTracker actions = new LivenessActionTracker();
        actions.setActions(Arrays.asList(LivenessType.Eye, LivenessType.Mouth));
        // Elapsed time equal to ACTION_TIMEOUT_MS is not yet a timeout; one more millisecond is,
        // so the check is strictly greater-than.
        ShadowSystemClock.advanceBy(Duration.ofMillis(LivenessConfig.ACTION_TIMEOUT_MS));
        // A null frame result is accepted; only the clock matters for the timeout.
        actions.onFrameResult(null);
        assertFalse(actions.isTimedOut());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        actions.onFrameResult(null);
        assertTrue(actions.isTimedOut());
        // Restarting sets the start to the current clock, so the next frame is within time again.
        actions.restartTimer();
        actions.onFrameResult(null);
        assertFalse(actions.isTimedOut());
    }
}
