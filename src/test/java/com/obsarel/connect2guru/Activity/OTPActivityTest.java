/*
 * Walks the phone-verification screen through its steps under Robolectric. A user logged in by
 * setUp updates their number, asks for an OTP and submits codes. Backend answers the contact
 * update, the OTP send and verify calls, and the phone activation. Each answer decides which
 * section becomes visible next, and the session id returned by the send call becomes part of the
 * verify request path.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.Screens;
import com.obsarel.connect2guru.controller.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Screens.logIn();
    }

    @Test
    public void registersTheNumberSendsTheOtpChecksItAndActivatesThePhone() throws Exception {
        // Details s1 from AUTOGEN is the session id, so verify requests go to VERIFY/s1/<code>;
        // 123456 matches and 000000 does not.
        Backend.answer("UpdateContactNumber", "{\"Output\":[{\"ReturnValue\":1}]}");
        Backend.answer("/AUTOGEN", "{\"Status\":\"Success\",\"Details\":\"s1\"}");
        Backend.answer("VERIFY/s1/123456", "{\"Status\":\"Success\",\"Details\":\"OTP Matched\"}");
        Backend.answer("VERIFY/s1/000000", "{\"Status\":\"Error\",\"Details\":\"OTP Mismatch\"}");
        Backend.answer("PhoneActivation", "{\"Output\":[{\"ReturnValue\":1}]}");
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class).setup().get();
        // The screen opens on the number-update section.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.updateNumber).getVisibility());

        ((TextView) activity.findViewById(R.id.contact_number)).setText("9876500010");
        // Saving the number sends it with userid 7, stores it in the profile and moves on to the
        // send-OTP section, which shows that number.
        activity.findViewById(R.id.login_registry_link).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.sentOtp).getVisibility() == View.VISIBLE);
        assertEquals("9876500010", ((TextView) activity.findViewById(R.id.otp_number)).getText().toString());
        assertEquals("9876500010", new DatabaseHandler(activity).getUserProfile().getUser_contactno());
        assertNotNull(Backend.request("userid=7&contactno=9876500010"));

        // The step handlers are called directly, with null for the view argument.
        activity.sentOtp(null);
        Backend.waitFor(() -> activity.findViewById(R.id.validateOtp).getVisibility() == View.VISIBLE);
        // The OTP is requested for the number just saved.
        assertNotNull(Backend.request("/SMS/9876500010/AUTOGEN"));

        // An empty code is not sent; the user is asked to enter one.
        activity.validateOtp(null);
        Backend.waitFor(() -> "Please enter your OTP".equals(Screens.snackbar(activity)));
        ((TextView) activity.findViewById(R.id.otpTxt)).setText("000000");
        activity.validateOtp(null);
        Backend.waitFor(() -> "Invalid OTP. Please try again.".equals(Screens.snackbar(activity)));

        ((TextView) activity.findViewById(R.id.otpTxt)).setText("123456");
        // The matching code activates the phone on the server and finishes the screen.
        activity.validateOtp(null);
        Backend.waitFor(activity::isFinishing);
        assertNotNull(Backend.request("mode=PhoneActivation&userid=7"));
    }

    @Test
    public void anUnansweredOtpRequestSaysSoAndStartsNoCountdown() throws Exception {
        // No AUTOGEN answer is registered, so the send fails and neither the code entry nor the
        // countdown appears.
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.contact_number)).setText("9876500010");
        activity.sentOtp(null);
        Backend.waitFor(() -> Screens.snackbar(activity) != null);
        assertEquals("Failed to sent OTP. Please try again.", Screens.snackbar(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.validateOtp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.count_down_timer).getVisibility());
    }
}
