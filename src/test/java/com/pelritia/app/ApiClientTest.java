/*
 * Checks ApiClient's calls against the Backend that AppTest starts, with one callback recording
 * each reply into two fields that are read after settle. Each test signs in through the login
 * helper to get a token, then reuses that token and the school slug for get and patch calls. The
 * answer field is cleared before every call, so a reply left over from an earlier call cannot
 * satisfy the next assertion.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

/** ApiClient's contract, against the backend stand-in. */
public class ApiClientTest extends AppTest {
    private JSONObject answer;
    private boolean onMainThread;

    /**
     * Both outcomes set answer, so assertNotNull only proves that some callback ran. An error
     * gives an empty object, whose optInt("_statusCode") reads 0 and fails any status check.
     */
    private final ApiClient.ApiCallback capture = new ApiClient.ApiCallback() {
        @Override public void onSuccess(JSONObject response) {
            answer = response;
            // This is recorded inside the callback, so it reflects the thread that ApiClient
            // delivers replies on.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
        @Override public void onError(String error) {
            answer = new JSONObject();
        }
    };

    private JSONObject login(String slug, String email, String password, String role) {
        answer = null;
        ApiClient.login(slug, email, password, role, capture);
        settle();
        assertNotNull(answer);
        return answer;
    }

    @Test
    public void signInCopiesTheTokenAndAnswersOnTheMainThread() {
        JSONObject ok = login(SCHOOL, "teacher@greenfield.school", "Teacher@12345", "TEACHER");
        assertEquals(200, ok.optInt("_statusCode"));
        assertFalse(ok.optString("_token").isEmpty());
        assertEquals("TEACHER", ok.optJSONObject("user").optString("role"));
        assertTrue(onMainThread);
    }

    @Test
    public void answersKeepTheirStatusArraysComeAsDataAndPatchIsPatch() throws Exception {
        String token = login(SCHOOL, "transport@greenfield.school", "Transport@12345", "TRANSPORT").optString("_token");
        answer = null;
        ApiClient.get("/api/v1/transport/routes", token, SCHOOL, capture);
        settle();
        assertEquals(200, answer.optInt("_statusCode"));
        assertNotNull(answer.optJSONArray("data"));

        answer = null;
        // For the 404 assertion to pass, this reply must arrive through onSuccess, since onError
        // leaves no status field.
        ApiClient.get("/api/v1/no-such-thing/x/y", token, SCHOOL, capture);
        settle();
        assertEquals(404, answer.optInt("_statusCode"));

        answer = null;
        ApiClient.patch("/api/v1/notifications", new JSONObject().put("markAllRead", true), token, SCHOOL, capture);
        settle();
        assertEquals(200, answer.optInt("_statusCode"));
    }
}
