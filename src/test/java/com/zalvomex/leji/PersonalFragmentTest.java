/*
 * Checks the home screen's Personal tab against the backend. Logged out, it shows the login button
 * and hides the logged-in layout. Logged in, it shows the nickname, phone and avatar of a profile
 * saved through ConstantUtils. The second test sets the nickname on the backend, reads the profile
 * back and saves it locally before the tab opens. It then decodes the profile's headImage itself
 * and compares its pixels with the bitmap the avatar ImageView ends up holding.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvomex.leji.signup.PersonalInfoItem;
import com.zalvomex.leji.utils.ConstantUtils;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

public class PersonalFragmentTest extends AppTestCase {

    @Test
    public void loggedOutShowsLoginButton() throws Exception {
        // No profile is saved beforehand, so the tab opens in its logged-out state.
        HomeActivity activity = openPersonalTab().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.personal_login_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.perosnal_logined_layout).getVisibility());
    }

    @Test
    public void loggedInShowsAvatarNicknameAndPhoneOfSavedProfile() throws Exception {
        String phone = newPhone();
        String token = registerAndLogIn(phone, "secret1");
        // A result of 0 is the backend's success answer, so the nickname is stored before the
        // profile is read back.
        assertEquals(0, post("api/user/editNickName", "token", token, "nickName", "小乐").get("result").getAsInt());
        JsonObject info = post("api/user/info", "token", token).getAsJsonObject("data");
        // The profile is saved before openPersonalTab so that the tab can find it when the tab is
        // built.
        ConstantUtils.savePersonalInfo(new Gson().fromJson(info, PersonalInfoItem.class));

        HomeActivity activity = openPersonalTab().get();
        assertEquals(View.GONE, activity.findViewById(R.id.personal_login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.perosnal_logined_layout).getVisibility());
        TextView name = (TextView) activity.findViewById(R.id.personal_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("小乐", name.getText().toString());
        assertEquals(phone, ((TextView) activity.findViewById(R.id.personal_tel)).getText().toString());

        // the avatar is the picture the backend serves at the profile's headImage
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmap.sameAs also compares the bitmap config, so a default ARGB_8888 decode would
        // differ from the loader's bitmap even with the same picture.
        options.inPreferredConfig = Bitmap.Config.RGB_565; // as the image loader decodes
        Bitmap head;
        try (InputStream in = new URL(info.get("headImage").getAsString()).openStream()) {
            head = BitmapFactory.decodeStream(in, null, options);
        }
        ImageView avatar = (ImageView) activity.findViewById(R.id.personal_img);
        // Each check moves the clock 100 ms so the loader's delayed handoff can run. The wait ends
        // only once the drawable is a BitmapDrawable whose pixels equal the decoded head.
        waitUntil(() -> {
            advance(100); // the image loader hands its pictures over after a short delay
            return avatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(head);
        });
    }
}
