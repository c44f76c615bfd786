/*
 * Shows a camera's live preview on a SurfaceView. The constructor registers the view as the
 * callback of its own holder, so the surface events come back here. When the surface is created,
 * the camera is bound to it, rotated through MainActivity and started. A size change stops the
 * preview and restarts it on the same holder. The Camera is handed in by the caller, and this
 * class never releases it.
 */
package com.melrilor.camera.mirror;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class PreviewCamera extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Activity mActivity;

    public PreviewCamera(Activity activity, Camera camera) {
        super(activity);
        mActivity = activity;
        mCamera = camera;

        // Without this registration no surface event reaches the view, and the preview would never
        // start.
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // The orientation is set before startPreview, so the first frames already show with
            // the right rotation.
            MainActivity.setCameraDisplayOrientation(mActivity, MainActivity.getFrontCameraId(), mCamera);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("CAMARA", "Error al iniciar la vista previa: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // MainActivity.onPause stops and releases the camera.
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Nothing can be rebound while there is no surface yet.
        if (mHolder.getSurface() == null) {
            return;
        }

        // The preview is stopped first so that it can be rebound and restarted cleanly on the
        // resized surface.
        mCamera.stopPreview();
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("CAMARA", "Error al reiniciar la vista previa: " + e.getMessage());
        }
    }
}
