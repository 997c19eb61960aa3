/*
 * Shows a PDF bundled in the app's assets as a full-screen dialog, one page at a time. When the
 * view is created, openRenderer copies the asset into the cache directory and opens a PdfRenderer
 * over it. showPage then draws one page into a bitmap for the ImageView, and updateUi sets the
 * buttons and page title. The Previous and Next clicks step from the page currently open. The
 * renderer, its descriptor and the open page are fields shared by these methods, and closeRenderer
 * releases them when the dialog is dismissed.
 */
package net.brivevia.remit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfReaderFragment extends DialogFragment implements View.OnClickListener {
    private static final String YUCHO_PDF = "yucho_change_name.pdf";
    private static final String TAG = "PdfReaderFragment";
    private PdfRenderer mPdfRenderer;
    private ImageView mImageView;
    /**
     * The one page held open at a time; showPage closes it before opening the next, because
     * PdfRenderer allows only one open page.
     */
    private PdfRenderer.Page mCurrentPage;
    private Button mButtonNext;
    private Button mButtonPrevious;
    /**
     * Kept so closeRenderer can close it after the renderer that reads from it.
     */
    private ParcelFileDescriptor mFileDescriptor;
    private int mPageIndex = 0;
    private ImageView close;
    private TextView title;

    public static PdfReaderFragment newInstance() {
        Bundle args = new Bundle();
        PdfReaderFragment fragment = new PdfReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog title bar; onStart then stretches the window to fill the
        // screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_reader, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated: 7 ");
        mImageView = view.findViewById(R.id.image);
        mButtonNext = view.findViewById(R.id.next);
        mButtonPrevious = view.findViewById(R.id.previous);
        close = view.findViewById(R.id.close);
        title = view.findViewById(R.id.title);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mButtonPrevious.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        // Reset on every view creation, so a recreated view starts again at the first page.
        mPageIndex = 0;
        try {
            Log.i(TAG, "onViewCreated: 6 ");
            // Must succeed before showPage, which uses mPdfRenderer directly; if copying or
            // opening throws, showPage is skipped and only the toast appears.
            openRenderer(getActivity());
            showPage(mPageIndex);

        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "onViewCreated: 5 " + e);
            Toast.makeText(getContext(), "Errorr! " + e, Toast.LENGTH_SHORT).show();

        }


    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // The window can be null before the dialog is attached, hence both checks;
            // MATCH_PARENT on both axes makes the dialog full screen on white.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
            // Runs before super, so the page, renderer and descriptor are released however the
            // dialog is dismissed, including by the close icon.
            closeRenderer();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        super.onDismiss(dialog);
    }

    private void openRenderer(Context context) throws IOException {
        // PdfRenderer reads from a file descriptor, not an asset stream, so the asset is copied to
        // this cache file first; each call overwrites the previous copy.
        File file = new File(context.getCacheDir(), YUCHO_PDF);
        Log.i(TAG, "openRenderer: " + file.exists());

        InputStream inputStream = context.getAssets().open(YUCHO_PDF);
        OutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream; only the bytes read are written, so a final chunk of,
        // say, 300 bytes does not write the stale rest of the 1024-byte buffer.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.close();
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        Log.i(TAG, "openRenderer: 3 " + mFileDescriptor);
        if (mFileDescriptor != null) {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
        Log.i(TAG, "openRenderer: 4 " + mPdfRenderer);

    }


    /**
     * The order matters. PdfRenderer refuses to close while a page is still open, so the page is
     * closed first, then the renderer, then the descriptor it reads from. Either may be missing when
     * opening failed.
     */
    private void closeRenderer() throws IOException {
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
        }


    }


    /**
     * Returns early only when index is above the page count; otherwise it opens the page, renders
     * it and refreshes the buttons and title.
     */
    private void showPage(int index) {
        if ((mPdfRenderer != null) && (mPdfRenderer.getPageCount() < index)) {
            return;
        }
        if (mCurrentPage != null) {
            mCurrentPage.close();
        }
        Log.i(TAG, "showPage: 1 " + mPdfRenderer);
        Log.i(TAG, "showPage: 2 " + index);
        mCurrentPage = mPdfRenderer.openPage(index);
        // The bitmap takes the page size in points at 4 bytes per pixel, so a 595 by 842 page
        // needs about 2 MB.
        Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Null clip and transform draw the whole page scaled to the bitmap.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mImageView.setImageBitmap(bitmap);
        updateUi();
    }


    private void updateUi() {
        int index = mCurrentPage.getIndex();
        int pageCount = mPdfRenderer.getPageCount();
        // With 3 pages and index 2, Previous is enabled and Next is disabled because 3 < 3 is
        // false; the title receives 3 and 3.
        mButtonPrevious.setEnabled(0 != index);
        mButtonNext.setEnabled(index + 1 < pageCount);
        title.setText(getString(R.string.pageNo, index + 1, pageCount));
    }


    @Override
    public void onClick(View v) {
        // Both buttons move one step from the open page, so mCurrentPage must already be set,
        // which the first showPage in onViewCreated ensures.
        switch (v.getId()) {
            case R.id.previous: {
                showPage(mCurrentPage.getIndex() - 1);
                break;
            }
            case R.id.next: {
                showPage(mCurrentPage.getIndex() + 1);
                break;
            }
        }
    }
}
