/*
 * Drives the add-watch flow from the main screen's add button into the scanner and then the
 * details form. A code is given either by typing it into the scanner's dialog or by feeding a
 * synthetic NV21 camera frame holding a QR code or a Code 128 barcode. openScanner must run first
 * in each test, because it sets the main field that fillInAndAdd later waits on. Successful adds
 * are checked both in the server state and in the main screen's reloaded watch list. Refusals are
 * checked by toasts and by the absence of a started screen or a stored link.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selravan.kids.R;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.component.InitContextIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.zxing.camera.CameraManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.google.zxing.oned.Code128Writer;

/**
 * Adding a watch from the main screen's add button: its code scanned or typed, then its details.
 * The stand-in knows an unbound watch 20003 with the code WA7C3D9E1F2B4A60.
 */
public class AddWatchCidActivityTest extends MainScreenTestBase {
    /**
     * Sixteen characters; the refused typed variants below are one character short, contain a
     * space, or contain a hyphen.
     */
    private static final String CODE = "WA7C3D9E1F2B4A60";

    /**
     * Set by openScanner and read by fillInAndAdd to wait for the reloaded watch list.
     */
    private RMainActivity_ main;

    private AddWatchCidActivity_ openScanner() {
        loginSeeded();
        main = open(RMainActivity_.class, new Intent(app, RMainActivity_.class));
        main.findViewById(R.id.add_watch_btn).performClick();
        AddWatchCidActivity_ a = follow(main, AddWatchCidActivity_.class);
        // The preview's holder is handed to surfaceCreated directly, before the scan helpers read
        // the camera from the activity's CameraManager.
        a.surfaceCreated(((SurfaceView) a.findViewById(R.id.capture_preview)).getHolder());
        return a;
    }

