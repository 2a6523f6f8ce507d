/*
 * Robolectric tests of the settings screen and the screens it opens, run against the test server
 * state from AppTestBase after logging in the seeded account. Private helpers drive the views:
 * they click a row and check which activity it starts, fill an edit dialog, draw a gesture
 * pattern, or simulate a gallery pick and crop by feeding results back to the waiting screen. Each
 * test asserts what the user would see, through views and toasts. It also checks what was kept, in
 * the server state, AppDefault or the database. The gesture lock test uses ActivityControllers so
 * it can order each screen's lifecycle steps by hand.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.DownloadAppIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App settings and the screens it opens: profile, logout, update check, language, notifications,
 * about, help, feedback, and the gesture lock (seeded account 13800000000, "Parent One").
 */
public class AppSettingActivityTest extends AppTestBase {

    @Before
    public void logIn() {
        loginSeeded();
    }

    /** The main screen's settings button, then the settings screen. */
    private AppSettingActivity_ openSettings() {
        // The main screen is launched with no intent; its settings button must start the settings
        // screen, and that intent is replayed.
        SBMainActivity_ main = launch(SBMainActivity_.class, null);
        main.findViewById(R.id.app_setting_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppSettingActivity_.class.getName(), next.getComponent().getClassName());
        return launch(AppSettingActivity_.class, next);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view with the given id on the from screen. Asserts that the next started activity
     * is cls, then launches that intent, so a wrong target fails here and not in a later lookup.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /**
     * Sends a lone ACTION_UP at (0,0) with no ACTION_DOWN before it; edit presses the dialog's
     * sure button this way instead of with performClick.
     */
    private static void touchUp(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Clicking the row opens an edit dialog; the newest dialog is taken as that one. Its text is
     * set, and then the sure button is touched.
     */
    private static void edit(Activity a, int rowId, String value) {
        a.findViewById(rowId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.myEdit)).setText(value);
        touchUp(d.findViewById(R.id.sureBtn));
    }

    /** Head, album; the gallery answers with a picture; the crop screen's OK. */
    private void choosePhoto(UserInfoActivity_ profile) {
        // The head row opens a chooser dialog; its album button must start an ACTION_PICK intent.
        profile.findViewById(R.id.user_header_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.head_from_album_btn).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300x200 solid blue bitmap is compressed to JPEG at quality 90, so the gallery result
        // is a real decodable image.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The supplier makes a new stream on every open, so the screen can read the picture more
        // than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the pick as the gallery would, with the content Uri as the result's data.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The profile reacts to the picked picture by starting the crop screen. That intent is
        // taken next and is also the one the crop result is matched to below.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        CropImageActivity_ cropper = launch(CropImageActivity_.class, crop);
        cropper.findViewById(R.id.crop_ok_btn).performClick();
        // Gives the crop screen's result code and intent back to the profile, as the system would
        // when the crop screen finishes.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Edits name, age, gender and head on the profile screen. It checks that leaving the screen
     * saves them to the server and that both the settings screen and a new profile screen show
     * them.
     */
    @Test
    @Config(shadows = DeflatedPngShadow.class)
    public void nameAndHeadShowAndProfileEditsAreSavedAndShownAgain() throws Exception {
        AppSettingActivity_ settings = openSettings();
        waitFor(() -> "Parent One".equals(text(settings, R.id.user_nickname_tv)));
        assertTrue(text(settings, R.id.username_tv).endsWith("13800000000"));
        UserInfoActivity_ profile = open(settings, R.id.userinfo_rl, UserInfoActivity_.class);
        waitFor(() -> "Parent One".equals(text(profile, R.id.user_name_tv)));
        edit(profile, R.id.user_name_rl, "Bob");
        edit(profile, R.id.user_age_rl, "40");
        profile.findViewById(R.id.user_gender_rl).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.gender_female_rb).performClick();
        gender.findViewById(R.id.dialog_ok_btn).performClick();
        choosePhoto(profile);
        // The new image's bytes are read before leaving the screen, to compare against the picture
        // the server stores.
        byte[] photo = Files.readAllBytes(new File(profile.newImage).toPath());
        // Leaving through the title bar's left icon triggers the save; waitFor polls until the
        // screen finishes.
        profile.findViewById(R.id.title_bar_left_iv).performClick();
        waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.info_update_success), ShadowToast.getTextOfLatestToast());
        JsonObject saved = server.state().find("profiles", "userid", new AppDefault().getUserid());
        assertEquals("Bob", saved.get("name").getAsString());
        assertEquals(40, saved.get("age").getAsInt());
        // Choosing female is stored as sex 2.
        assertEquals(2, saved.get("sex").getAsInt());
        // The area is never edited here, so the save must carry the existing value through
        // unchanged.
        assertEquals("Shenzhen", saved.get("area").getAsString());
        // The server keeps the picture Base64-encoded; decoded, it must match the local image file
        // byte for byte.
        assertArrayEquals(photo, Base64.getDecoder().decode(saved.get("picture").getAsString()));
        // the settings screen refreshes on the profile's event: the name, then the head, which
        // Glide clears and then loads from the server's picture address
        waitFor(() -> "Bob".equals(text(settings, R.id.user_nickname_tv)));
        ImageView head = settings.findViewById(R.id.user_header_iv);
        waitFor(() -> head.getDrawable() != null);

