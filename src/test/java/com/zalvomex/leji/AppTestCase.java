/*
 * Shared helpers for app tests: some drive screens through Robolectric, and others talk HTTP to
 * the backend directly to make accounts and to check what the server holds. Tests usually call
 * registerAndLogIn, open screens with openPersonalTab and openSettings, and let answers and
 * delayed tasks run with waitUntil and advance. startForApp runs before each subclass's tests.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.signup.PersonalInfoItem;
import com.zalvomex.leji.utils.ConstantUtils;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts before the app
 * first reads its host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final Random RANDOM = new Random();

    @BeforeClass
    public static void startBackend() {
        BackendServer.startForApp();
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition fails, so a condition that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the tasks queued on the main looper, which is where Volley delivers
            // network answers to the app's listeners; the condition is checked after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the app's home screen and shows its Personal tab. */
    protected static ActivityController<HomeActivity> openPersonalTab() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.home_tab_personal_layout).performClick();
        // The tab switch counts as done once the fragment tagged "mPersonalFragment" is no longer
        // hidden.
        waitUntil(() -> !home.getSupportFragmentManager().findFragmentByTag("mPersonalFragment").isHidden());
        return controller;
    }

    /** Taps the Personal tab's head picture and opens the settings screen it starts. */
    protected static PersonalSettingActivity openSettings(HomeActivity home) {
        home.findViewById(R.id.personal_img).performClick();
        // Takes the intent the click started; Robolectric records it rather than launching
        // anything, so the test builds the activity from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalSettingActivity.class, intent).setup().get();
    }

    /** The device list of the pull-to-refresh list under root. */
    protected static ListView list(View root) {
        // getRefreshableView is the inner ListView that holds the rows.
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    protected static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The device name a list row shows. */
    protected static String name(View row) {
        return ((TextView) row.findViewById(R.id.mydevice_deviceName)).getText().toString();
    }

    protected static String name(ListView list, int position) {
        // Builds the row fresh from the adapter, with no old view to reuse.
        return name(list.getAdapter().getView(position, null, list));
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(long millis) {
        // For example, advance(1000) runs anything posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static String newPhone() {
        // Eleven digits: "138" and then the random number padded to eight digits, so 42 gives
        // "13800000042".
        return "138" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    protected static String backendUrl(String path) {
        // The leji.host system property and path are joined with nothing in between.
        return System.getProperty("leji.host") + path;
    }

    protected static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl(path)).openConnection();
        return read(connection);
    }

    /** Posts a form straight to the backend, as key, value, key, value ... */
    protected static JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form must hold an even number of items. Keys go in raw and values are URL-encoded as
        // UTF-8, so ("a", "1", "b", "c d") gives a=1&b=c+d.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl(path)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(read(connection)).getAsJsonObject();
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // getInputStream throws on an HTTP error status, so a failing call fails the test instead
        // of returning a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a character split between two reads still
            // decodes as UTF-8.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The check code the backend sent to this phone. */
    protected static String codeFor(String phone) throws Exception {
        return get("stub/code?phoneNo=" + phone).trim();
    }

    /** Makes an account on the backend, as sign-up would. */
    protected static void register(String phone, String password) throws Exception {
        // preLogin comes first. The check code is read only afterwards, while the second post's
        // arguments are built, and loginByPhone with that code and the password completes the
        // account.
        post("api/auth/preLogin", "deviceId", "test", "phoneNo", phone, "token", "");
        post("api/auth/loginByPhone", "deviceId", "test", "phoneNo", phone, "checkCode", codeFor(phone),
                "password", password, "token", "");
    }

    /** Makes an account and saves its login and profile in the app, as LoginActivity does. */
    protected static String registerAndLogIn(String phone, String password) throws Exception {
        register(phone, password);
        // The same fields LoginActivity sends, with an empty token and a fixed device id.
        JsonObject login = post("api/auth/loginByPhonePass", "deviceId", "test", "phoneNo", phone, "password", password,
                "token", "").getAsJsonObject("data");
        String token = login.get("token").getAsString();
        ConstantUtils.setToken(token);
        ConstantUtils.setRefreshToken(login.get("refreshToken").getAsString());
        // The profile is fetched with the new token and saved the way LoginActivity saves it, so
        // screens read it from storage.
        JsonObject info = post("api/user/info", "token", token).getAsJsonObject("data");
        ConstantUtils.savePersonalInfo(new Gson().fromJson(info, PersonalInfoItem.class));
        return token;
    }
}
