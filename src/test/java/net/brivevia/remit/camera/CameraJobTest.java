/*
 * Runs the camera screen under Robolectric with a fake back camera and a granted permission, so
 * the activity opens its preview. The test then pushes one made-up frame through the preview
 * callback and checks that the captured image and the button row appear. Confirming must store
 * photo bytes on the SpeedRemit instance and finish the screen with RESULT_OK. A second case gives
 * the activity an empty permission result and checks that it stays open.
 */
package net.brivevia.remit.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.R;
import net.brivevia.remit.SpeedRemit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class CameraJobTest extends AppTest {

    @Test
    public void captureShowsPhotoAndKeepsItsBytes() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 is registered as back-facing with a 90-degree orientation, and the permission
        // is granted before the activity is built, so setup finds a camera it may open.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.click).performClick();
        // The preview's private camera field is read so that the frame goes into the same Camera
        // object the screen opened.
        Camera camera = ReflectionHelpers.getField(activity.fragment.mPreview, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // width*height*3/2 is the byte length of a 4:2:0 preview frame; a 640x480 preview would
        // give 460800 bytes. The i*7 fill wraps modulo 256, so the frame is not one flat value.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i * 7);
        shadowOf(camera).invokePreviewCallback(frame);
        settle();

        ImageView image = activity.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        ViewGroup buttons = activity.findViewById(R.id.buttonLayout);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // Tapping the second child of the button row must store the photo and close the screen
        // with RESULT_OK, as the checks below require.
        buttons.getChildAt(1).performClick();
        byte[] photo = SpeedRemit.getsInstance().getmCapturedPhotoData();
        assertTrue(photo.length > 2 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** The permission request that a first start makes, left by the user: the system answers with no results. */
    @Test
    public void interruptedPermissionRequestKeepsCameraScreen() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Both arrays are empty, so the handler has to cope with zero results; the only
        // requirement is that the activity does not finish.
        activity.onRequestPermissionsResult(16, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
    }
}
