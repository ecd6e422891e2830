/*
 * Robolectric tests of Google and Facebook sign-in on LoginActivity against StandInServer. In each
 * test, LoginActivity is built from the intent that LoginActivity.start recorded on a plain
 * activity. The provider's sign-in activity is then answered through receiveResult with a result
 * shaped as that SDK builds it. MeTest.await then waits for UserProxy to report a login. setUp
 * clears the UserProxy singleton and starts the Facebook SDK once.
 */
package com.minovex.color.ui.welcome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.model.user.User;
import com.minovex.color.model.user.UserProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import server.PeaceServer;

import static com.minovex.color.ui.me.MeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google and Facebook sign-in on the login screen (LoginActivity.start from the Me header outside the china market). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Shared by both tests; it is also read for the sessions and stats it has received.
     */
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Before
    public void setUp() {
        Device.onWifi();
        // each test is a new install: no user kept from the last one
        ReflectionHelpers.setStaticField(UserProxy.class, "inst", null);
        // App starts the Facebook SDK in the google market only; the screen's Facebook button needs it
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }
    }

    @Test
    public void googleSignInStoresTheServersUserAndSyncsTheNewUser() throws Exception {
        Activity me = Robolectric.setupActivity(Activity.class);
        // start only records a start-for-result on me; the login screen is built from that intent.
        LoginActivity.start(me);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
        // a tap lands on the button inside Google's SignInButton
        ((ViewGroup) login.findViewById(R.id.googleBtn)).getChildAt(0).performClick();
        // The tap starts Google's SignInHubActivity for a result, which the test answers below.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), chooser.intent.getComponent().getClassName());

        // Google's account chooser answers with the account and its ID token (a JWT naming the account);
        // zaa is the library's reader of its own JSON form of an account
        String claims = new JSONObject().put("sub", "g-ana").put("email", "ana@mail.example").put("name", "Ana").toString();
        // The token has three dot-separated parts: a fixed header, the URL-safe Base64 of the
        // claims without padding or wrapping, and an empty signature.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-ana").put("tokenId", idToken)
                .put("email", "ana@mail.example").put("displayName", "Ana").put("obfuscatedIdentifier", "g-ana")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray()).toString());
        // Delivers the account under "googleSignInAccount" as the chooser's OK result.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        await(() -> UserProxy.getInstance().isLogin());
        User user = UserProxy.getInstance().getUser();
        assertEquals("Ana", user.getName());
        // The stored user's id and userId must be the same value.
        assertEquals(user.getUserId(), user.getId());
        // The signed-in user is written to user.txt in the files directory.
        assertTrue(new File(app.getFilesDir(), "user.txt").isFile());
        assertTrue(login.isFinishing());
        // a new user: the sync sends the stats as the stored user
        await(() -> !server.status(user.getUserId()).isEmpty());
    }

    @Test
    public void facebookSignInStoresTheServersUser() throws Exception {
        Activity me = Robolectric.setupActivity(Activity.class);
        LoginActivity.start(me);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
        // The Facebook button starts FacebookActivity for a result.
        login.findViewById(R.id.facebookBtn).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());

        // FacebookActivity answers with the SDK's own result: the request it was handed and an access token
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token carries the app id from FacebookSdk and the user id fb-ben; the remaining
        // arguments are null.
        AccessToken token = new AccessToken("fb-token-ben", FacebookSdk.getApplicationId(), "fb-ben",
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        // The nested Result class and its createTokenResult are reached by reflection through
        // their names.
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Parcelable answer = ReflectionHelpers.callStaticMethod(result, "createTokenResult",
                new ClassParameter(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", answer));

        await(() -> UserProxy.getInstance().isLogin());
        String userId = UserProxy.getInstance().getUserId();
        // The server must hold a session for the id the app signed in with.
        assertTrue(server.hasSession(userId));
        assertTrue(new File(app.getFilesDir(), "user.txt").isFile());
        assertTrue(login.isFinishing());
    }
}
