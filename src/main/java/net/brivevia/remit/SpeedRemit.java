/*
 * Application subclass holding app-wide state: a File, captured photo bytes, and a static
 * reference to itself reached through getsInstance.
 */
package net.brivevia.remit;

import android.app.Application;

import java.io.File;

public class SpeedRemit extends Application {
    private File file;

    public File getFile() {
        return file;
    }
    public void setFile(File file){
        this.file = file;
    }
    private byte[] mCapturedPhotoData;

    public byte[] getmCapturedPhotoData() {
        return mCapturedPhotoData;
    }

    public void setmCapturedPhotoData(byte[] mCapturedPhotoData) {
        this.mCapturedPhotoData = mCapturedPhotoData;
    }

    private static SpeedRemit sInstance;


    public static SpeedRemit getsInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getsInstance returns null until this runs.
        sInstance = this;

    }
}