        // A fresh profile screen with no intent has to load the saved values again, so this checks
        // they were stored and not just left in the first screen's views.
        UserInfoActivity_ again = launch(UserInfoActivity_.class, null);
        waitFor(() -> "Bob".equals(text(again, R.id.user_name_tv)));
        assertEquals("40", text(again, R.id.user_age_tv));
        assertEquals(again.getString(R.string.female), text(again, R.id.user_gender_tv));
    }

    /**
     * A name of only spaces counts as empty: the edit dialog stays open and the input_empty toast
     * appears.
     */
    @Test
    public void emptyNameIsRefused() {
        UserInfoActivity_ profile = launch(UserInfoActivity_.class, null);
        edit(profile, R.id.user_name_rl, "  ");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(profile.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
    }

    public static class Messages {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onEvent(StringMessage m) {
            got.add(m.msg);
        }
    }

    @Test
    public void logoutSendsPushStatusAndTellsTheMainScreen() {
        // A push client record for this user is seeded on the server, so the test can check that
        // logout removes it.
        String userid = new AppDefault().getUserid();
        JsonObject client = new JsonObject();
        client.addProperty("userid", userid);
        client.addProperty("clientid", "push1");
        server.state().list("pushclients").add(client);
        AppSettingActivity_ settings = openSettings();
        Messages messages = new Messages();
        // Registered only around the click. Because the assertion runs after unregistering, the
        // message must be delivered during the click on this thread. Unregistering in finally
        // keeps a failing click from leaving the subscriber on the shared default bus.
        EventBus.getDefault().register(messages);
        try {
            settings.findViewById(R.id.exit_account).performClick();
        } finally {
            EventBus.getDefault().unregister(messages);
        }
        assertTrue(settings.isFinishing());
        // The main screen is told through a StringMessage whose msg is "2".
        assertTrue(messages.got.contains("2"));
        // The server's record is removed some time after the screen finishes, so this polls.
        waitFor(() -> server.state().findAll("pushclients", "userid", userid).isEmpty());
    }

    /**
     * A newer app on the server opens the update dialog. Its OK starts the download service, which
     * writes the served content to the target file.
     */
    @Test
    public void newVersionOpensDialogThenDownloads() throws Exception {
        // Marked mounted before the check, as all three update tests do.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = open(openSettings(), R.id.about_rl, AboutActivity.class);
        about.findViewById(R.id.check_update_rl).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyUpdateCommitDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        Intent started;
        // Starts are taken in order until the download service's start turns up, skipping any
        // other service started earlier. If none is left, getNextStartedService returns null and
        // the test ends with a NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!DownloadAppIntentService.class.getName().equals(started.getComponent().getClassName()));
        // handleIntent runs the service's work at once on the test thread, so the file exists
        // before it is read.
        Robolectric.buildIntentService(DownloadAppIntentService.class, started).create().handleIntent();
        File apk = DownloadAppIntentService.getTargetFile(started.getStringExtra("url"));
        // The first app entry's content is what the server serves as the download, so the file
        // must hold exactly that text.
        String release = server.state().list("apps").get(0).getAsJsonObject().get("content").getAsString();
        assertEquals(release, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noNewVersionShowsMessage() {
        // With the served versioncode lowered to 1, the screen answers with the about_have_update
        // text instead of the dialog.
        server.state().list("apps").get(0).getAsJsonObject().addProperty("versioncode", 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = launch(AboutActivity.class, null);
        about.findViewById(R.id.check_update_rl).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(about.getString(R.string.about_have_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateWithoutNetworkSaysSo() {
        // With the server stopped the check fails, and the screen shows the no-connection text.
        server.stop();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = launch(AboutActivity.class, null);
        about.findViewById(R.id.check_update_rl).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(about.getString(R.string.app_no_connection), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Decodes the share screen's QR image and expects the server address of the first app's apk.
     * With that entry removed, a new share screen shows the no-address text.
     */
    @Test
    public void shareAppShowsTheNewestDownloadAddressAsQrCode() throws Exception {
        AboutActivity about = open(openSettings(), R.id.about_rl, AboutActivity.class);
        ShareAppActivity share = open(about, R.id.scan_download_rl, ShareAppActivity.class);
        ImageView code = share.findViewById(R.id.qrcode_iv);
        waitFor(() -> code.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // getPixels fills the array row by row, width times height ARGB ints; this is the layout
        // that RGBLuminanceSource reads.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns the luminance into black and white, and MultiFormatReader finds
        // and decodes the QR code in it.
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        assertEquals(server.state().httpAddress + "/app/app-41013.apk", read);
        server.state().list("apps").remove(0);
        launch(ShareAppActivity.class, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(share.getString(R.string.share_app_no_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenLanguageComesBackOnSettings() {
        Locale before = Locale.getDefault();
        try {
            AppLanguageActivity_ language = open(openSettings(), R.id.set_app_language_rl, AppLanguageActivity_.class);
            ListView list = language.findViewById(R.id.listview);
            // Builds row 17 straight from the adapter, because a row that far down may not exist
            // among the ListView's on-screen children.
            list.getAdapter().getView(17, null, list).findViewById(R.id.it_language_rl).performClick(); // Tiếng Việt
            language.findViewById(R.id.title_bar_right_iv).performClick();
            Intent back = shadowOf(language).getNextStartedActivity();
            // Saved from settings, the screen goes back to the main screen, unlike the login case.
            assertEquals(SBMainActivity_.class.getName(), back.getComponent().getClassName());
            assertEquals(new Locale("vi", "EQC"), new AppDefault().getLanguageLocale());
            // A new settings screen shows the chosen language by its own name.
            assertEquals("Tiếng Việt", text(launch(AppSettingActivity_.class, null), R.id.show_app_language_tv));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void notificationModeIsKept() {
        NotifycationSettingActivity notify = open(openSettings(), R.id.notification_rl, NotifycationSettingActivity.class);
        ((RadioGroup) notify.findViewById(R.id.notify_detail_group)).check(R.id.notify_radioBtn3);
        assertEquals("3", new AppDefault().getNotifycationPref());
        NotifycationSettingActivity again = launch(NotifycationSettingActivity.class, null);
        assertEquals(R.id.notify_radioBtn3, ((RadioGroup) again.findViewById(R.id.notify_detail_group)).getCheckedRadioButtonId());
    }

    @Test
    public void aboutHelpAndAgreementOpen() {
        AboutActivity about = open(openSettings(), R.id.about_rl, AboutActivity.class);
        // The version row joins the version_prefix text with BuildConfig.VERSION_NAME.
        assertEquals(about.getString(R.string.version_prefix) + BuildConfig.VERSION_NAME, text(about, R.id.version_tv));
        open(about, R.id.about_agreement_layout, AgreementActivity.class);

        HelpActivity_ help = launch(HelpActivity_.class, null);
        WebView web = help.findViewById(R.id.webview);
        // The help WebView loads the bundled page from the app's assets.
        assertEquals("file:///android_asset/help_english/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Touches the points on the screen's pattern pad, then Done. */
    private static void draw(Activity a, String points) {
        // Each character of points is the tag of a view on the pad, clicked in order. The pad's
        // fourth child acts as Done.
        ViewGroup pad = a.findViewById(R.id.gesture_lock_pad);
        for (char point : points.toCharArray()) {
            pad.findViewWithTag(String.valueOf(point)).performClick();
        }
        pad.getChildAt(3).performClick();
    }

    /** The gesture lock screen opened from settings, which stop beneath it. */
    private ActivityController<GestureLockControlActivity_> openGestureLock(ActivityController<AppSettingActivity_> settings) {
        // setup runs the lock screen through create, start and resume. Only then are the settings
        // paused and stopped, as Android does for the screen underneath.
        settings.get().findViewById(R.id.graphics_lock_rl).performClick();
        ActivityController<GestureLockControlActivity_> control = Robolectric.buildActivity(
                GestureLockControlActivity_.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        settings.pause().stop();
        return control;
    }

    /** Back from the gesture lock screen: settings start again before it stops. */
    private void back(ActivityController<GestureLockControlActivity_> control, ActivityController<AppSettingActivity_> settings) {
        // The top screen pauses, the settings restart and resume, and only then does the top
        // screen stop. In this order both screens are never stopped at once; the assertNull checks
        // after each return rely on that.
        control.pause();
        settings.restart().resume();
        control.stop().destroy();
    }

    /** The lock screen the app started; unlocked with the pattern. */
    private GestureLockLoginActivity_ unlock(String pattern) {
        // The lock screen's start is recorded on the application, not on either activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureLockLoginActivity_.class.getName(), next.getComponent().getClassName());
        GestureLockLoginActivity_ lock = launch(GestureLockLoginActivity_.class, next);
        draw(lock, pattern);
        return lock;
    }

    /**
     * Gesture lock: set on its screen and back to settings without a lock; shown when the app comes
     * back on either screen, opened by the pattern, switched off.
     */
    @Test
    public void gestureLockIsSetLocksTheAppComingBackAndIsSwitchedOff() {
        ActivityController<AppSettingActivity_> settings = Robolectric.buildActivity(AppSettingActivity_.class).setup();
        ActivityController<GestureLockControlActivity_> controlScreen = openGestureLock(settings);
        GestureLockControlActivity_ control = controlScreen.get();
        ((CompoundButton) control.findViewById(R.id.gesture_lock_switch)).performClick();
        // Three points are refused as too short. A four-point pattern followed by a different one
        // is refused as a mismatch, and two matching drawings set the lock.
        draw(control, "123");
        assertEquals(control.getString(R.string.gesture_lock_too_short), ShadowToast.getTextOfLatestToast());
        draw(control, "1235");
        draw(control, "1236");
        assertEquals(control.getString(R.string.gesture_lock_differs), ShadowToast.getTextOfLatestToast());
        draw(control, "1235");
        draw(control, "1235");
        back(controlScreen, settings);
        // Coming back to settings from the lock's own screen starts no lock screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the app goes to the background and comes back on the gesture lock screen
        controlScreen = openGestureLock(settings);
        assertTrue(((CompoundButton) controlScreen.get().findViewById(R.id.gesture_lock_switch)).isChecked());
        // Stopping and restarting the shown screen acts as the app going to the background and
        // coming back; the app then starts the lock screen.
        controlScreen.pause().stop().restart().resume();
        assertTrue(unlock("1235").isFinishing());
        back(controlScreen, settings);
        assertNull(shadowOf(app).getNextStartedActivity());

        // and on the settings screen
        settings.pause().stop().restart();
        GestureLockLoginActivity_ lock = unlock("1236");
        assertEquals(lock.getString(R.string.gesture_lock_wrong), ShadowToast.getTextOfLatestToast());
        // Back cannot close the lock screen; only the right pattern finishes it.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        draw(lock, "1235");
        assertTrue(lock.isFinishing());

        controlScreen = openGestureLock(settings);
        ((CompoundButton) controlScreen.get().findViewById(R.id.gesture_lock_switch)).performClick();
        back(controlScreen, settings);
        settings.pause().stop().restart();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void feedbackMessageShowsInConversation() {
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        EditText input = null;
        // The input is found as an EditText among the touchable views, the last one found winning.
        // If there is none, input stays null and setText throws.
        for (View v : feedback.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) {
                input = (EditText) v;
            }
        }
        input.setText("The map is great");
        feedback.findViewById(R.id.umeng_fb_send).performClick();
        ListView list = feedback.findViewById(R.id.umeng_fb_reply_list);
        // Measuring and laying out at 720x1280 makes the ListView create its row views; without
        // this it has no children to scan.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.contains(feedback.getString(R.string.feedback_init_msg)));
        assertTrue(texts.toString(), texts.contains("The map is great"));

        FeedbackActivity again = launch(FeedbackActivity.class, null);
        // pull header, greeting and the message
        assertEquals(3, ((ListView) again.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getCount());
    }

    /**
     * Depth-first walk: every TextView, subclasses included, adds its text, and each ViewGroup's
     * children are visited in order.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