    /**
     * The latest dialog is the one the add-by-code button just opened; its OK button submits the
     * typed code.
     */
    private static void typeCode(AddWatchCidActivity a, String code) {
        a.findViewById(R.id.add_by_cid_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.add_device_cid_et)).setText(code);
        d.findViewById(R.id.dialog_ok_btn).performClick();
    }

    /** The camera shows a 640x480 NV21 frame with the text as a QR code in its middle; it is decoded on another thread. */
    private static void scan(AddWatchCidActivity a, String text) throws Exception {
        int w = 640;
        int h = 480;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is w*h luma bytes followed by w*h/2 chroma bytes: 640*480*3/2 = 460800. Filling
        // with 128 leaves the chroma neutral, and the loop below writes only the luma plane.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Centres the 300x300 code: x is offset by (640-300)/2 = 170 and y by (480-300)/2
                // = 90, so pixel (170,90) shows module (0,0).
                int cx = x - (w - 300) / 2;
                int cy = y - (h - 300) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                // 16 and 235 are the video-range luma levels for black and white.
                frame[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        // The private camera field is read reflectively so that Robolectric's shadow can invoke
        // its registered preview callback with the frame.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(a.getCameraManager());
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private FillWatchInfoActivity_ form(AddWatchCidActivity a) {
        return follow(a, FillWatchInfoActivity_.class);
    }

    private static void type(FillWatchInfoActivity f, int id, String text) {
        ((EditText) f.findViewById(id)).setText(text);
    }

    private static List<String> names(RMainActivity m) {
        List<String> out = new ArrayList<>();
        for (TerminalIcon icon : m.imageList) {
            out.add(icon.terminalName);
        }
        return out;
    }

    /** Fills in the details, sends them, and lets the main screen reload its watches. */
    private void fillInAndAdd(FillWatchInfoActivity_ f) {
        // The form carries the code the scanner accepted.
        assertEquals(CODE, f.imei);
        type(f, R.id.fill_name_et, "Max");
        type(f, R.id.fill_relation_et, "Mother");
        type(f, R.id.fill_number_et, "13900000003");
        // Male is picked through the gender dialog; it is stored as 1 on the server, as checked
        // below.
        f.findViewById(R.id.fill_gender_rl).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.gender_male_rb).performClick();
        gender.findViewById(R.id.dialog_ok_btn).performClick();
        type(f, R.id.fill_height_et, "120");
        type(f, R.id.fill_weight_et, "25");
        f.findViewById(R.id.fill_submit_btn).performClick();
        waitFor(f::isFinishing);
        assertEquals(f.getString(R.string.add_watch_success), ShadowToast.getTextOfLatestToast());

        // The link is between the seeded user 10001 and the new watch 20003. The area code 86 was
        // never typed here; it matches the country the seeded login used.
        JsonObject link = server.state().userTerminal("10001", "20003");
        assertEquals(1, link.get("isowner").getAsInt());
        JsonObject info = link.getAsJsonObject("info");
        assertEquals("Max", info.get("name").getAsString());
        assertEquals("Mother", info.get("relation").getAsString());
        assertEquals("13900000003", info.get("mobile").getAsString());
        assertEquals("86", info.get("areacode").getAsString());
        assertEquals(1, info.get("gender").getAsInt());
        assertEquals(120, info.get("height").getAsInt());
        assertEquals(25, info.get("weight").getAsInt());

        // the reload the main screens start (screens left over from other tests included)
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            if (InitContextIntentService.class.getName().equals(s.getComponent().getClassName())) {
                Robolectric.buildIntentService(InitContextIntentService.class, s).create().handleIntent();
            }
        }
        // Three is the seeded account's two watches plus the one just added.
        waitFor(() -> main.mTerminals.size() == 3);
        assertTrue(names(main).contains("Max"));
    }

    @Test
    public void typedCodeAndDetailsAddTheWatch() {
        AddWatchCidActivity_ a = openScanner();
        typeCode(a, CODE);
        fillInAndAdd(form(a));
    }

    @Test
    public void scannedCodeAndDetailsAddTheWatch() throws Exception {
        AddWatchCidActivity_ a = openScanner();
        scan(a, CODE);
        // Decoding happens off the main thread, so this polls until a screen has been started.
        // peek leaves the intent queued for form to follow.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        fillInAndAdd(form(a));
    }

    @Test
    public void codesOfTheWrongFormAreRefused() throws Exception {
        AddWatchCidActivity_ a = openScanner();
        // The QR payload here is readable but not in the accepted code form, so a format toast is
        // shown and no screen is started.
        scan(a, "WATCH-42");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.cid_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        for (String code : new String[]{"WA7C3D9E1F2B4A6", "WA7C3D9E 1F2B4A6", "WA7C3D9E1F2B-A60"}) {
            int toasts = ShadowToast.shownToastCount();
            typeCode(a, code);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(a.getString(R.string.cid_format_error), ShadowToast.getTextOfLatestToast());
            // The code dialog stays open after a refusal, so the entry can be corrected.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void aCodeTheServerRefusesShowsItsMessage() {
        AddWatchCidActivity_ a = openScanner();
        // The link count taken before the attempt must be unchanged afterwards.
        int links = server.state().list("userterminals").size();
        // This code passes the local format check, since the form opens, but the server rejects
        // it. Its message "unknown watch" is shown as the toast and the form stays open.
        typeCode(a, "ZZ00ZZ00ZZ00ZZ00");
        FillWatchInfoActivity_ f = form(a);
        type(f, R.id.fill_name_et, "Max");
        f.findViewById(R.id.fill_submit_btn).performClick();
        // The progress indicator closing marks that the server's reply has been handled.
        waitFor(() -> !f.isProgressShow());
        assertEquals("unknown watch", ShadowToast.getTextOfLatestToast());
        assertTrue(!f.isFinishing());
        assertEquals(links, server.state().list("userterminals").size());
    }

    @Test
    public void detailsOutOfRangeAreNotSent() {
        AddWatchCidActivity_ a = openScanner();
        typeCode(a, CODE);
        FillWatchInfoActivity_ f = form(a);
        type(f, R.id.fill_name_et, "Max");
        // 201 is refused while 200 then passes to the weight check, so 200 is the highest accepted
        // height. A weight of 4 is refused.
        type(f, R.id.fill_height_et, "201");
        f.findViewById(R.id.fill_submit_btn).performClick();
        assertEquals(f.getString(R.string.height_out_of_range), ShadowToast.getTextOfLatestToast());
        type(f, R.id.fill_height_et, "200");
        type(f, R.id.fill_weight_et, "4");
        f.findViewById(R.id.fill_submit_btn).performClick();
        assertEquals(f.getString(R.string.weight_out_of_range), ShadowToast.getTextOfLatestToast());
        // The range checks run before any request is made: no progress is shown and no link is
        // stored.
        assertTrue(!f.isProgressShow());
        assertNull(server.state().userTerminal("10001", "20003"));
    }

    @Test
    public void scannedBarcodeAcrossTheFrameAddsTheWatch() throws Exception {
        AddWatchCidActivity_ a = openScanner();
        int w = 640, h = 480;
        // With a 0x0 size requested, the writer returns its minimum rendering; only row 0 of it is
        // read below.
        BitMatrix code = new Code128Writer().encode(CODE, BarcodeFormat.CODE_128, 0, 0);
        // The barcode is turned on its side, with its modules stacked down the frame and each bar
        // a horizontal band spanning x 170 to 469. For example, a 100-module-wide matrix gives
        // scale (480-20)/100 = 4, a height of 400 and top (480-400)/2 = 40.
        int scale = Math.max(1, (h - 20) / code.getWidth());
        int top = (h - code.getWidth() * scale) / 2;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int m = (y - top) / scale;
                // The y >= top test is needed because integer division truncates toward zero. A
                // row just above the code, with y-top = -1, would otherwise map to module 0.
                boolean dark = y >= top && m < code.getWidth() && x >= 170 && x < 470 && code.get(m, 0);
                frame[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(a.getCameraManager())).invokePreviewCallback(frame);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        fillInAndAdd(form(a));
    }
}
