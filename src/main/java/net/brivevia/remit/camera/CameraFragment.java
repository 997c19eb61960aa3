/*
 * Shows a live camera preview under a view finder overlay and turns one preview frame into a
 * bitmap for the host activity. A click on the click view makes CameraSurfaceView register this
 * fragment as a one-shot preview callback. onPreviewFrame then stores the frame and camera
 * parameters and converts the NV21 data into a rotated bitmap in load. It passes that bitmap to
 * the OnImageCapture host, stops the preview and removes the fragment. load reads parameters,
 * cameraInfo and rect, so onPreviewFrame must set them before calling it.
 */
package net.brivevia.remit.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;

import net.brivevia.remit.R;

public class CameraFragment extends Fragment implements Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = "CameraFragment";
    private static final int REQUEST_CODE = 1;
    private Bitmap bitmap;
    Bitmap b;
    private Bitmap bit;
    CameraSurfaceView mPreview;
    ViewFinderView viewFinder;
    RectF rect;
    PreviewImageFragment previewImageFragment;
    private OnImageCapture imageCapture;
    FrameLayout container;
    Camera.CameraInfo cameraInfo;
    Camera.Parameters parameters =null;
    private byte[] data;




    /**
     * Implemented by the host activity. If the context does not implement it, imageCapture stays
     * null and captured frames are not delivered.
     */
    public interface OnImageCapture {
        void onCapture(Bitmap bitmap);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.click).setOnClickListener(this);
        container = view.findViewById(R.id.container);
        viewFinder = view.findViewById(R.id.viewFinder);
        // The surface view opens the camera in its constructor and casts the activity to
        // CameraActivity, so this fragment only works inside that activity.
        mPreview = new CameraSurfaceView(getActivity());
        container.addView(mPreview);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},REQUEST_CODE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context !=null && context instanceof OnImageCapture) imageCapture = (OnImageCapture) context;
    }

    public Boolean toggleTorch(){
        return mPreview.toggleTorch();
    }

    public  void setRect(Rect rect) { viewFinder.setRect(rect); }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click) {

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
            else {

                        // captureImage returns false only when no camera is open. By then it has
                        // already removed this fragment, and the activity is closed.
                        if (!mPreview.captureImage()) {
                            getActivity().finish();
                        }
            }
        }
    }

    public Camera.Parameters getParameters(){
        return  parameters;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPreview.determineDisplayOrientation();
        Log.i(TAG, "onConfigurationChanged: ");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.i(TAG, "onPreviewFrame: ");
        this.data=data;
        cameraInfo = new Camera.CameraInfo();
            // Reads info for camera id 0. Its sensor orientation drives the rotation applied in
            // load.
            Camera.getCameraInfo(0, cameraInfo);
            Log.i(TAG, "onPreviewFrame: camerainfo: " + cameraInfo);
            // This must be set before load, which takes the preview size from it.
            parameters = camera.getParameters();
            rect = viewFinder.getFrame();
            bitmap = load(data);
            if (imageCapture != null) imageCapture.onCapture(bitmap);
            viewFinder.setVisibility(View.GONE);
            // Stops the preview and removes the fragment so the activity's image view shows the
            // captured bitmap. capture adds this same instance back later.
            mPreview.stopCamera();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();


    }

    public Rect getFocusArea(){
        return viewFinder.getFocusArea();
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public Bitmap getB() {
        return b;
    }
    public Bitmap getBit() {
        return bit;
    }

    private Bitmap load(byte[] data) {
        int w = parameters.getPreviewSize().width;
        int h = parameters.getPreviewSize().height;
        // Wraps the raw frame as NV21 at the current preview size, the default preview format of
        // the old Camera API.
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 10 of 100 gives a small, heavily compressed JPEG of the full frame.
        yuvimage.compressToJpeg(new Rect(0, 0, w, h), 10, baos);
        byte[] rawImage = baos.toByteArray();


        Matrix matrix = new Matrix();

        int degrees = 0;
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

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


        // Same formula as determineDisplayOrientation. Example: a sensor orientation of 90 with
        // the display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90. At ROTATION_90 it gives 0, so
        // the frame is not turned.
        int orientation=(cameraInfo.orientation - degrees + 360) % 360;

        Log.i(TAG, "load: orientation: " +orientation);
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        // Rotates about the bitmap's centre. createBitmap then fits the output to the rotated
        // bounds, so a w x h frame turned 90 degrees comes out h x w.
        matrix.postRotate(orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        Log.i(TAG, "load: left: " +rect);
        Log.i(TAG, "load: height: " +(viewFinder.getFinderHeight()));
        Log.i(TAG, "load: width: " +(viewFinder.getFinderWidth()));
        int x = (int) (rect.left + viewFinder.getFinderWidth());
        int y = (int) (rect.top + viewFinder.getFinderHeight());
        Log.i(TAG, "load: x: " +x);
        Log.i(TAG, "load: y: " +y);

        if(portrait){
            // Applies the rotation in matrix to the whole frame, with filtering on.
            b = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth() , bitmap.getHeight() , matrix, true);
        }else{
            b = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight() , matrix, true);
        }


        // The result is also kept in b, so PreviewImageFragment can read it through getB.
        return b;
    }
}
