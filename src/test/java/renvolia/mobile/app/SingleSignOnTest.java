/*
 * Runs the app's OAuth sign-in through AppAuth against endpoints served by the test server. setUp
 * points the global config at those endpoints and installs a browser package so AppAuth finds a
 * browser to use; each test then catches the AuthorizationManagementActivity intent AppAuth
 * starts, plays the browser's part by fetching a code from the test server directly, and feeds the
 * redirect back through redirect(). One test follows a successful sign-in and the later clearing
 * of credentials, the other a refused authorization.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.EndSessionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;

/** Single sign-on: the AppAuth request, the identity step, the callback, CU_GET_SINGLESIGNON_APS_2; clearing the credentials. */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest extends ServerTest
{
	@Before
	public void setUp() throws Exception
	{
		String base = server.baseUrl();
		// Each pair is key then value; the loop binds them swapped to fit the UPDATE, value first
		// and id second, for example cValue to the authorize URL where cGlobalConfigID is 2347.
		String[][] settings = { { "UseOAuthLogin", "1" }, { "2347", base + "/sso/authorize" },
				{ "2348", base + "/sso/token" }, { "2349", base + "/sso/profile" }, { "2876", base + "/sso/logout" } };
		// UPDATE only changes existing rows, so a key missing from GlobalConfig would silently
		// stay unset.
		try (PreparedStatement sql = server.db().prepareStatement("UPDATE EV100.GlobalConfig SET cValue = ? WHERE cGlobalConfigID = ?"))
		{
			for (String[] setting : settings)
			{
				sql.setString(1, setting[1]);
				sql.setString(2, setting[0]);
				sql.execute();
			}
		}
		installBrowser();
	}

	/** The browser AppAuth looks for; it is never run (the test plays the identity step itself). */
	private static void installBrowser()
	{
		// Installs the package and its VIEW activity so AppAuth's browser lookup finds a match.
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.versionName = "1.0";
		// AppAuth describes a browser by its package's signatures, so the package needs at least
		// one.
		browser.signatures = new Signature[] { new Signature("0102") };
		shadowOf(app.getPackageManager()).installPackage(browser);
		ComponentName activity = new ComponentName("org.example.browser", "org.example.browser.Main");
		// VIEW with BROWSABLE and DEFAULT over http and https is what a browser query resolves
		// against.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	private static boolean isManagement(Intent i)
	{
		// Implicit intents such as the VIEW redirect have no component, hence the null check
		// before comparing class names.
		return i.getComponent() != null && i.getComponent().getClassName().equals(AuthorizationManagementActivity.class.getName());
	}

	private String code(AuthorizationRequest request) throws Exception
	{
		// Sends the user's email with @ encoded as %40, the client id, the encoded redirect URI
		// and the PKCE challenge, so the server can bind the code to the verifier AppAuth sends at
		// the token exchange; the body read back is the code itself.
		String url = server.baseUrl() + "/sso/code?email=ada%40example.org&client_id=" + request.clientId
				+ "&redirect_uri=" + URLEncoder.encode(request.redirectUri.toString(), "UTF-8")
				+ "&code_challenge=" + request.codeVerifierChallenge;
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The identity server redirects to back; AppAuth hands the response to the app's callback
	 * activity, found by its intent filter.
	 */
	private static OAuthInterMediateActivity redirect(Intent start, Uri back)
	{
		ActivityController<AuthorizationManagementActivity> mgmt = Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
		// Handing the redirect to the management activity through newIntent and then pausing and
		// resuming it makes it process the response and start the app's callback intent.
		mgmt.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(mgmt.get(), back));
		mgmt.pause().resume();
		Intent response = Screens.nextStarted(i -> ConstantString.OAUTH_CALLBACK_ACTION.equals(i.getAction()), 10000);
		assertNotNull(response);
		// The callback intent carries only an action, so it is resolved through the package
		// manager's intent filters and given an explicit class before Robolectric can build it; no
		// match would throw here.
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(response, 0).activityInfo;
		response.setClassName(target.packageName, target.name);
		return Robolectric.buildActivity(OAuthInterMediateActivity.class, response).setup().get();
	}

	@Test
	public void signsInThroughTheIdentityServerAndClearsTheCredentials() throws Exception
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "Sign In"));
		ADDScreenActivity signIn = Screens.next(20000);

		// sign in: the authorization request as AppAuth sends it to the browser
		assertTrue(Screens.tap(signIn, "Log In using AAN credentials"));
		Intent start = Screens.nextStarted(SingleSignOnTest::isManagement, 10000);
		assertNotNull(start);
		// The authRequest extra holds the request as JSON; the asserts check the endpoint, the
		// client id, prompt=login and the requested scopes.
		AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(start.getStringExtra("authRequest"));
		assertEquals(server.baseUrl() + "/sso/authorize", request.configuration.authorizationEndpoint.toString());
		assertEquals("event-app", request.clientId);
		assertEquals("login", request.prompt);
		assertEquals("openid profile email conference", request.scope);

		// the browser's part: the user signs in, the identity server redirects with a code
		OAuthInterMediateActivity callback = redirect(start, request.redirectUri.buildUpon()
				.appendQueryParameter("code", code(request)).appendQueryParameter("state", request.state).build());
		// The redirect returns request.state because AppAuth refuses a response whose state does
		// not match; the callback activity finishes once it has passed the result on.
		assertTrue(callback.isFinishing());
		// Token exchange and profile lookup complete asynchronously, so the signed-in user id is
		// polled for.
		assertTrue(TestHost.waitFor(() -> Application.getUserId(100) == 501, 10000));
		// Exactly one server session row must exist for the signed-in attendee.
		try (ResultSet rs = server.db().createStatement().executeQuery("SELECT COUNT(*) FROM Session WHERE AttendeeId = 501"))
		{
			rs.next();
			assertEquals(1, rs.getInt(1));
		}

		// clear (the sign-in screen is still below): the end-session request to the logout
		// endpoint, then the redirect URI after 5 s. It comes second: both requests share one
		// PendingIntent (request code 0), and Robolectric merges rather than replaces the extras of
		// FLAG_UPDATE_CURRENT, so a LOGOUT extra set first would stay on the sign-in's response.
		assertTrue(Screens.tap(signIn, "Clear AAN credentials"));
		Intent endSession = Screens.nextStarted(SingleSignOnTest::isManagement, 10000);
		assertNotNull(endSession);
		assertEquals(server.baseUrl() + "/sso/logout", EndSessionRequest.jsonDeserialize(endSession.getStringExtra("authRequest"))
				.configuration.endSessionEndpoint.toString());
		// The redirect is posted 5 s after the end-session request, so the main looper is advanced
		// 6 s before looking for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Reads the next ACTION_VIEW intent, which must target the app's own redirect URI.
		Intent redirect = Screens.nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()), 1000);
		assertEquals("com.aan.aanconf://auth", String.valueOf(redirect.getData()));
	}

	@Test
	public void refusedSignInReturnsToTheSignInScreen() throws Exception
	{
		Screens.launch();
		ADDScreenActivity signIn = Journeys.open(Screens.next(30000), "Sign In");
		assertTrue(Screens.tap(signIn, "Log In using AAN credentials"));
		Intent start = Screens.nextStarted(SingleSignOnTest::isManagement, 10000);
		AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(start.getStringExtra("authRequest"));

		// the identity server refuses: its redirect carries an error instead of a code
		OAuthInterMediateActivity callback = redirect(start, request.redirectUri.buildUpon()
				.appendQueryParameter("error", "access_denied").appendQueryParameter("state", request.state).build());
		assertTrue(callback.isFinishing());
		// An error in the redirect ends in this toast and no sign-in.
		assertEquals("Login authorization failed", ShadowToast.getTextOfLatestToast());
		// The sign-in screen's progress dialog must be dismissed so the user can try again.
		assertTrue(TestHost.waitFor(() -> !signIn._progressdialog.isShowing(), 5000));
	}
}
