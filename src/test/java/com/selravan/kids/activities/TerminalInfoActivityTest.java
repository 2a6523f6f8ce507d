/*
 * Drives the watch profile screen end to end under Robolectric, checking both the server's stored
 * record and the re-rendered labels. Each test logs in with the seeded account, either opening the
 * profile from the main screen's head image or starting it directly. A typical edit clicks a row,
 * fills the newest dialog, confirms, then waits for the progress indicator to show and clear,
 * which brackets one save round trip. Picture tests write a generated image, answer the camera or
 * album request, run the crop screen by hand and relay its result. They then compare the uploaded
 * Base64 icon with the file stored locally. The QR test decodes the rendered bitmap with ZXing and
 * compares it with the label under it.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selravan.kids.R;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's profile, opened from the main screen's head of watch 20001 (Tom, record 30001). */
@Config(shadows = DeflatedPngShadow.class)
public class TerminalInfoActivityTest extends MainScreenTestBase {

    /** The phone's media store, as far as the scan of a file:// camera address asks it. */
    public static class Media extends ContentProvider {
        /**
         * Every call returns the same content address under EXTRA_STREAM, whatever the method name
         * or arguments, so any caller reading that key gets one fixed media row.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
            return b;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful load when Robolectric's setupContentProvider
            // creates the provider.
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Queries return no cursor at all; only call and getType hand back data.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every address reports a PNG type, whatever the URI.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Set by open() and reused after the profile closes: the reopen step clicks its header again
     * and the head-photo test polls its image list.
     */
    private RMainActivity_ main;

    /**
     * Logs in, starts the main screen and clicks its head image. It then takes the activity that
     * click started, so every edit below works on the profile of record 30001. This overloads the
     * base class's open(Class, Intent), which it calls.
     */
    private TerminalInfoActivity_ open() {
        loginSeeded();
        main = open(RMainActivity_.class, new Intent(app, RMainActivity_.class));
        main.findViewById(R.id.header_iv).performClick();
        TerminalInfoActivity_ a = follow(main, TerminalInfoActivity_.class);
        // Guards that the header click opened the same record that saved() reads back from the
        // server.
        assertEquals("30001", a.mTerminal.userterminalid);
        // Waiting for the first load to finish keeps it from racing the edits and the label checks
        // that follow.
        waitFor(() -> !a.isProgressShow());
        return a;
    }

    private JsonObject saved() {
        // Every profile edit lands in this "info" object of the server's user-terminal record.
        return server.state().userTerminal("30001").getAsJsonObject("info");
    }

    private static String text(TerminalInfoActivity a, int id) {
        // Fails with a ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void ok(Dialog d) {
        // Date, gender and numeric dialogs share this confirm button; the free-text dialog has its
        // own.
        d.findViewById(R.id.dialog_ok_btn).performClick();
    }

    private static void waitSaved(TerminalInfoActivity a) {
        // Asserting the indicator is up first proves the click actually sent a save; waiting alone
        // would pass at once if no request went out.
        assertTrue(a.isProgressShow());
        waitFor(() -> !a.isProgressShow());
    }

    /**
     * Free-text rows open a dialog with my_edit ids and a separate OK button, unlike the numeric
     * dialog below.
     */
    private void editText(TerminalInfoActivity a, int row, String value) {
        a.findViewById(row).performClick();
        // The newest dialog is the one this row click just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.my_edit_et)).setText(value);
        d.findViewById(R.id.my_edit_ok_btn).performClick();
        waitSaved(a);
    }

