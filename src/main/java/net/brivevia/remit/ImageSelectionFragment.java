/*
 * Shows the signed-in customer's profile picture and, when built with newInstance(true), lets a
 * tap replace it. onViewCreated downloads the stored picture through ImagesUtils and decodes the
 * Base64 SenderPhoto into the ImageView. A tap starts ImagePicker, whose result comes back to
 * onActivityResult; that shows the picked file at once, then uploads it encoded. The progress view
 * is shown for each server call and hidden in both callbacks, and nothing is loaded or uploaded
 * when no user is signed in.
 */
package net.brivevia.remit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.ImagePicker;

import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * The signed-in customer's profile picture. It is fetched with CustomerUploadImage (flag "s",
 * "PROFILE IMAGE"); when the fragment is made changeable, a tap picks a new picture and uploads
 * it (flag "i").
 */
public class ImageSelectionFragment extends Fragment {

    private static final String CHANGEABLE = "changeable";
    /**
     * Request code given to ImagePicker.start; onActivityResult ignores any result carrying
     * another code.
     */
    private static final int PICK_REQUEST = 300;
    private ImageView image;
    private View progress;

    /**
     * The flag goes through the arguments so it survives the fragment being recreated;
     * onViewCreated reads it back with requireArguments.
     */
    public static ImageSelectionFragment newInstance(boolean changeable) {
        Bundle args = new Bundle();
        args.putBoolean(CHANGEABLE, changeable);
        ImageSelectionFragment fragment = new ImageSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image = view.findViewById(R.id.profile_image);
        progress = view.findViewById(R.id.profile_progress);
        // A fragment built with false gets no click listener, so the picture is view-only.
        if (requireArguments().getBoolean(CHANGEABLE)) {
            // The picker crops and compresses with a limit of 256, and its result is delivered to
            // this fragment's onActivityResult under PICK_REQUEST.
            image.setOnClickListener(v -> ImagePicker.with(this).crop().compress(256).start(PICK_REQUEST));
        }
        User user = User.getCurrentUser(getActivity());
        if (user == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // Download request, so the image payload is empty and the reply carries the picture.
        new ImagesUtils(requireContext()).loadImage(user.getCustomerID(), ImagesUtils.DOWNLOAD_FLAG, ImagesUtils.PROFILE_IMAGE,
                ImagesUtils.FRONT_IMAGE, "", new ImagesUtils.ImagesCallback() {
                    @Override
                    public void onSuccess(SoapObject soapObject, String flag, String customerIDType, String docType) {
                        progress.setVisibility(View.GONE);
                        // The picture is read from the first property of the reply; "-" marks that
                        // none is stored, which leaves the placeholder in place.
                        String photo = Utils.getValue((SoapObject) soapObject.getProperty(0), "SenderPhoto");
                        if (!photo.equals("-")) {
                            byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // decodeByteArray returns null when the bytes are not a decodable
                            // image, and the placeholder is then kept.
                            if (bitmap != null) {
                                image.setImageBitmap(bitmap);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message, String flag, String customerIDType, String docType) {
                        // no picture stored yet: the placeholder stays
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null view means the fragment's views are gone, so there is nothing to show the picture
        // in.
        if (requestCode != PICK_REQUEST || getView() == null) {
            return;
        }
        // An error only shows a toast; its result code is not RESULT_OK, so the check below
        // returns, as it does for a cancelled pick.
        if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
        }
        User user = User.getCurrentUser(getActivity());
        if (resultCode != Activity.RESULT_OK || user == null) {
            return;
        }
        String path = ImagePicker.getFilePath(data);
        // The picked file is put in the view before the upload starts; if the upload fails, the
        // toast reports it but the new picture stays on screen.
        ImageUtilsKt.setLocalImage(image, path, true);
        progress.setVisibility(View.VISIBLE);
        new ImagesUtils(requireContext()).loadImage(user.getCustomerID(), ImagesUtils.UPLOAD_FLAG, ImagesUtils.PROFILE_IMAGE,
                ImagesUtils.FRONT_IMAGE, ImageUtilsKt.encodedImage(path), new ImagesUtils.ImagesCallback() {
                    @Override
                    public void onSuccess(SoapObject soapObject, String flag, String customerIDType, String docType) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(String message, String flag, String customerIDType, String docType) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(image.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
