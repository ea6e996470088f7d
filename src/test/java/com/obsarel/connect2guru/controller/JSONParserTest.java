/*
 * Checks that makeHttpPostRequest posts a one-word name as firstname with an empty lastname part,
 * and returns the server's JSON parsed.
 */
package com.obsarel.connect2guru.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.model.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void postRequestSendsASingleWordNameWithAnEmptyLastName() throws Exception {
        Backend.reset();
        // Any request whose URI or body holds UserService gets this reply.
        Backend.answer("UserService", "{\"Output\":[{\"ReturnValue\":1}]}");
        UserProfile profile = new UserProfile(0, 7, "Asha", "asha@example.com", null, "19.1", "72.8", "");
        profile.setUser_gender("F");
        profile.setUser_friends("");

        JSONObject json = new JSONParser().makeHttpPostRequest("http://www.api.example/Services/UserService.aspx", "Login", profile, "email");

        assertEquals(1, json.getJSONArray("Output").getJSONObject(0).getInt("ReturnValue"));
        // Whitespace is collapsed so each multipart header, blank line and value read as one line;
        // an empty value sits right before the next boundary's dashes.
        String sent = Backend.request("UserService").replaceAll("\\s+", " ");
        assertTrue(sent, sent.contains("name=\"firstname\" Asha --") && sent.contains("name=\"lastname\" --"));
    }
}
