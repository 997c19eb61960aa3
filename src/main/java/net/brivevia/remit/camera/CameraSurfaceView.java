/*
 * Owns the android.hardware.Camera for the capture screen and renders its preview into this
 * surface. The camera is opened in the constructor, and the preview starts in surfaceCreated and
 * restarts in surfaceChanged. surfaceDestroyed stops and releases the camera, and the next
 * surfaceCreated opens it again. A touch sets a focus area through the activity's CameraFragment,
 * toggleTorch switches the flash mode, and captureImage hands the next preview frame to that
 * fragment. The view must be created with a CameraActivity context, because the constructor casts
 * it.
 */
package net.brivevia.remit.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView  implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    private static final String TAG = "CameraSurfaceView";
    private final CameraActivity cActivity;
    private SurfaceHolder holder;
    private Camera camera;
    private Boolean torch = false;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.i(TAG, "test_camera: test_camera ");
        holder = getHolder();
        // Opened before the surface exists. getCameraInstance gives null on failure, and
        // startCamera tries again.
        camera = CameraSurfaceView.this.getCameraInstance();
        holder.addCallback(this);
        cActivity = (CameraActivity) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The area comes from ViewFinderView's fixed band, not from the touch position, so any
        // touch refocuses on the same region.
        Rect focusArea = cActivity.fragment.getFocusArea();
        Log.i(TAG, "onTouchEvent: " +focusArea);
        if (focusArea == null) {
            return false;
        }
        cActivity.fragment.setRect(focusArea);
        CameraSurfaceView.this.submitFocusAreaRect(focusArea);
        return super.onTouchEvent(event);
    }

    /**
     * The torch state is tracked only in this field and starts off. Returns the new state, or the
     * unchanged one when no camera is open.
     */
    public Boolean toggleTorch(){
        if (camera == null) return torch;

        Camera.Parameters param = camera.getParameters();
        param.setFlashMode(torch?Camera.Parameters.FLASH_MODE_OFF:Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(param);
        torch=!torch;
        return torch;
    }

    /**
     * Returns false when there is no camera, after removing the fragment. Otherwise the fragment's
     * onPreviewFrame receives exactly the next preview frame.
     */
    public Boolean captureImage(){
        boolean capturing = false;
        if (camera == null) {
            cActivity.getSupportFragmentManager().beginTransaction().remove(cActivity.fragment).commit();
        }else {
            camera.setOneShotPreviewCallback(cActivity.fragment);
            capturing=true;
        }
        return capturing;
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        Log.i(TAG, "onAutoFocus: b: " + b);
    }

    private void submitFocusAreaRect(final Rect touchRect) {
        Log.i(TAG, "submitFocusAreaRect: test_camera 1 " + camera);
        if (camera == null) return;
        Camera.Parameters cameraParameters = camera.getParameters();
        // Picks the largest preview size by area. Example: 640x480 and 1280x720 have areas 307200
        // and 921600, so 1280x720 wins.
        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size maxSize = supportedPreviewSizes.get(0);
        for (int i=1; i<supportedPreviewSizes.size();i++) {
            if ((supportedPreviewSizes.get(i).width) * (supportedPreviewSizes.get(i).height) > maxSize.width * maxSize.height) {
                maxSize = supportedPreviewSizes.get(i);
            }
        }
        // The size only takes effect through setParameters below. That call is skipped when the
        // camera reports no focus areas.
        cameraParameters.setPreviewSize(maxSize.width, maxSize.height);
        if (cameraParameters.getMaxNumFocusAreas() == 0) {
            return;
        }
        // Example for the mapping below: on a view 1080 pixels wide, left 0 becomes 0 * 2000 /
        // 1080 - 1000 = -1000, and right 1080 becomes 1000. Integer division truncates values in
        // between.
        Rect focusArea = new Rect();
        Log.i(TAG, "submitFocusAreaRect: focusArea: " +focusArea);
        // Map view coordinates to the camera's -1000..1000 focus space
        focusArea.set(touchRect.left * 2000 / this.getWidth() - 1000, (touchRect.top * 2000 / this.getHeight()) - 1000, touchRect.right * 2000 / this.getWidth() - 1000, (touchRect.bottom * 2000 / this.getHeight()) - 1000);
        List<Camera.Area> meteringAreas = new ArrayList<>();
        // Weight 1000 is the top of the 1..1000 range. With a single area, the weight has no other
        // area to compete with.
        meteringAreas.add(new Camera.Area(focusArea, 1000));
        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        cameraParameters.setFocusAreas(meteringAreas);
        // A rejected parameter set is only printed, and autoFocus is still started afterwards.
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.autoFocus(this);
    }

    /**
     * Camera.open with no argument opens the first back-facing camera and returns null if there is
     * none. Exceptions, such as the camera being in use or access being refused, are caught, so
     * callers get null instead.
     */
    public Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
            Log.i(TAG, "getCameraInstance: test_camera 7 " + c);
        }
        catch (Exception e){
            e.printStackTrace();
            Log.i(TAG, "getCameraInstance: test_camera 8" + e);
        }
        return c;
    }

    /**
     * Reopens the camera after surfaceDestroyed has released it. If opening fails again, the
     * exception from setPreviewDisplay is caught and only logged.
     */
    private void startCamera(SurfaceHolder holder){
        determineDisplayOrientation();
        Log.i(TAG, "surfaceCreated: test_camera 3 " + holder);
        Log.i(TAG, "surfaceCreated: test_camera 4 " + camera);
        if (camera==null) {
            camera = getCameraInstance();
        }
        Log.i(TAG, "surfaceCreated: test_camera 5 " + camera);
        try {

            camera.setPreviewDisplay(holder);
            camera.startPreview();

        } catch (Exception  e) {
            e.printStackTrace();
            Log.i(TAG, "surfaceCreated: test_camera 6 " + e);
        }
    }

    private void startCamera(){
        determineDisplayOrientation();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void stopCamera(){
        if(camera==null) return; // no camera, nothing to stop
        camera.stopPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.holder = surfaceHolder;
        Log.i(TAG, "surfaceCreated: test_camera 2 " + surfaceHolder);
        startCamera(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        this.holder=surfaceHolder;
        // The preview is stopped before it is restarted on the changed surface, so the new size or
        // format is picked up.
        stopCamera();
        startCamera(this.holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopCamera();
        // Released with its surface, so the next open succeeds; surfaceCreated opens it again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }



    /**
     * Rotates the preview by the sensor orientation of camera 0 minus the display rotation, with
     * 360 added to keep the result in 0..359. Example: orientation 90 at ROTATION_270 gives (90 -
     * 270 + 360) % 360 = 180. A null or failing camera makes setDisplayOrientation throw, and that
     * exception is swallowed. CameraFragment also calls this on configuration changes.
     */
    void determineDisplayOrientation() {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);

        Activity activity = (Activity) getContext();
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation){
            case Surface.ROTATION_0:degrees=0;
                break;
            case Surface.ROTATION_90:degrees=90;
                break;
            case Surface.ROTATION_180:degrees=180;
                break;
            case Surface.ROTATION_270:degrees=270;
                break;
        }

        int result = (cameraInfo.orientation - degrees + 360) % 360;

        try {
            camera.setDisplayOrientation(result);
        } catch (Exception e) {
            return;
        }
    }


}
