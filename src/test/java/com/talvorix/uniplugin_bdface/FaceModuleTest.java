/*
 * Drives FaceModule the way the uni-app runtime would, with a plain Activity as the page and
 * HostExample.newModule attaching the WXSDKInstance. Every callback is stored as a JSON copy in
 * results, and last() reads the newest. The FaceTracker under stubs rejects every licence, so
 * tests that need the later steps put a tracker into FaceSdkManager's private faceTracker field by
 * reflection, and tearDown clears it so the singleton carries nothing into the next test.
 * startScreen grants the camera permission, calls liveFace and builds the activity from the intent
 * it started; frame sets the faces the tracker will report, feeds one grey frame and runs the main
 * looper.
 */
package com.talvorix.uniplugin_bdface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.talvorix.uniplugin_bdface.core.LivenessConfig;
import com.talvorix.uniplugin_bdface.sdk.FaceSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 各项功能经 FaceModule 调用，如同 uni-app 运行时 */
@RunWith(RobolectricTestRunner.class)
public class FaceModuleTest {

    private final List<JSONObject> results = new ArrayList<>();
    private Activity page;
    private FaceModule module;
    private FaceTracker tracker;
    /**
     * One 640x480 NV21 frame: 307200 luma bytes plus half as many chroma bytes, 460800 in all;
     * setUp fills it with 128.
     */
    private final byte[] grey = new byte[640 * 480 * 3 / 2];

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = HostExample.newModule(page);
        Arrays.fill(grey, (byte) 128);
    }

    @After
    public void tearDown() throws Exception {
        trackerField().set(FaceSdkManager.getInstance(), null);
    }

    private static Field trackerField() throws Exception {
        // The name must match the private field exactly, or every test that injects or clears the
        // tracker fails with NoSuchFieldException.
        Field field = FaceSdkManager.class.getDeclaredField("faceTracker");
        field.setAccessible(true);
        return field;
    }

    /** FaceModule 复用同一个 result 对象，回调时即存下其 JSON */
    private void capture(Object data) {
        // The round trip through a string makes a deep copy; the cast requires the module to pass
        // a JSONObject.
        results.add(JSON.parseObject(((JSONObject) data).toJSONString()));
    }

    private JSONObject last() {
        // Throws when no callback has arrived, so an assertion on last() also fails if the module
        // never answered.
        return results.get(results.size() - 1);
    }

    @Test
    public void base64ToFileWritesTheDecodedBytes() throws Exception {
        // The bytes include 0 and 0xFF to show the content is written as binary; NO_WRAP keeps the
        // base64 on one line inside the JSON string.
        byte[] bytes = {1, 2, 3, 0, (byte) 0xFF};
        module.base64ToFile(JSON.parseObject("{\"base64\":\"" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\"}"), this::capture);
        assertEquals(1, last().getIntValue("code"));
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(last().getString("result"))));

        module.base64ToFile(JSON.parseObject("{\"base64\":\"\"}"), this::capture);
        assertEquals(-1, last().getIntValue("code"));
    }

    @Test
    public void liveFaceStopsAtTheLicence() {
        // The tracker here refuses any licence, so liveFace answers -1 with a hint and leaves the
        // manager's tracker unset.
        module.liveFace(JSON.parseObject("{\"licenseID\":\"any-id\"}"), this::capture);
        assertEquals(-1, last().getIntValue("code"));
        assertTrue(last().getString("msg").contains("licenseID正确"));
        assertEquals(null, FaceSdkManager.getInstance().getFaceTracker());

        module.liveFace(new JSONObject(), this::capture);
        assertEquals("请填写您的licenseID", last().getString("msg"));
    }

    // 以下在授权之后：测试用反射放入 FaceTracker

    private FaceLivenessExpActivity startScreen(String params) throws Exception {
        tracker = new FaceTracker(page);
        trackerField().set(FaceSdkManager.getInstance(), tracker);
        // Without the CAMERA grant liveFace would not reach starting the screen, and
        // getNextStartedActivity would have no intent to give.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.liveFace(JSON.parseObject(params), this::capture);
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).setup().get();
    }

    /** 圆内居中的人脸 */
    public static FaceInfo face(boolean eyesClosed, boolean mouthOpen) {
        FaceInfo face = new FaceInfo();
        face.id = 1;
        // Centred in the 640x480 frame with score 1, and width 300 clears the minimum face size of
        // 200 that LivenessRulesTest uses.
        face.centerX = 320;
        face.centerY = 259;
        face.width = 300;
        face.score = 1;
        face.leftEyeClosed = eyesClosed;
        face.rightEyeClosed = eyesClosed;
        face.mouthOpen = mouthOpen;
        return face;
    }

    private void frame(FaceLivenessExpActivity screen, FaceInfo... faces) {
        tracker.setFaces(faces);
        screen.onPreviewFrame(grey, null);
        // Runs whatever is queued on the main looper, so tips and callbacks delivered there are
        // visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.liveness_tip)).getText().toString();
    }

    @Test
    public void livenessActionsReturnTheBestImages() throws Exception {
        FaceLivenessExpActivity screen = startScreen(
                "{\"licenseID\":\"id\",\"liveArray\":[\"Eye\",\"Mouth\"],\"callBackOtherImage\":true}");
        // Blinking needs open eyes before closed ones; once the blink passes, the tip asks for the
        // mouth and no callback has come yet.
        frame(screen, face(false, false));
        frame(screen, face(false, false));
        frame(screen, face(true, false));
        assertEquals("张张嘴", tip(screen));
        assertTrue(results.isEmpty());
        // The open mouth completes the last action, which yields a single code 1 result and closes
        // the screen.
        frame(screen, face(false, true));

        assertEquals(1, last().getIntValue("code"));
        byte[] jpeg = Base64.decode(last().getString("base64ImageResult"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The best image decodes as a 400x400 JPEG.
        assertEquals(400, image.getWidth());
        assertEquals(400, image.getHeight());
        // callBackOtherImage true adds the otherBase64Image map, which holds bestImage1.
        assertTrue(last().getJSONObject("otherBase64Image").containsKey("bestImage1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyLiveArrayOnlyDetects() throws Exception {
        FaceLivenessExpActivity screen = startScreen("{\"licenseID\":\"id\",\"liveArray\":[]}");
        frame(screen, face(false, false));
        frame(screen, face(false, false));
        // With no actions, two good frames give exactly one result, code 1.
        assertEquals(1, results.size());
        assertEquals(1, last().getIntValue("code"));
        assertEquals("非常好", tip(screen));
    }

    @Test
    public void timeoutAndCloseEndTheScreen() throws Exception {
        FaceLivenessExpActivity screen = startScreen("{\"licenseID\":\"id\"}");
        // An empty varargs call reports no face, which is not yet a result.
        frame(screen);
        assertTrue(results.isEmpty());
        // One millisecond past DETECT_TIMEOUT_MS, the next frame ends detection with -2.
        ShadowSystemClock.advanceBy(Duration.ofMillis(LivenessConfig.DETECT_TIMEOUT_MS + 1));
        frame(screen);
        assertEquals(-2, last().getIntValue("code"));

        screen = startScreen("{\"licenseID\":\"id\"}");
        // Pressing close on a fresh screen answers -4.
        screen.findViewById(R.id.liveness_close).performClick();
        assertEquals(-4, last().getIntValue("code"));
    }

    @Test
    public void screenShowsTheGivenTipsAndColours() throws Exception {
        FaceLivenessExpActivity screen = startScreen("{\"licenseID\":\"id\",\"tipsModel\":{\"detect_no_face\":\"请露出脸\"},"
                + "\"textColor\":\"#FF0000\",\"textStorkColor\":\"#00FF00\",\"backgroundColor\":\"#0000FF\"}");
        frame(screen);
        assertEquals("请露出脸", tip(screen));
        android.view.SurfaceView surface = screen.findViewById(R.id.liveness_surface);
        assertTrue(shadowOf(surface).getFakeSurfaceHolder().getCallbacks().contains(screen));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.liveness_tip)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.liveness_tip_stroke)).getCurrentTextColor());
        android.view.View round = screen.findViewById(R.id.liveness_round);
        Bitmap drawn = Bitmap.createBitmap(round.getWidth(), round.getHeight(), Bitmap.Config.ARGB_8888);
        round.draw(new Canvas(drawn));
        assertEquals(Color.BLUE, drawn.getPixel(1, 1));
        // The corner shows the blue background, while the point in the centre column at height *
        // 0.1 + width * 0.33 is fully transparent (0); these are the 0.1 and 0.33 ratios
        // LivenessRulesTest sets.
        assertEquals(0, drawn.getPixel(round.getWidth() / 2, (int) (round.getHeight() * 0.1f + round.getWidth() * 0.33f)));
    }
}
