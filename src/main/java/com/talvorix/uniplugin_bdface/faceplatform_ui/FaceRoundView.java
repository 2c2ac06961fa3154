/*
 * Draws the mask over the preview. The circle is recomputed from FaceConfig on each draw, using
 * the same formula as FrameResult.checkQuality.
 */
package com.talvorix.uniplugin_bdface.faceplatform_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talvorix.uniplugin_bdface.sdk.FaceConfig;
import com.talvorix.uniplugin_bdface.sdk.FaceSdkManager;

/** 人脸框：圆外涂背景色，圆内透出预览，圆周为人脸框颜色 */
public class FaceRoundView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public FaceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundPaint.setStyle(Paint.Style.STROKE);
        roundPaint.setStrokeWidth(6);
        // EVEN_ODD makes the circle a hole in the rectangle, so the path paints only the area
        // outside it.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setRoundColor(int color) {
        roundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FaceConfig config = FaceSdkManager.getInstance().getFaceConfig();
        float radius = getWidth() * config.getCameraWidthRatio();
        // Example: a 1080x1920 view with ratios 0.33 and 0.1 gives radius 356.4 and centerY 548.4,
        // which puts the circle's top at 192.
        float centerY = getHeight() * config.getCameraHeightRatio() + radius;
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(getWidth() / 2f, centerY, radius, Path.Direction.CW);
        canvas.drawPath(path, backgroundPaint);
        canvas.drawCircle(getWidth() / 2f, centerY, radius, roundPaint);
    }
}
