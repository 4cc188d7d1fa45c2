package com.fenvevan.flowsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvevan.flowsdk.AppTestBase;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 1: init from the app's start. */
public class InitTest extends AppTestBase {

    @Test
    public void firstRunAgreesGrantsAndAnswersRetOne() throws Exception {
        startApp();
        String line = ShadowLog.getLogsForTag("Game").get(0).msg;
        assertTrue(line, line.startsWith("init code:1"));
        JSONObject json = new JSONObject(line.substring(line.indexOf("json:") + 5));
        assertEquals(1, json.getInt("ret"));
        assertEquals("100", json.getString("appv"));
        assertEquals("10321", json.getString("appid"));
        assertEquals("7c4a9d2e51f3b80a6e29d4c17b5f0e83", json.getString("key"));
        assertEquals("android", json.getJSONObject("os").getString("os"));
        waitFor(() -> server.requests().contains("/index/kalive/config"), 5000);
        assertTrue(server.requests().contains("/flow/start"));
    }

    @Test
    public void laterRunSkipsThePrompt() {
        startApp();
        MainActivity again = launch().get();
        assertNull(dialog(again, "start_protocol"));
    }
}
