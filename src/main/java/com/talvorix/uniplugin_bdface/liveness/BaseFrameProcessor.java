/*
 * Sets up per-session groundwork for frame processors: the constructor wraps the tracker in a
 * session, binds a handler to the main looper and resets the shared statistics. Subclasses hand
 * camera frames to submitFrame, which routes them through FrameRunnable into their processFrame,
 * and use postToMain for UI-thread work.
 */
package com.talvorix.uniplugin_bdface.liveness;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceTracker;
import com.talvorix.uniplugin_bdface.core.stats.Statistics;
import com.talvorix.uniplugin_bdface.core.tracker.TrackerSession;

/**
 * 帧处理器基类，封装子类共用的基础设施：
 * - reset() 的 inFlight 清零和 faceTracker 释放
 * - postToMain() 切换到主线程
 * - submitFrame() 单帧提交
 * - FrameRunnable 内部类（调用子类处理当前帧并递减计数）
 * - 公共字段
 */
abstract class BaseFrameProcessor {

    /**
     * Static, so one counter is shared by every processor instance in the process, not kept per
     * object.
     */
    private static volatile int inFlightCount = 0;
    protected byte[] frameData;
    protected long lastFrameTime = 0;
    protected long lastTimestamp = 0;

    protected TrackerSession faceTracker;
    protected volatile boolean running = true;
    protected volatile boolean paused = false;

    protected Handler mainHandler;

    public BaseFrameProcessor(FaceTracker tracker) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.faceTracker = new TrackerSession(tracker);
        // Statistics is cleared before the device and version entries are added, so each new
        // processor starts from a fresh set.
        Statistics.clear();
        Statistics.add("ca", "Baidu-IDL-FaceSDK3.1.0.0");
        Statistics.add("system", Build.VERSION.SDK_INT);
        Statistics.add("version", "3.1.0.0");
        Statistics.add("device", Build.MODEL + " " + Build.MANUFACTURER);
        Statistics.add("stm", System.currentTimeMillis());
    }

    protected void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    /** 提交单帧处理，已有在处理的帧则丢弃 */
    protected void submitFrame(byte[] data) {
        // A positive count means a frame is still counted as in progress, so this frame is dropped
        // rather than queued.
        if (inFlightCount > 0) return;
        frameData = data;
        // run() is called directly, so processFrame executes on the calling thread and completes
        // before submitFrame returns.
        new FrameRunnable().run();
        inFlightCount++;
    }

    /** 子类实现：真正的帧处理逻辑 */
    protected abstract void processFrame(byte[] data);

    /** 公共的重置逻辑 */
    public void reset() {
        // The shared counter is zeroed for all instances; the tracker session is then released.
        inFlightCount = 0;
        if (faceTracker != null) {
            faceTracker.release();
        }
    }

    /** 帧处理 Runnable：调用子类处理当前帧 + 递减计数 */
    private class FrameRunnable implements Runnable {
        @Override
        public void run() {
            processFrame(frameData);
            inFlightCount--;
        }
    }
}
