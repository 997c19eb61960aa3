/*
 * Shows the bitmap most recently built by the activity's CameraFragment, read through getB once
 * the activity exists. Static helpers decode a JPEG byte array at reduced size: the first pass
 * reads only the bounds, a power-of-two sample size is chosen from them, and then the full decode
 * runs.
 */
package net.brivevia.remit.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.brivevia.remit.R;

public class PreviewImageFragment extends Fragment {

    private static final String TAG = "PreviewImageFragment";

    private Bitmap bitmap;
    ImageView preView;

    /**
     * Returns 1 when the image is no larger than the request. Example: 4000x3000 asked for
     * 1000x750 gives halves of 2000 and 1500. The loop checks 1500 >= 750 and 2000 >= 1000, giving
     * 2, then 750 >= 750 and 1000 >= 1000, giving 4, then fails at 375, so the result is 4.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

// Calculate the largest inSampleSize value that is a power of 2 and keeps both
// height and width larger than the requested height and width.
            while (
                    (halfHeight / inSampleSize) >= reqHeight
                            && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] data,
                                                         int reqWidth, int reqHeight) {
// First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no pixels
        // are allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Scales the sampled image to exactly reqWidth x reqHeight, which can change its aspect
        // ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preView = view.findViewById(R.id.preview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires a CameraActivity host whose fragment has already captured a frame; before that,
        // getB returns null.
        bitmap = ((CameraActivity)getActivity()).fragment.getB();
        preView.setImageBitmap(bitmap);
    }
}
