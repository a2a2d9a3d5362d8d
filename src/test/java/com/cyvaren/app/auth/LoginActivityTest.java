/*
 * Robolectric tests of sign-in and logout against a StubServer: each role reaches its own home, an
 * empty field is refused before any request, the server's refusal text is toasted, and logout
 * calls the server, clears the stored user and returns to sign-in.
 */
package com.cyvaren.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.ParentHomeActivity;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.cyvaren.app.teacher.BaseTeacherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void parentSignsInToTheParentHome() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        assertTrue(home instanceof ParentHomeActivity);
        assertTrue(new SharedPreferenceManager(home).getAccessToken().length() > 0);
    }

    @Test
    public void thePasswordIsSentInTheBodyNotTheAddress() throws Exception {
        // The login route already registered is fetched and wrapped below, so the normal login
        // answer still comes while the raw query is captured.
        StubServer.Route login = server.route("POST", "login");
        // A one-element array holds the query, since a lambda can only capture effectively final
        // locals.
        String[] query = new String[1];
        server.route("POST", "login", call -> {
            // String.valueOf turns a missing query into the text null, so the contains check below
            // still runs.
            query[0] = String.valueOf(call.exchange.getRequestURI().getRawQuery());
            return login.handle(call);
        });
        assertTrue(AppRun.signIn(server, "ada.parent") instanceof ParentHomeActivity);
        assertFalse(query[0].contains("password"));
    }

    @Test
    public void teacherSignsInToTheTeacherHome() throws Exception {
        assertTrue(AppRun.signIn(server, "tunde.teacher") instanceof BaseTeacherActivity);
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        // The second field is left empty; an empty server.requests proves the check runs before
        // any network call.
        LoginActivity login = AppRun.fillSignIn(server, "ada.parent", "");
        login.findViewById(R.id.login).performClick();
        AppRun.settle();
        assertEquals(login.getString(R.string.enter_credentials), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = AppRun.fillSignIn(server, "ada.parent", "nope");
        login.findViewById(R.id.login).performClick();
        // The toast comes only after the server's answer, so the test waits for it.
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // No started activity means the refused sign-in stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerForgetsTheUserAndReturnsToSignIn() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        AppRun.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(server.requests.contains("DELETE logout"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A null user info shows the stored user was removed.
        assertNull(new SharedPreferenceManager(RuntimeEnvironment.getApplication()).getUserInfo());
    }
}
