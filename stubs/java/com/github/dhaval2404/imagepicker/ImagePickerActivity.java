// Stand-in for the dhaval2404 ImagePicker library, which no registry serves: the screen behind ImagePicker.start.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the system's image chooser (ACTION_GET_CONTENT, image/*), copies the picked content:// or
 * file:// image into the cache directory and finishes with its path. Declared in the manifest with
 * a translucent theme; it shows nothing itself.
 */
public class ImagePickerActivity extends Activity {

    private static final int GET_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the gallery chooser is opened here. The library's picker can also take a photo
            // with the camera and crop the result, and this stub does neither.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, GET_CONTENT);
            } catch (Exception e) {
                finishWithError("No app found to pick an image");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            finishWithError("No image was picked");
            return;
        }
        try {
            File file = new File(getCacheDir(), "image_picker_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            compress(file, getIntent().getLongExtra(ImagePicker.EXTRA_MAX_SIZE, 0) * 1024);
            setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_FILE_PATH, file.getAbsolutePath()));
            finish();
        } catch (Exception e) {
            finishWithError("Could not read the image: " + e.getMessage());
        }
    }

    /**
     * Re-encodes as JPEG with falling quality, then halves the size, until the file fits.
     */
    private void compress(File file, long maxBytes) throws Exception {
        if (maxBytes <= 0 || file.length() <= maxBytes) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new Exception("not an image");
        }
        int quality = 90;
        while (true) {
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (file.length() <= maxBytes || bitmap.getWidth() < 64) {
                return;
            }
            if (quality > 50) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
        }
    }

    private void finishWithError(String error) {
        setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, error));
        finish();
    }
}
