/*
 * Gives a uni-app page two JavaScript-callable methods: one saves a base64 string to a file and
 * returns its path, and the other configures and launches the face liveness screen. liveFace
 * checks the licenseID, initializes the SDK, checks the camera permission, copies the page options
 * into the SDK FaceConfig and TipsConfig, registers a LivenessCallback, and then starts
 * FaceLivenessExpActivity. Every answer goes through invokeAndKeepAlive with one reused JSONObject
 * that holds code, msg and any data; code 1 means success and negative codes mean failure. The
 * liveness outcome arrives later, when the activity calls back, and is translated into the page
 * codes 1, -2, -3 or -4.
 */
package com.talvorix.uniplugin_bdface;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.FaceSdkManager;
import com.talvorix.uniplugin_bdface.sdk.LivenessType;
import com.talvorix.uniplugin_bdface.sdk.util.Base64FileUtil;
import com.talvorix.uniplugin_bdface.faceplatform_ui.TipsConfig;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceModule extends WXModule {

    /**
     * Refreshed from the Weex instance at the start of each call, then used for SDK
     * initialization, the permission check and the activity launch.
     */
    private Context mContext = null;

    /**
     * One response object shared by both methods and by the liveness callback. base64ToFile clears
     * it on entry and the callback clears it before each outcome, while the liveFace error paths
     * only overwrite code and msg.
     */
    private final JSONObject result = new JSONObject();

    /**
     * Returns code -1 when params is null or its base64 entry is null or empty. Otherwise it
     * returns code 1, with the path from Base64FileUtil.saveBase64ToFile under the result key.
     */
    @UniJSMethod(uiThread = false)
    public void base64ToFile(JSONObject params, UniJSCallback callback) {
        if(result.size() > 0) {
            result.clear();
        }
        if (mWXSDKInstance != null) {
            mContext = mWXSDKInstance.getContext();
        }
        if(params == null) {
            result.put("code", -1);
            result.put("msg", "请配置需转换的base64数据源");
            callback.invokeAndKeepAlive(result);
            return;
        }
        String baseData = params.getString("base64");
        if (TextUtils.isEmpty(baseData)) {
            result.put("code", -1);
            result.put("msg", "请配置需转换的base64数据源");
            callback.invokeAndKeepAlive(result);
            return;
        }
        String filePath = Base64FileUtil.saveBase64ToFile(mContext, baseData);
        result.put("code",1);
        result.put("result",filePath);
        result.put("msg","转换成功");
        callback.invokeAndKeepAlive(result);
    }

    //人脸
    @JSMethod(uiThread = false)
    public void liveFace(JSONObject params, JSCallback jsCallback){
        if(params == null) {
            result.put("code", -1);
            result.put("msg", "请填写参数配置，参数类型为Object，Object里面licenseID为必填项，其他可不填");
            jsCallback.invokeAndKeepAlive(result);
            return;
        }
        List<LivenessType> livenessList = new ArrayList<>();
        if (mWXSDKInstance != null) {
            mContext = mWXSDKInstance.getContext();
        }
        try {
            String licenseID = params.getString("licenseID");
            if(TextUtils.isEmpty(licenseID)) {
                if(jsCallback != null){
                    result.put("code", -1);
                    result.put("msg","请填写您的licenseID");
                    jsCallback.invokeAndKeepAlive(result);
                }
                return;
            }
            if (mContext != null) {
                // Initialization uses the caller's licenseID with the fixed license file name
                // idl-license.face-android and happens before the permission check.
                FaceSdkManager.getInstance().initialize(mContext,licenseID,"idl-license.face-android");
            }else{
                if(jsCallback != null){
                    result.put("code", -1);
                    result.put("msg","SDK初始化失败！");
                    jsCallback.invokeAndKeepAlive(result);
                }
                return;
            }
            // This only checks the permission and never requests it, so the page must obtain
            // CAMERA before calling.
            if(!checkPermissions(Manifest.permission.CAMERA)){
                if(jsCallback != null){
                    result.put("code", -1);
                    result.put("msg","插件需要[Manifest.permission.CAMERA]权限，请申请！");
                    jsCallback.invokeAndKeepAlive(result);
                }
                return;
            }
            // fastjson's getIntValue returns 0 for a missing key, so an absent liveRandom, sound
            // or camera acts as 0.
            JSONArray livenessArray = params.getJSONArray("liveArray");//活体动作数组
            int livenessRandom = params.getIntValue("liveRandom"); //是否开启活体动作随机 0-false 1-true
            int sound = params.getIntValue("sound"); //是否开启提示音
            int camera = params.getIntValue("camera"); //选择打开前置或后置摄像头，默认0
            String textColor = params.getString("textColor"); //字体颜色
            // Read from the key textStorkColor, exactly as spelled.
            String textStrokeColor = params.getString("textStorkColor"); //字体描边颜色
            String background = params.getString("backgroundColor"); //活体页面背景颜色
            String roundColor = params.getString("roundColor"); //人脸框颜色
            boolean isCallBackOtherImage = params.getBooleanValue("callBackOtherImage"); //是否返回其他图片数据
            String blur = params.getString("blur");  //模糊度
            JSONObject tipsModel = params.getJSONObject("tipsModel");
            // Tip texts go into TipsConfig now, before the screen is launched.
            setTipsModel(tipsModel);
            final Boolean landscapeMode = params.getBoolean("landscapeMode");
            final String screenMode = params.getString("screenMode");
            final int width = params.getIntValue("width");
            final int height = params.getIntValue("height");
            Integer cameraDegree = params.getInteger("cameraDegree");
            // A missing cameraDegree becomes -361, the same value setFaceConfig gives to angles
            // outside -360..360.
            if (cameraDegree == null) {
                cameraDegree = -361;
            }
            Float cameraWidthRatio = params.getFloat("cameraWidthRatio");
            // A missing or zero ratio falls back to a default of 0.33 for width and 0.1 for
            // height; for example, cameraWidthRatio 0 becomes 0.33, while 0.5 is kept.
            if (cameraWidthRatio == null || cameraWidthRatio == 0) {
                cameraWidthRatio = 0.33f;
            }
            Float cameraHeightRatio = params.getFloat("cameraHeightRatio");
            if (cameraHeightRatio == null || cameraHeightRatio == 0) {
                cameraHeightRatio = 0.1f;
            }
            boolean translateCanvas = params.getBooleanValue("translateCanvas");
            Integer textMarginBottom = params.getInteger("textMarginBottom");
            // A missing textMarginBottom defaults to 8, but an explicit 0 is kept, unlike the zero
            // ratios above.
            if (textMarginBottom == null) {
                textMarginBottom = 8;
            }
            // Without liveArray all seven actions are used. With an array, only the known names it
            // contains are added, always in this fixed order and once each, so ["HeadUp", "Eye",
            // "Eye"] yields Eye then HeadUp. An empty array, or one with no known names, leaves
            // the list empty, and setFaceConfig then turns liveness off.
            if (livenessArray == null){
                livenessList.add(LivenessType.Eye);
                livenessList.add(LivenessType.Mouth);
                livenessList.add(LivenessType.HeadLeft);
                livenessList.add(LivenessType.HeadRight);
                livenessList.add(LivenessType.HeadLeftOrRight);
                livenessList.add(LivenessType.HeadUp);
                livenessList.add(LivenessType.HeadDown);
            } else {
                if(!livenessArray.isEmpty()) {
                    if(livenessArray.contains("Eye")) {
                        livenessList.add(LivenessType.Eye);
                    }
                    if(livenessArray.contains("Mouth")) {
                        livenessList.add(LivenessType.Mouth);
                    }
                    if(livenessArray.contains("HeadLeft")) {
                        livenessList.add(LivenessType.HeadLeft);
                    }
                    if(livenessArray.contains("HeadRight")) {
                        livenessList.add(LivenessType.HeadRight);
                    }
                    if(livenessArray.contains("HeadLeftOrRight")) {
                        livenessList.add(LivenessType.HeadLeftOrRight);
                    }
                    if(livenessArray.contains("HeadUp")) {
                        livenessList.add(LivenessType.HeadUp);
                    }
                    if(livenessArray.contains("HeadDown")) {
                        livenessList.add(LivenessType.HeadDown);
                    }
                }
            }
            // Actions are randomized only when liveRandom is exactly 1. Sound is inverted: 0 or a
            // missing key enables it, and any other value disables it.
            boolean isLivenessRandom = livenessRandom == 1;
            boolean isSoundEnabled = sound == 0;
            setFaceConfig(livenessList, isLivenessRandom, isSoundEnabled, camera, textColor, textStrokeColor, background,
                    roundColor, blur, landscapeMode, screenMode, width, height, cameraDegree, cameraWidthRatio,
                    cameraHeightRatio, translateCanvas, textMarginBottom);
            // Registered before startActivity so the new screen finds it. It captures this call's
            // jsCallback and isCallBackOtherImage, and a later liveFace call replaces it.
            FaceLivenessExpActivity.setCallback(new LivenessCallback() {
                @Override
                public void onResult(int code, HashMap<String, String> baseImageMap) {
                    FaceModule.this.result.clear();
                    // Activity codes map to page codes: -2 (user closed the screen) becomes -4, -1
                    // (timeout) becomes -2, and 1 becomes 1 with images, or -3 when the map is
                    // null or empty. Any other code leaves the cleared object empty, and it is
                    // still sent.
                    switch (code) {
                        case -2:
                            result.put("code", -4);
                            result.put("msg", "提取失败，用户主动关闭！");
                            break;
                        case -1:
                            result.put("code", -2);
                            result.put("msg", "提取失败，检测超时");
                            break;
                        case 1:
                            if (baseImageMap != null && baseImageMap.size() > 0) {
                                result.put("code", 1);
                                result.put("msg", "提取人像成功");
                                // bestImage0 is returned as base64ImageResult. When
                                // callBackOtherImage is true, it is removed from the map the
                                // activity passed in, and any remaining entries are sent as
                                // otherBase64Image.
                                String picBase64 = baseImageMap.get("bestImage0");
                                result.put("base64ImageResult", picBase64);
                                if (isCallBackOtherImage) {
                                    baseImageMap.remove("bestImage0");
                                    if (baseImageMap.size() > 0) {
                                        result.put("otherBase64Image", baseImageMap);
                                    }
                                }
                            } else {
                                result.put("code", -3);
                                result.put("msg", "提取失败，没有取到人脸信息");
                            }
                            break;
                        default:
                            break;
                    }
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(result);
                    }
                }
            });
            Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Logs the exception and reports it as code -1.
            e.printStackTrace();
            if (jsCallback != null) {
                result.put("code",-1);
                result.put("msg","参数错误，请检查参数数据类型是否正确，并确保SDK的licenseID正确且license文件名没有被修改！");
                jsCallback.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * 检查是否有相应权限
     * @param permission 权限
     * @return true/false
     */
    private boolean checkPermissions(String permission) {
        // Before API 23 (Android M) permissions are granted at install time, so nothing is checked
        // at runtime. From M on, the context's current grant decides, so mContext must be non-null
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int hasPermission =  mContext.checkSelfPermission(permission);
        return (hasPermission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reads the SDK's current FaceConfig, overwrites its fields and writes it back with
     * setFaceConfig. Colors passed as null or empty are skipped, so they keep whatever value that
     * config already had.
     */
    private void setFaceConfig(List<LivenessType> livenessList, boolean isLivenessRandom, boolean isSoundEnabled,
                               int camera, String textColor, String textStrokeColor, String background,String roundColor,
                               String blur, Boolean landscapeMode, String screenMode, int width,
                               int height, Integer cameraDegree, float cameraWidthRatio, float cameraHeightRatio,
                               boolean translateCanvas, int textMarginBottom) {
        FaceConfig configModel = FaceSdkManager.getInstance().getFaceConfig();
        // An empty action list only disables liveness; the config's earlier liveness types and
        // random flag are left as they were.
        if (livenessList.isEmpty()) {
            configModel.setLivenessEnabled(false);
        }else{
            configModel.setLivenessTypes(livenessList);
            configModel.setLivenessRandom(isLivenessRandom);
            configModel.setLivenessEnabled(true);
        }
        configModel.setSound(isSoundEnabled);
        configModel.setCamera(camera);
        if(!TextUtils.isEmpty(textColor)) {
            configModel.setTextColor(textColor);
        }
        if(!TextUtils.isEmpty(textStrokeColor)) {
            configModel.setTextStrokeColor(textStrokeColor);
        }
        if(!TextUtils.isEmpty(background)) {
            configModel.setBackgroundColor(background);
        }
        if(!TextUtils.isEmpty(roundColor)) {
            configModel.setRoundColor(roundColor);
        }
        // Blur names map to fixed values: height gives 0.3 and bigHeight gives 0.1, while normal,
        // any other name or an empty value gives 0.5.
        if (!TextUtils.isEmpty(blur)) {
            switch (blur) {
                case "height":
                    configModel.setBlurValue(0.3f);break;
                case "bigHeight":
                    configModel.setBlurValue(0.1f);break;
                case "normal":
                    configModel.setBlurValue(0.5f);break;
                default:configModel.setBlurValue(0.5f);break;
            }
        }else{
            configModel.setBlurValue(0.5f);
        }
        // These thresholds, the crop size, the minimum face size and the image count are the same
        // on every call and cannot be set from the page.
        configModel.setBrightnessValue(40f);
        configModel.setCropSize(400);
        configModel.setNotFaceValue(0.6f);
        configModel.setOcclusionValue(0.5f);
        configModel.setHeadPitchValue(10);
        configModel.setHeadYawValue(10);
        configModel.setHeadRollValue(10);
        configModel.setMinFaceSize(200);
        configModel.setTextMarginBottom(textMarginBottom);
        configModel.setQualityCheck(true);
        configModel.setImageCount(2);
        // A missing landscapeMode means false and an empty screenMode means portrait. Width and
        // height pass through unchanged, and are 0 when absent.
        configModel.setLandscapeMode((landscapeMode != null ? landscapeMode : false));
        configModel.setScreenMode(TextUtils.isEmpty(screenMode) ? "portrait" : screenMode);
        configModel.setWidth(width);
        configModel.setHeight(height);
        // 超出 [-360, 360] 的角度按未设置 (-361) 处理
        int degree = (cameraDegree <= 360 && cameraDegree >= -360) ? cameraDegree : -361;
        configModel.setCameraDegree(degree);
        configModel.setCameraWidthRatio(cameraWidthRatio);
        configModel.setCameraHeightRatio(cameraHeightRatio);
        configModel.setTranslateCanvas(translateCanvas);
        FaceSdkManager.getInstance().setFaceConfig(configModel);
    }

    /**
     * Each of the 23 tip keys is optional, and only non-empty strings overwrite the matching
     * TipsConfig text, so omitted keys leave their text as it was. A null tipsModel changes
     * nothing.
     */
    private void setTipsModel(JSONObject tipsModel) {
        if (tipsModel == null) {
            return;
        }
        TipsConfig tipsConfig = TipsConfig.getInstance();
        String detectNoFace = tipsModel.getString("detect_no_face");
        String detectInScreen = tipsModel.getString("detect_face_in");
        String detectFaceZoomIn = tipsModel.getString("detect_zoom_in");
        String detectFaceZoomOut = tipsModel.getString("detect_zoom_out");
        String detectHeadUp = tipsModel.getString("detect_head_up");
        String detectHeadDown = tipsModel.getString("detect_head_down");
        String detectHeadLeft = tipsModel.getString("detect_head_left");
        String detectHeadRight = tipsModel.getString("detect_head_right");
        String detectHeadOccFace = tipsModel.getString("detect_occ_face");
        String detectLowLight = tipsModel.getString("detect_low_light");
        String detectKeepSame = tipsModel.getString("detect_keep");
        String detectStandard = tipsModel.getString("detect_standard");
        String detectTimeOut = tipsModel.getString("detect_timeout");
        String livenessEye = tipsModel.getString("liveness_eye");
        String livenessEyeLeft = tipsModel.getString("liveness_eye_left");
        String livenessEyeRight = tipsModel.getString("liveness_eye_right");
        String livenessMouth = tipsModel.getString("liveness_mouth");
        String livenessHeadLeft = tipsModel.getString("liveness_head_left");
        String livenessHeadRight = tipsModel.getString("liveness_head_right");
        String livenessHeadLeftOrRight = tipsModel.getString("liveness_head_left_right");
        String livenessHeadUp = tipsModel.getString("liveness_head_up");
        String livenessHeadDown = tipsModel.getString("liveness_head_down");
        String livenessGood = tipsModel.getString("liveness_good");
        if (!TextUtils.isEmpty(detectNoFace)) {
            tipsConfig.setDetectNoFace(detectNoFace);
        }
        if (!TextUtils.isEmpty(detectInScreen)) {
            tipsConfig.setDetectFaceIn(detectInScreen);
        }
        if (!TextUtils.isEmpty(detectFaceZoomIn)) {
            tipsConfig.setDetectZoomIn(detectFaceZoomIn);
        }
        if (!TextUtils.isEmpty(detectFaceZoomOut)) {
            tipsConfig.setDetectZoomOut(detectFaceZoomOut);
        }
        if (!TextUtils.isEmpty(detectHeadUp)) {
            tipsConfig.setDetectHeadUp(detectHeadUp);
        }
        if (!TextUtils.isEmpty(detectHeadDown)) {
            tipsConfig.setDetectHeadDown(detectHeadDown);
        }
        if (!TextUtils.isEmpty(detectHeadLeft)) {
            tipsConfig.setDetectHeadLeft(detectHeadLeft);
        }
        if (!TextUtils.isEmpty(detectHeadRight)) {
            tipsConfig.setDetectHeadRight(detectHeadRight);
        }
        if (!TextUtils.isEmpty(detectHeadOccFace)) {
            tipsConfig.setDetectOccFace(detectHeadOccFace);
        }
        if (!TextUtils.isEmpty(detectLowLight)) {
            tipsConfig.setDetectLowLight(detectLowLight);
        }
        if (!TextUtils.isEmpty(detectKeepSame)) {
            tipsConfig.setDetectKeep(detectKeepSame);
        }
        if (!TextUtils.isEmpty(detectStandard)) {
            tipsConfig.setDetectStandard(detectStandard);
        }
        if (!TextUtils.isEmpty(detectTimeOut)) {
            tipsConfig.setDetectTimeout(detectTimeOut);
        }
        if (!TextUtils.isEmpty(livenessEye)) {
            tipsConfig.setLivenessEye(livenessEye);
        }
        if (!TextUtils.isEmpty(livenessEyeLeft)) {
            tipsConfig.setLivenessEyeLeft(livenessEyeLeft);
        }
        if (!TextUtils.isEmpty(livenessEyeRight)) {
            tipsConfig.setLivenessEyeRight(livenessEyeRight);
        }
        if (!TextUtils.isEmpty(livenessMouth)) {
            tipsConfig.setLivenessMouth(livenessMouth);
        }
        if (!TextUtils.isEmpty(livenessHeadLeft)) {
            tipsConfig.setLivenessHeadLeft(livenessHeadLeft);
        }
        if (!TextUtils.isEmpty(livenessHeadRight)) {
            tipsConfig.setLivenessHeadRight(livenessHeadRight);
        }
        if (!TextUtils.isEmpty(livenessHeadLeftOrRight)) {
            tipsConfig.setLivenessHeadLeftRight(livenessHeadLeftOrRight);
        }
        if (!TextUtils.isEmpty(livenessHeadUp)) {
            tipsConfig.setLivenessHeadUp(livenessHeadUp);
        }
        if (!TextUtils.isEmpty(livenessHeadDown)) {
            tipsConfig.setLivenessHeadDown(livenessHeadDown);
        }
        if (!TextUtils.isEmpty(livenessGood)) {
            tipsConfig.setLivenessGood(livenessGood);
        }
    }

}
