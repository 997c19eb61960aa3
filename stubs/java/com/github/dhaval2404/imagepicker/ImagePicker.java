// Stand-in for the dhaval2404 ImagePicker library (1.x API), which no registry serves: only the members the app calls.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Opens the system's image chooser through ImagePickerActivity. The result comes back to the
 * fragment's onActivityResult: RESULT_OK with getFilePath(data), a copy of the picked image in the
 * app's cache; RESULT_ERROR with getError(data); or RESULT_CANCELED.
 */
public class ImagePicker {

    public static final int RESULT_ERROR = 64;
    static final String EXTRA_FILE_PATH = "extra.file_path";
    static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_MAX_SIZE = "extra.max_size";

    public enum ImageProvider {GALLERY, CAMERA, BOTH}

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static String getFilePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_FILE_PATH);
    }

    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error == null ? "Unknown Error" : error;
    }

    public static class Builder {

        private final Fragment fragment;
        private long maxSizeKb = 0;
        private Function1<ImageProvider, Unit> interceptor;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Accepted for the call sites; this stand-in returns the picture uncropped.
         */
        public Builder crop() {
            return this;
        }

        /**
         * The copied image is re-encoded until it is at most this many kilobytes.
         */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        /**
         * Told which source is offered: the system chooser is the gallery.
         */
        public Builder setImageProviderInterceptor(Function1<ImageProvider, Unit> interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public void start(int requestCode) {
            if (interceptor != null) {
                interceptor.invoke(ImageProvider.GALLERY);
            }
            Intent intent = new Intent(fragment.requireContext(), ImagePickerActivity.class);
            intent.putExtra(EXTRA_MAX_SIZE, maxSizeKb);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
