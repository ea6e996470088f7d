/*
 * A Robolectric test of the contact form, run with a logged-in user against the Backend helper. An
 * empty send is refused with a field error and no request. A filled form sends the user id, name,
 * email and message as form parts and shows the server's ReturnMsg in a snackbar. An empty answer
 * shows the could-not-reach message.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Screens.logIn();
    }

    @Test
    public void emptyFieldsAreRefusedThenTheMessageIsSent() throws Exception {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("Contact Us", activity.getSupportActionBar().getTitle());
        EditText message = activity.findViewById(R.id.contact_message);
        activity.findViewById(R.id.contact_send_but).performClick();
        // The message field gets the error, and the empty request list confirms nothing was sent.
        assertEquals("enter message", message.getError().toString());
        assertTrue(Backend.requests.isEmpty());

        Backend.answer("ContactUs", "{\"Output\":[{\"ReturnValue\":1,\"ReturnMsg\":\"Thank you Asha, we will get back to you soon.\"}]}");
        ((EditText) activity.findViewById(R.id.contact_name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.contact_email)).setText("asha@example.com");
        message.setText("More sports coaches, please.");
        activity.findViewById(R.id.contact_send_but).performClick();
        Backend.waitFor(() -> Screens.snackbar(activity) != null);

        assertEquals("Thank you Asha, we will get back to you soon.", Screens.snackbar(activity));
        // Runs of whitespace become single spaces, so each form part reads as name="field"
        // followed by its value, for example name="userid" 7.
        String sent = Backend.request("ContactUs").replaceAll("\\s+", " ");
        for (String part : new String[]{"userid\" 7", "name\" Asha", "emailid\" asha@example.com", "message\" More sports coaches, please."}) {
            assertTrue(part, sent.contains("name=\"" + part));
        }

        // An empty answer body is expected to produce the could-not-reach snackbar, which the wait
        // below looks for.
        Backend.answer("ContactUs", "");
        message.setText("And chess.");
        activity.findViewById(R.id.contact_send_but).performClick();
        Backend.waitFor(() -> "Could not reach the server. Please try again.".equals(Screens.snackbar(activity)));
    }
}
