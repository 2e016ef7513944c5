/*
 * Hosts one SurfaceView and runs a camera preview in it, keeping the preview's aspect ratio inside
 * whatever space the parent gives. applyCamera stores the camera, reads its supported preview
 * sizes, sets focus and orientation, attaches the holder and starts the preview. The measure pass
 * then picks previewSize from those sizes, layout centers the surface to that aspect, and
 * surfaceChanged pushes previewSize to the camera and restarts the preview. Each public or
 * overridden entry point checks DexBridge.isSDKEnabled and brackets a plain helper with
 * StartTimeStats start and stop calls. The helpers share camera, supportedPreviewSizes and
 * previewSize, and previewSize is only set by a measure pass after a camera has supplied its
 * sizes.
 */
package me.lorlato.internal.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends ViewGroup implements
        SurfaceHolder.Callback {
    /**
     * The only child, so layoutPreview's getChildAt(0) is this view.
     */
    SurfaceView surfaceView;
    SurfaceHolder holder;
    /**
     * Chosen in measurePreview and read by layoutPreview and handleSurfaceChanged; null until a
     * measure pass runs with supportedPreviewSizes set.
     */
    Camera.Size previewSize;
    /**
     * Filled by applyCamera; while null, measurePreview leaves previewSize unchanged.
     */
    List<Camera.Size> supportedPreviewSizes;
    Camera camera;

    public CameraPreview(Context context) {
        this(context, startConstructionStats());
    }

    private CameraPreview(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;-><init>(Landroid/content/Context;)V");
        // The surface and holder are only created when the check passes; otherwise both stay null
        // and the view has no child, so layoutPreview does nothing.
        if (DexBridge.startMeasureIfSDKEnabled("me.lorlato|Lme/lorlato/internal/h/a;-><init>(Landroid/content/Context;)V")) {
            surfaceView = new SurfaceView(context);
            if (surfaceView != null) {
                addView(surfaceView);
            }

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            holder = surfaceView.getHolder();
            // Registering this view routes the holder's lifecycle events to surfaceCreated,
            // surfaceChanged and surfaceDestroyed below.
            holder.addCallback(this);
        }
        // Runs whether or not the branch above ran, closing the measurement for this constructor.
        stats.stopMeasure("Lme/lorlato/internal/h/a;-><init>(Landroid/content/Context;)V");
    }

    // Logs the construction and fetches the stats before the super constructor runs.
    private static StartTimeStats startConstructionStats() {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // The public entry points below are measured by SafeDK and do nothing
    // while the SDK is disabled.
    public void show() {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->a()V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        // Both calls use the same method key so the helper's time is recorded under one entry.
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->a()V");
        showPreviewSurface();
        instance.stopMeasure("Lme/lorlato/internal/h/a;->a()V");
    }

    /**
     * Unlike show, has no enabled check and needs surfaceView to exist.
     */
    public void showPreviewSurface() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->b()V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->b()V");
        hidePreviewSurface();
        instance.stopMeasure("Lme/lorlato/internal/h/a;->b()V");
    }

    public void hidePreviewSurface() {
        // GONE rather than INVISIBLE, so the surface also stops taking part in layout.
        surfaceView.setVisibility(View.GONE);
    }

    public void setCamera(Camera camera) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->setCamera(Landroid/hardware/Camera;)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->setCamera(Landroid/hardware/Camera;)V");
        applyCamera(camera);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->setCamera(Landroid/hardware/Camera;)V");
    }

    /**
     * A null camera only clears the field; supportedPreviewSizes and previewSize keep their
     * earlier values.
     */
    public void applyCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            supportedPreviewSizes = this.camera.getParameters()
                    .getSupportedPreviewSizes();
            // Forces a new measure pass so measurePreview can choose previewSize from the list
            // just read.
            requestLayout();

            // The same params object is reused for rotation below, so a later setParameters also
            // carries the focus mode set here.
            Camera.Parameters params = this.camera.getParameters();
            List<String> FocusModes = params.getSupportedFocusModes();
            // Auto focus is only requested when the camera lists it; otherwise the camera's focus
            // mode is left as is.
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                this.camera.setParameters(params);
            }

            // Rotate the preview to match the display rotation
            try {
                // Only ROTATION_0 and ROTATION_90 are handled; at 180 or 270 the orientation is
                // left untouched but the preview is still attached and started.
                switch (getDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        // setDisplayOrientation exists from API level 8; older versions fall back
                        // to the rotation parameter.
                        if (Build.VERSION.SDK_INT >= 8) {
                            this.camera.setDisplayOrientation(90);
                        } else {
                            params.setRotation(90);
                            this.camera.setParameters(params);
                        }
                        break;
                    case Surface.ROTATION_90:
                        if (Build.VERSION.SDK_INT >= 8) {
                            this.camera.setDisplayOrientation(0);
                        } else {
                            params.setRotation(0);
                            this.camera.setParameters(params);
                        }
                        break;
                }
                // If setPreviewDisplay throws, startPreview is skipped and only the log entry
                // below records it.
                this.camera.setPreviewDisplay(holder);
                this.camera.startPreview();
            }
            catch (IOException e) {
                Log.e("KiipCameraPreview",
                        "IOException caused by setPreviewDisplay()", e);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->onLayout(ZIIII)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->onLayout(ZIIII)V");
        layoutPreview(changed, l, t, r, b);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->onLayout(ZIIII)V");
    }

    /**
     * Does nothing unless the bounds changed and the child exists.
     */
    protected void layoutPreview(boolean changed, int l, int t, int r, int b) {
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            // With no previewSize, the preview ratio equals the container's, so the child fills
            // the whole area.
            int previewWidth = width;
            int previewHeight = height;
            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }

            // Comparing cross products avoids dividing; true means the container is relatively
            // wider than the preview, so the child takes full height and is centered horizontally.
            if (width * previewHeight > height * previewWidth) {
                final int scaledChildWidth = previewWidth * height
                        / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0,
                        (width + scaledChildWidth) / 2, height);
            }
            else {
                // Example: container 1080x1920 with preview 1920x1080 gives 1080*1080/1920 = 607
                // (integer division), so the child spans from top 656 to 1263.
                final int scaledChildHeight = previewHeight * width
                        / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width,
                        (height + scaledChildHeight) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            // While disabled, the view measures itself as 0x0 and takes no space.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->onMeasure(II)V");
        measurePreview(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->onMeasure(II)V");
    }

    /**
     * resolveSize gives the spec size for EXACTLY and otherwise starts from the suggested minimum,
     * capped by the spec for AT_MOST.
     */
    protected void measurePreview(int widthMeasureSpec, int heightMeasureSpec) {
        // Resolve the measured dimensions
        final int width = resolveSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Runs on every measure pass once a camera has supplied sizes, so previewSize follows the
        // current measured size.
        if (supportedPreviewSizes != null) {
            previewSize = getOptimalSize(supportedPreviewSizes, width,
                    height);
        }
    }

    private Camera.Size getOptimalSize(final List<Camera.Size> sizes, final int w, final int h) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->a(Ljava/util/List;II)Landroid/hardware/Camera$Size;");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            // While disabled, returns the object DexBridge.generateEmptyObject builds for
            // Camera.Size instead of searching.
            return (Camera.Size) DexBridge.generateEmptyObject("Landroid/hardware/Camera$Size;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->a(Ljava/util/List;II)Landroid/hardware/Camera$Size;");
        Camera.Size size = findOptimalSize(sizes, w, h);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->a(Ljava/util/List;II)Landroid/hardware/Camera$Size;");
        return size;
    }

    private Camera.Size findOptimalSize(final List<Camera.Size> sizes, final int w, final int h) {
        // Sizes whose width/height ratio is more than 0.1 from the target's are skipped in the
        // first pass.
        final double aspectTolerance = 0.1;
        final double targetRatio = (double) w / h;
        // A null list yields null.
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        final int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (final Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) continue;
            // The strict less-than keeps the earliest size among equal height gaps, so list order
            // breaks ties.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
        handleSurfaceCreated(holder);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
    }

    /**
     * No work on creation; the holder is attached to the camera in applyCamera.
     */
    public void handleSurfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
        handleSurfaceChanged(holder, format, w, h);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
    }

    /**
     * Needs previewSize, which is only set once a measure pass has run after a camera supplied its
     * sizes.
     */
    public void handleSurfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        // Now that the size is known, set up the camera
        // parameters and begin
        // the preview.
        if (camera != null) {
            // The preview is stopped before its size changes, since the camera's preview size is
            // set while the preview is stopped.
            camera.stopPreview();
            final Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width,
                    previewSize.height);
            // Asks for a new layout so the child is recentered for the size just applied.
            requestLayout();
            camera.setParameters(parameters);

            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/h/a;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/h/a;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
        handleSurfaceDestroyed(holder);
        instance.stopMeasure("Lme/lorlato/internal/h/a;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
    }

    /**
     * Does nothing, so the preview is neither stopped nor the camera released by this view when
     * the surface goes away.
     */
    public void handleSurfaceDestroyed(final SurfaceHolder holder) {
    }
}
