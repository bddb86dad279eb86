/*
 * Covers the avatar change end to end and the upload body byte by byte. The first test plays
 * camera and crop itself: it writes JPEGs where the intents point and answers them. It checks that
 * the server serves and records the cropped bytes, and that a crop with no output shows no new
 * dialog. The second builds CommitPersonalImageRequest directly and reads back its body.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zalvomex.leji.personal.CommitPersonalImageRequest;
import com.zalvomex.leji.personal.PersonalAavatarDialog;
import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.utils.ConstantUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import volley.AuthFailureError;

public class AvatarUploadTest extends AppTestCase {

    /** Android scans a file:// camera output with the media provider (app target < 30); Robolectric has none. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call by wrapping the given path in a file Uri under EXTRA_STREAM; every
         * other operation returns null, zero or true.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A blank square JPEG of the given side at quality 90. The camera gets a 64-pixel one and the
     * crop a 32-pixel one, so the uploaded file can be told from the shot.
     */
    private static byte[] jpeg(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndSaved() throws Exception {
        // Must be registered before the camera result arrives, because handling that result goes
        // through the media provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String token = registerAndLogIn(newPhone(), "secret1");
        // Kept so the wait below can tell when the upload has replaced it.
        String oldHead = ConstantUtils.getPersonalInfo().headImage;
        HomeActivity home = openPersonalTab().get();
        PersonalSettingActivity settings = openSettings(home);
        ShadowActivity shadow = shadowOf(settings);

        settings.findViewById(R.id.personallist_avatarimage_layout).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof PersonalAavatarDialog);
        chooser.findViewById(R.id.avatar_dialog_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1012, camera.requestCode);
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(PersonalAavatarDialog.saveDir, "personalPic.jpg").getPath(), shot.getPath());
        // Nothing takes a picture, so the test writes one at the path the camera was given.
        Files.write(Paths.get(shot.getPath()), jpeg(64));
        // A camera given EXTRA_OUTPUT answers without data, hence null.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is started on the shot itself, with its own code 1013 and the output
        // personalimage.jpg.
        assertEquals(1013, crop.requestCode);
        assertEquals(shot, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(PersonalAavatarDialog.saveDir, "personalimage.jpg").getPath(), cropped.getPath());
        byte[] picture = jpeg(32);
        Files.write(Paths.get(cropped.getPath()), picture);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The upload and the profile save finish asynchronously; the stored headImage changing
        // marks the end.
        waitUntil(() -> !oldHead.equals(ConstantUtils.getPersonalInfo().headImage));
        String headImage = ConstantUtils.getPersonalInfo().headImage;
        // The server serves exactly the cropped bytes, not the 64-pixel shot.
        assertArrayEquals(picture, download(headImage));
        assertEquals(headImage, post("api/user/info", "token", token).getAsJsonObject("data").get("headImage").getAsString());
        // Lets whatever the screen scheduled for the next second run before the second pass.
        advance(1000);

        settings.findViewById(R.id.personallist_avatarimage_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_dialog_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals("image/*", gallery.intent.getType());
        assertEquals(1011, gallery.requestCode);
        // the crop app answers OK without writing its output: nothing to upload, no progress left up
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The gallery answers with the earlier shot's Uri, and the next started activity is the
        // crop for it.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(shot));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void multipartBodyIsTokenThenExactFileBytesThenEnd() throws Exception {
        // Multiplying by 7 walks through many byte values and wraps past 255, so 37 gives 259,
        // stored as 3.
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("avatar", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        CommitPersonalImageRequest<Object> request = new CommitPersonalImageRequest<>("http://127.0.0.1/",
                file.getPath(), Object.class, r -> { }, e -> { }, "tok123");
        String type = request.getBodyContentType();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // The separators in the body are "--" followed by the boundary named in the content type.
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        byte[] body = request.getBody();
        // ISO-8859-1 maps each byte to exactly one char, so the string indexes below are byte
        // offsets into body.
        String text = new String(body, StandardCharsets.ISO_8859_1);

        assertTrue(text.startsWith(boundary + "\r\n"));
        // The token part must be followed straight by the next boundary and must come before
        // headImage.
        int token = text.indexOf("name=\"token\"\r\n\r\ntok123\r\n" + boundary + "\r\n");
        int image = text.indexOf("name=\"headImage\"");
        assertTrue(token > 0 && image > token);
        // The file bytes begin after the blank line that ends the headImage part's headers.
        int start = text.indexOf("\r\n\r\n", image) + 4;
        assertArrayEquals(data, Arrays.copyOfRange(body, start, start + data.length));
        // After the file, only a line break and the closing boundary with its "--" may follow,
        // apart from trailing whitespace.
        assertEquals("\r\n" + boundary + "--", text.substring(start + data.length).replaceAll("\\s+$", ""));

        // a file gone before sending fails the request rather than sending it without a body
        assertTrue(file.delete());
        // getBody reads the file when it is called, so the deletion shows up as this error.
        assertThrows(AuthFailureError.class, request::getBody);
    }
}
