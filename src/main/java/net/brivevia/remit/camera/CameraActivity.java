/*
 * Hosts the capture screen by placing a CameraFragment in the container and showing each frame it
 * reports through onCapture in the image view, with the button layout revealed. capture and done
 * take a View, as click handlers do. capture re-adds the fragment for another shot. done encodes
 * the held bitmap as JPEG, stores the bytes on the SpeedRemit instance and finishes with
 * RESULT_OK. The camera permission is checked on create and again before each retake.
 */
package net.brivevia.remit.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.SpeedRemit;

public class CameraActivity extends BaseAppCompatActivity implements View.OnTouchListener, CameraFragment.OnImageCapture {


    private static final int REQUEST_CODE = 16;
    private static final String TAG = "CameraActivityNew";
    /**
     * Package-visible so CameraSurfaceView, ViewFinderView and PreviewImageFragment can reach the
     * fragment through the activity. It is set in onCreate, before the fragment creates those
     * views.
     */
    CameraFragment fragment = null;
    private ImageView imageView;
    /**
     * Holds the last frame from onCapture; done needs it to be non-null.
     */
    Bitmap bitmap = null;
    private LinearLayout buttonLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        buttonLayout = findViewById(R.id.buttonLayout);
        fragment = new CameraFragment();
        // The buttons stay hidden until onCapture delivers a frame.
        buttonLayout.setVisibility(View.GONE);
        imageView = findViewById(R.id.image);


        // The request is asynchronous, so the fragment is attached whether or not the permission
        // is already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);

        fragment=new CameraFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(TAG, "onRequestPermissionsResult:activity ");

        switch (requestCode) {
            case REQUEST_CODE:
                // An empty result array, as from a cancelled request, counts as denied.
                int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch unconsumed, so other views still receive it.
        return false;
    }

    @Override
    public void onCapture(Bitmap bitmap) {
        buttonLayout.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        this.bitmap = bitmap;

    }


    /**
     * Retakes by re-adding the same fragment instance. onPreviewFrame removed it after the
     * previous shot, so replace attaches it again and its views start a fresh preview.
     */
    public void capture(View view) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        else {
            imageView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
        }
    }

    public void done(View view) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The bytes travel through the SpeedRemit
        // instance, while the result Intent stays empty.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        SpeedRemit.getsInstance().setmCapturedPhotoData(byteArray);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
