/*
 * Runs the KYC document upload flow end to end against the stub server. It logs in, opens the
 * upload screen from the dashboard banner, and steps through the ID, My Number, residence
 * certificate and notification card fragments. Each picture slot is fed a generated PNG through
 * the image picker activity and its content request. The tests then check the server's uploads
 * map, keyed by "document / page", and the customer's kyc_status. They also check that no stored
 * photo text appears in the device log, and that failed uploads raise a toast and leave no
 * progress dialog showing. Every read of the server store holds the store's lock.
 */
package net.brivevia.remit.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.update2020.registration.KycUploadDoc;
import net.brivevia.remit.update2020.registration.kotlinKYC.IdUploadFragment;
import net.brivevia.remit.update2020.registration.kotlinKYC.MyNumberFragment;
import net.brivevia.remit.update2020.registration.kotlinKYC.NotificationCardFragment;
import net.brivevia.remit.update2020.registration.kotlinKYC.ResidenceCertificate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class KycUploadJobTest extends AppTest {

    @Test
    public void uploadedDocumentSetPutsKycInProcessing() throws Exception {
        KycUploadDoc kyc = openKyc();
        Uri png = Uri.fromFile(png());
        // The ID step comes first; it sends four pictures before the My Number step appears.
        idPictures(kyc, png);

        View myNumber = step(kyc, MyNumberFragment.class);
        // With the ID pictures sent, the stored status is still "I"; it reads "Processing" only
        // once the whole set is in.
        assertEquals("I", status());
        picture(kyc, myNumber.findViewById(R.id.myNum_front), png);
        picture(kyc, myNumber.findViewById(R.id.myNum_back), png);
        myNumber.findViewById(R.id.my_number_continue_btn).performClick();

        View residence = step(kyc, ResidenceCertificate.class);
        picture(kyc, residence.findViewById(R.id.residenceTakePhotoFirst), png);
        picture(kyc, residence.findViewById(R.id.residenceTakePhotoSecond), png);
        residence.findViewById(R.id.residence_upload_btn).performClick();

        View card = step(kyc, NotificationCardFragment.class);
        picture(kyc, card.findViewById(R.id.notificationTakePhotoFirst), png);
        picture(kyc, card.findViewById(R.id.notificationTakePhotoSecond), png);
        card.findViewById(R.id.notification_upload_btn).performClick();
        // Ten uploads means four ID pages plus two pages for each of the three later steps.
        await(() -> uploads().size() == 10 ? true : null);
        assertEquals(Set.of("RESIDENT CARD / Front Page", "RESIDENT CARD / Back Page", "RESIDENT CARD / DOCUMENT_THICKNESS",
                "RESIDENT CARD / DOCUMENT_CONFIRMATION", "MY NUMBER WITH ID PHOTO / Front Page", "MY NUMBER WITH ID PHOTO / Back Page",
                "RESIDENCE CERTIFICATE / Front Page", "RESIDENCE CERTIFICATE / Back Page", "Notification Card / Front Page",
                "Notification Card / Back Page"), uploads().keySet());
        assertEquals("Processing", status());
        // The first 40 characters of one stored photo are enough to recognise it inside any log
        // message.
        String photo = uploads().get("Notification Card / Back Page").substring(0, 40);
        assertTrue("no photo in the device log", ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains(photo)));

        awaitDialog("Congratulations");
        // Exactly one showing dialog may carry the message, so showing it twice fails the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && text(d.getWindow().getDecorView()).contains("Congratulations")).count());
        latestDialog().findViewById(android.R.id.button1).performClick();
        // After OK the app returns to the menu, where the banner says the documents are being
        // verified and its upload button is gone.
        MenuActivity after = follow(kyc, MenuActivity.class);
        await(() -> text(after.findViewById(R.id.msg)).contains("being verified") ? after : null);
        assertEquals(View.GONE, after.findViewById(R.id.msg_container_upload_btn).getVisibility());
    }

    /** A Japanese customer's licence goes up page by page; a failed upload closes its spinner. */
    @Test
    public void japaneseLicenceUploadsAndFailedUploadsEnd() throws Exception {
        // Customer 1002's native country is changed under the store lock before login, so the
        // session starts with it.
        synchronized (server.store()) {
            server.store().customer("1002").with("CustomerNativeCountry", "Japan");
        }
        KycUploadDoc kyc = openKyc();
        Uri png = Uri.fromFile(png());
        idPictures(kyc, png);
        View myNumber = step(kyc, MyNumberFragment.class);
        // For this customer the ID step stores the four DRIVER LICENSE pages instead of the
        // RESIDENT CARD ones.
        assertEquals(Set.of("DRIVER LICENSE / Front Page", "DRIVER LICENSE / Back Page", "DRIVER LICENSE / DOCUMENT_THICKNESS",
                "DRIVER LICENSE / DOCUMENT_CONFIRMATION"), uploads().keySet());

        picture(kyc, myNumber.findViewById(R.id.myNum_front), png);
        picture(kyc, myNumber.findViewById(R.id.myNum_back), png);
        // Each later step's upload fails, and the step is then left with its skip button so the
        // flow can reach the next one.
        failUpload(myNumber.findViewById(R.id.my_number_continue_btn));
        myNumber.findViewById(R.id.my_number_skip_btn).performClick();
        View residence = step(kyc, ResidenceCertificate.class);
        picture(kyc, residence.findViewById(R.id.residenceTakePhotoFirst), png);
        picture(kyc, residence.findViewById(R.id.residenceTakePhotoSecond), png);
        failUpload(residence.findViewById(R.id.residence_upload_btn));
        residence.findViewById(R.id.residence_skip_btn).performClick();
        View card = step(kyc, NotificationCardFragment.class);
        picture(kyc, card.findViewById(R.id.notificationTakePhotoFirst), png);
        picture(kyc, card.findViewById(R.id.notificationTakePhotoSecond), png);
        failUpload(card.findViewById(R.id.notification_upload_btn));
    }

    // ---- helpers ----

    /** Logs in as the customer whose KYC is incomplete and taps the banner's upload button. */
    private static KycUploadDoc openKyc() {
        MenuActivity menu = login("hari@example.com", "Hari#2024");
        await(() -> text(menu.findViewById(R.id.msg)).contains("identity check is incomplete") ? menu : null);
        menu.findViewById(R.id.msg_container_upload_btn).performClick();
        return follow(menu, KycUploadDoc.class);
    }

    /** Starts the upload and gives the ID step its four pictures, then continues. */
    private static void idPictures(KycUploadDoc kyc, Uri png) {
        kyc.findViewById(R.id.btnContinue).performClick();
        View id = step(kyc, IdUploadFragment.class);
        for (int tap : new int[]{R.id.residence_card_front, R.id.residence_card_back, R.id.residence_card_thickness, R.id.identity_confirmation}) {
            picture(kyc, id.findViewById(tap), png);
        }
        id.findViewById(R.id.id_continue_btn).performClick();
    }

    /** Taps upload while the network is down; the failure toast shows and no spinner stays up. */
    private void failUpload(View upload) {
        // The toast count is taken before the tap, so the wait below ends only on a toast raised
        // by this failure.
        int toasts = ShadowToast.shownToastCount();
        // The remit.soap.base property is set to loopback port 1 for this tap only, and restored
        // to the stub server once the toast appears.
        System.setProperty("remit.soap.base", "http://127.0.0.1:1");
        upload.performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("remit.soap.base", server.baseUrl());
        // Checks every dialog shown so far, so any progress dialog left showing fails, not just
        // the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    private Map<String, String> uploads() {
        synchronized (server.store()) {
            // Map.copyOf takes a snapshot under the lock, so callers can read it after releasing
            // the lock; a customer with no uploads gives an empty map.
            return Map.copyOf(server.store().uploads.getOrDefault("1002", Map.of()));
        }
    }

    private String status() {
        synchronized (server.store()) {
            return server.store().customer("1002").v("kyc_status");
        }
    }

    /** The step's view once it is the page on screen. */
    private static View step(KycUploadDoc kyc, Class<? extends Fragment> type) {
        // Polls until the fragment in kyc_container is of the wanted type and has a view; an
        // earlier step's fragment keeps the wait going.
        return await(() -> {
            Fragment page = kyc.getSupportFragmentManager().findFragmentById(R.id.kyc_container);
            return type.isInstance(page) && page.getView() != null ? page.getView() : null;
        });
    }

    /** Taps the picture slot; the system picker the stand-in opens answers with the test's PNG. */
    private static void picture(KycUploadDoc kyc, View slot, Uri png) {
        slot.performClick();
        // Tapping the slot must start ImagePickerActivity for a result; that activity is then
        // built for real with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(kyc).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        // The picker in turn asks for ACTION_GET_CONTENT, and answering that with the PNG's URI
        // must make it finish.
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(png));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are relayed to the KYC activity under the original
        // request, so its result handling sees an ordinary picker reply.
        shadowOf(kyc).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File png() throws Exception {
        // A 120×80 gradient: red is 2x (0 to 238), green is 3y (0 to 237), blue is 90, so no
        // channel exceeds 255 and spills into the next. The temp file is deleted when the JVM
        // exits.
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 80; y++) image.setRGB(x, y, (x * 2) << 16 | (y * 3) << 8 | 90);
        File file = File.createTempFile("card", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
