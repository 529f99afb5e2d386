// Stand-in for the Baidu map/location SDK (served by no registry here): the map view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

/**
 * Draws a placeholder for the map: a plain fill, a crosshair on the centre, the markers placed
 * around it by Web Mercator at the current zoom, the status as text and, when shown, the zoom
 * buttons. It tells its {@link BaiduMap} that the map has loaded after its first layout with a
 * size.
 */
public class MapView extends FrameLayout {

    private final BaiduMap baiduMap = new BaiduMap(this);
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControlsShown = true;
    private boolean loaded;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Like the SDK: the map needs SDKInitializer.initialize first.
        SDKInitializer.getContext();
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.rgb(0xF5, 0xF3, 0xF0));
        linePaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextSize(12 * density);
        markerPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    /**
     * The map is done with: its overlays go and no load callback comes any more.
     */
    public void onDestroy() {
        destroyed = true;
        baiduMap.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && !destroyed && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            // Posted, so the app's callback runs after this layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        baiduMap.dispatchMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        canvas.drawRect(0, 0, width, height, fillPaint);
        float cx = width / 2f;
        float cy = height / 2f;
        float arm = 12 * density;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, linePaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, linePaint);

        MapStatus status = baiduMap.getMapStatus();
        double worldSize = 256 * density * Math.pow(2, status.zoom);
        double centreX = mercatorX(status.target.longitude, worldSize);
        double centreY = mercatorY(status.target.latitude, worldSize);
        for (Marker marker : baiduMap.getMarkers()) {
            float x = (float) (cx + mercatorX(marker.getPosition().longitude, worldSize) - centreX);
            float y = (float) (cy + mercatorY(marker.getPosition().latitude, worldSize) - centreY);
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                android.graphics.Bitmap bitmap = marker.getIcon().getBitmap();
                canvas.drawBitmap(bitmap, x - marker.anchorX * bitmap.getWidth(),
                        y - marker.anchorY * bitmap.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 8 * density, markerPaint);
            }
        }

        String text = String.format(java.util.Locale.US, "%.6f, %.6f  zoom %.0f",
                status.target.latitude, status.target.longitude, status.zoom);
        canvas.drawText(text, 8 * density, height - 8 * density, textPaint);

        // These buttons are only drawn: this stub has no touch handling, so tapping them does not
        // change the zoom, and dragging or pinching does not move the map, unlike the SDK's
        // MapView, where the zoom controls and gestures change the map status.
        if (zoomControlsShown) {
            float size = 32 * density;
            float right = width - 8 * density;
            float bottom = height - 8 * density;
            RectF minus = new RectF(right - size, bottom - size, right, bottom);
            RectF plus = new RectF(right - size, bottom - 2 * size, right, bottom - size);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(plus, linePaint);
            canvas.drawRect(minus, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            float quarter = size / 4;
            canvas.drawLine(plus.left + quarter, plus.centerY(), plus.right - quarter, plus.centerY(), linePaint);
            canvas.drawLine(plus.centerX(), plus.top + quarter, plus.centerX(), plus.bottom - quarter, linePaint);
            canvas.drawLine(minus.left + quarter, minus.centerY(), minus.right - quarter, minus.centerY(), linePaint);
        }
    }

    private static double mercatorX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double mercatorY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