    /**
     * Numeric rows use number_et and the shared dialog_ok_btn.
     */
    private void editNumber(TerminalInfoActivity a, int row, String value) {
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.number_et)).setText(value);
        ok(d);
        waitSaved(a);
    }

    @Test
    public void profileShowsAndEachEditIsSavedAndShownAgain() {
        // Height and weight are rendered with their unit suffixes, and the gender through its
        // string resource.
        TerminalInfoActivity_ a = open();
        assertEquals("Tom", text(a, R.id.setting_center_name_tv));
        assertEquals("+8613900000001", text(a, R.id.phone_number_tv));
        assertEquals("Father", text(a, R.id.relation_tv));
        assertEquals(a.getString(R.string.male), text(a, R.id.gender_tv));
        assertEquals("2015-03-02", text(a, R.id.birthday_tv));
        assertEquals("130cm", text(a, R.id.height_tv));
        assertEquals("28kg", text(a, R.id.weight_tv));

        editText(a, R.id.setting_center_name_rl, "Tommy");
        editText(a, R.id.relation_rl, "Uncle");

        // The phone dialog stays open while the country code is picked on a separate screen
        // started for a result.
        a.findViewById(R.id.phone_number_rl).performClick();
        Dialog number = ShadowDialog.getLatestDialog();
        number.findViewById(R.id.country_code_tv).performClick();
        // The chooser is built by hand from the captured intent. Its result is then passed back
        // with that same intent, so the profile matches the reply to its request.
        Intent choose = shadowOf(a).getNextStartedActivity();
        RChooseCountryActivity_ chooser = open(RChooseCountryActivity_.class, new Intent(choose));
        ListView list = chooser.findViewById(R.id.country_lv);
        // Looking up "+44" in the resource array avoids depending on the list's order. The saved
        // areacode comes back without the plus, "44", and the label joins them as "+447700900123".
        int uk = Arrays.asList(chooser.getResources().getStringArray(R.array.country_numbers)).indexOf("+44");
        list.performItemClick(list.getAdapter().getView(uk, null, list), uk, uk);
        shadowOf(a).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ((EditText) number.findViewById(R.id.watch_number_et)).setText("7700900123");
        ok(number);
        waitSaved(a);

        a.findViewById(R.id.birthday_tv).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        DatePicker picker = date.findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so 2 is the seeded birthday's third month. Month 0
        // passed to updateDate is saved as "01".
        assertEquals(2, picker.getMonth());
        picker.updateDate(2016, 0, 9);
        ok(date);
        waitSaved(a);

        a.findViewById(R.id.gender_rl).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        // Choosing female is stored on the server as the number 2.
        gender.findViewById(R.id.gender_female_rb).performClick();
        ok(gender);
        waitSaved(a);

        editNumber(a, R.id.height_rl, "141");
        editNumber(a, R.id.weight_rl, "33");

        // Each edit sent its own request; one read afterwards checks that none overwrote another.
        JsonObject info = saved();
        assertEquals("Tommy", info.get("name").getAsString());
        assertEquals("Uncle", info.get("relation").getAsString());
        assertEquals("44", info.get("areacode").getAsString());
        assertEquals("7700900123", info.get("mobile").getAsString());
        assertEquals("2016-01-09", info.get("birthday").getAsString());
        assertEquals(2, info.get("gender").getAsInt());
        assertEquals(141, info.get("height").getAsInt());
        assertEquals(33, info.get("weight").getAsInt());

        // Closing and reopening through the main screen proves the labels come from a fresh load,
        // not from the old screen's views.
        close(a);
        main.findViewById(R.id.header_iv).performClick();
        TerminalInfoActivity_ again = follow(main, TerminalInfoActivity_.class);
        waitFor(() -> !again.isProgressShow());
        assertEquals("Tommy", text(again, R.id.setting_center_name_tv));
        assertEquals("+447700900123", text(again, R.id.phone_number_tv));
        assertEquals("Uncle", text(again, R.id.relation_tv));
        assertEquals(a.getString(R.string.female), text(again, R.id.gender_tv));
        assertEquals("2016-01-09", text(again, R.id.birthday_tv));
        assertEquals("141cm", text(again, R.id.height_tv));
        assertEquals("33kg", text(again, R.id.weight_tv));
    }

    @Test
    public void petWatchGetsAPetTypeInsteadOfAGender() {
        // The running mode is set before the activity starts, and that turns the gender row into a
        // pet type. The intent carries the first stored terminal directly instead of going through
        // the main screen.
        loginSeeded();
        new AppDefault().setRunningMode("P000000000000001");
        Intent intent = new Intent(app, TerminalInfoActivity_.class);
        intent.putExtra("terminal", new UserDefault(new AppDefault().getUserid()).getTerminals().get(0));
        TerminalInfoActivity_ a = open(TerminalInfoActivity_.class, intent);
        waitFor(() -> !a.isProgressShow());
        assertEquals(a.getString(R.string.pet_name_dog), text(a, R.id.gender_tv));
        a.findViewById(R.id.gender_rl).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.pet_type_listview);
        // Position 1 picks the list's second type: pettype is stored as 1, gender as 0, and the
        // label switches from dog to cat.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        waitSaved(a);
        assertEquals(1, saved().get("pettype").getAsInt());
        assertEquals(0, saved().get("gender").getAsInt());
        assertEquals(a.getString(R.string.pet_name_cat), text(a, R.id.gender_tv));
    }

    @Test
    public void heightAndWeightOutOfRangeAreSavedAtTheLimit() {
        // Values beyond the range are clamped before saving: 250 becomes 200cm and 2 becomes 5kg,
        // on the server and on the labels alike.
        TerminalInfoActivity_ a = open();
        editNumber(a, R.id.height_rl, "250");
        editNumber(a, R.id.weight_rl, "2");
        assertEquals(200, saved().get("height").getAsInt());
        assertEquals(5, saved().get("weight").getAsInt());
        assertEquals("200cm", text(a, R.id.height_tv));
        assertEquals("5kg", text(a, R.id.weight_tv));
    }

    /** A 400x300 picture: plain blue, or noise that no PNG squeezes under 64 KiB at 160x160. */
    private static File picture(File file, boolean noise) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // A fixed seed makes the noise the same on every run, so the size check never flips.
        Random r = new Random(1);
        // The noise flag is part of the loop condition, so the plain picture skips the loop
        // entirely.
        for (int y = 0; noise && y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // OR-ing in the alpha byte keeps every pixel opaque while the colour bits stay
                // random.
                b.setPixel(x, y, 0xff000000 | r.nextInt());
            }
        }
        // Creating the parent folders lets the write succeed on a fresh run where the temp path
        // does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as lossless PNG even under a .jpg name; PNG ignores the quality argument.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Head, then camera or album; the phone's app answers; the crop screen's OK; back to the profile. */
    private void choosePicture(TerminalInfoActivity_ a, boolean camera, boolean noise) throws Exception {
        // Registers Media under the media store's authority so the app's calls to that authority
        // reach it during this test.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        a.findViewById(R.id.setting_center_head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.head_from_camera_btn : R.id.head_from_album_btn).performClick();
        // Checking the captured intent's action confirms the dialog button started the intended
        // source.
        Intent asked = shadowOf(a).getNextStartedActivity();
        Intent answer = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // For the camera, the app reads the file it asked the camera to write, so the test
            // writes it at that path and answers with no data.
            picture(new File(Constants.TEMP_PATH + "/tempImage.jpg"), noise);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // For the album, a content address is backed by a stream over a cache file and
            // returned as the result's data.
            File album = picture(new File(app.getCacheDir(), "album.png"), noise);
            Uri uri = Uri.parse("content://media/external/images/media/7");
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new java.io.FileInputStream(album);
                } catch (java.io.FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so a missing file fails the
                    // test as an AssertionError.
                    throw new AssertionError(e);
                }
            });
            answer = new Intent().setData(uri);
        }
        shadowOf(a).receiveResult(asked, RESULT_OK, answer);
        // After the pick result, the profile starts the crop screen. The test runs it, presses OK
        // and relays its result the same way as the chooser above.
        Intent crop = shadowOf(a).getNextStartedActivity();
        CropImageActivity_ cropper = open(CropImageActivity_.class, new Intent(crop));
        cropper.findViewById(R.id.crop_ok_btn).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private void headPhotoIsUploadedAndShown(boolean camera) throws Exception {
        TerminalInfoActivity_ a = open();
        // Kept so the upload can be shown to have replaced the icon, not just left it alone.
        String before = server.state().userTerminal("30001").get("icon").getAsString();
        choosePicture(a, camera, false);
        waitFor(() -> !a.isProgressShow());
        assertEquals(a.getString(R.string.upload_pic_success), ShadowToast.getTextOfLatestToast());
        String path = new UserTerminalDefault("30001").getIconPath();
        // The server holds the icon as Base64; decoded, it must match byte for byte the file at
        // the stored icon path.
        byte[] uploaded = Base64.getDecoder().decode(server.state().userTerminal("30001").get("icon").getAsString());
        assertTrue(!before.equals(server.state().userTerminal("30001").get("icon").getAsString()));
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new File(path).toPath()), uploaded));
        ImageView head = a.findViewById(R.id.setting_center_head_iv);
        // The head view's bitmap must have been loaded from that same path, not from another copy.
        assertEquals(path, shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath());
        // The main screen's image list updates asynchronously, so this polls rather than asserts
        // once.
        waitFor(() -> path.equals(main.imageList.get(0).imagePath));
    }

    @Test
    public void headPhotoFromCameraIsCroppedUploadedAndShown() throws Exception {
        headPhotoIsUploadedAndShown(true);
    }

    @Test
    public void headPhotoFromAlbumIsCroppedUploadedAndShown() throws Exception {
        headPhotoIsUploadedAndShown(false);
    }

    @Test
    public void pictureTooBigIsNotUploaded() throws Exception {
        TerminalInfoActivity_ a = open();
        String before = server.state().userTerminal("30001").get("icon").getAsString();
        // The noisy picture is rejected after cropping: a toast and no upload.
        choosePicture(a, false, true);
        assertEquals(a.getString(R.string.picture_too_big), ShadowToast.getTextOfLatestToast());
        // No progress indicator means no request was started.
        assertTrue(!a.isProgressShow());
        assertEquals(before, server.state().userTerminal("30001").get("icon").getAsString());
    }

    @Test
    public void qrCodeShowsTheWatchCode() throws Exception {
        TerminalInfoActivity_ a = open();
        a.findViewById(R.id.title_bar_qr_code_btn).performClick();
        QRCodeActivity_ qr = follow(a, QRCodeActivity_.class);
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // The bitmap's pixels go into one int array, row by row, for ZXing's luminance source and
        // binarizer to decode.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        assertEquals("860000000000001", read);
        // The label under the code must show the same text the image encodes.
        assertEquals(read, ((TextView) qr.findViewById(R.id.qrcode_text_tv)).getText().toString());
    }
}
