/*
 * Drives the login form under Robolectric. fill types a fixed name and phone plus a chosen e-mail
 * and password, then presses login. Each test then checks the server request, the stored profile,
 * the result code or the message shown. setUp resets Backend and builds a fresh LoginActivity for
 * each test, kept in the activity field that field and fill use.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.Screens;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * The first name carries a non-ASCII letter so its path into the request and the profile is
     * checked; only e-mail and password vary between calls.
     */
    private void fill(String email, String password) {
        field(R.id.login_first_name).setText("Nehā");
        field(R.id.login_last_name).setText("Joshi");
        field(R.id.login_contact_no).setText("9876500009");
        field(R.id.login_email).setText(email);
        field(R.id.login_password).setText(password);
        activity.findViewById(R.id.login_but).performClick();
    }

    @Test
    public void loginStoresTheProfileAndReturnsTwo() throws Exception {
        DatabaseHandler db = new DatabaseHandler(activity);
        // The stored location supplies the latitude and longitude sent with the login and copied
        // into the profile.
        db.addLocation("19.1", "72.8", "Andheri West");
        // ReturnValue 1 with UserID 7 and fetch counts 5 and 2 makes a successful login.
        Backend.answer("RegistrationService", "{\"Output\":[{\"ReturnValue\":1,\"UserID\":7,\"TotalFetchCount\":5,\"CurrentFetchCount\":2,\"ReturnMsg\":\"Welcome\"}]}");
        fill("neha@example.com", "neha123");
        Backend.waitFor(activity::isFinishing);

        // A successful login finishes the screen with result code 2.
        assertEquals(2, shadowOf(activity).getResultCode());
        UserProfile profile = db.getUserProfile();
        assertEquals(7, profile.getUser_id());
        // The stored user name joins first and last name with a space.
        assertEquals("Nehā Joshi", profile.getUser_name());
        assertEquals("neha@example.com", profile.getUser_email());
        assertEquals("9876500009", profile.getUser_contactno());
        assertEquals("19.1 72.8", profile.getUser_lat() + " " + profile.getUser_lng());
        assertEquals("5 2", profile.getTotal_fetch_count() + " " + profile.getCurrent_fetch_count());
        // The body is multipart form data: collapsing whitespace puts each part's name="field"
        // header next to its value, for example name="firstname" Nehā.
        String sent = Backend.request("RegistrationService").replaceAll("\\s+", " ");
        for (String part : new String[]{"firstname\" Nehā", "lastname\" Joshi", "contactno\" 9876500009",
                "emailid\" neha@example.com", "password\" neha123", "latitude\" 19.1", "longitude\" 72.8"}) {
            assertTrue(part, sent.contains("name=\"" + part));
        }
    }

    @Test
    public void refusedOrUnansweredLoginShowsWhyAndStoresNothing() throws Exception {
        // With no answer registered, the unreachable-server message is shown.
        fill("asha@example.com", "asha123");
        Backend.waitFor(() -> "Could not reach the server. Please try again.".equals(Screens.snackbar(activity)));
        // ReturnValue 0 shows the server's ReturnMsg as given.
        Backend.answer("RegistrationService", "{\"Output\":[{\"ReturnValue\":0,\"ReturnMsg\":\"Wrong password for this e-mail.\"}]}");
        fill("asha@example.com", "wrong");
        Backend.waitFor(() -> "Wrong password for this e-mail.".equals(Screens.snackbar(activity)));
        // An empty reply gets the same message as no reply.
        Backend.answer("RegistrationService", "");
        fill("asha@example.com", "asha123");
        Backend.waitFor(() -> "Could not reach the server. Please try again.".equals(Screens.snackbar(activity)));
        // None of the three attempts finishes the screen or stores a login.
        assertFalse(activity.isFinishing());
        assertFalse(new DatabaseHandler(activity).isLoginUser());
    }

    @Test
    public void badFormOrNoNetworkSendsNothing() throws Exception {
        // An empty form gets per-field errors and nothing is sent.
        activity.findViewById(R.id.login_but).performClick();
        assertEquals("enter first name", field(R.id.login_first_name).getError().toString());
        assertEquals("enter password", field(R.id.login_password).getError().toString());

        // neha@example, lacking a domain suffix, is rejected, while the now-filled first name
        // loses its error.
        fill("neha@example", "neha123");
        assertEquals("invalid email id", field(R.id.login_email).getError().toString());
        assertNull(field(R.id.login_first_name).getError());

        // Offline, a valid form shows No Internet Connection and no request is logged.
        Backend.offline();
        fill("neha@example.com", "neha123");
        Backend.waitFor(() -> Screens.snackbar(activity) != null);
        assertEquals("No Internet Connection", Screens.snackbar(activity));
        assertTrue(Backend.requests.isEmpty());
    }
}
