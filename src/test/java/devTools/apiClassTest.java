/*
 * Tests apiClass against a LocalServer that answers one news path. It checks that a GET gets the
 * device query string appended and that a POST keeps its body. It also checks the code passed at
 * construction is handed back with the response body, and that an unreachable server reports code
 * 0 with an empty body. The run helper sets answeredCode and answeredJson from the callback before
 * the assertions read them.
 */
package devTools;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class apiClassTest {
    private LocalServer server;
    private Context context;
    /**
     * Starts at -1, so if the callback never runs, any assertion on the code fails.
     */
    private int answeredCode = -1;
    private String answeredJson;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer().answer("/api/get_news.php", "{\"rows\":[]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void run(String... args) throws Exception {
        apiClass call = new apiClass(7, (code, json) -> {
            answeredCode = code;
            answeredJson = json;
        }, context);
        // Waits at most ten seconds for the call, then idles the main looper so work posted there,
        // such as the callback, runs before the asserts.
        call.execute(args).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getSendsTheDeviceQueryStringAndHandsTheBodyOn() throws Exception {
        run(server.url() + "/api/get_news.php?bizid=178720", "178720");

        assertEquals("GET", server.lastMethod);
        // With no body, the query string gains the android, deviceID and isadmin parameters after
        // the given bizid.
        assertTrue(server.lastQuery.startsWith("bizid=178720&android=1&deviceID="));
        assertTrue(server.lastQuery.contains("&isadmin=0&"));
        assertEquals(7, answeredCode);
        assertEquals("{\"rows\":[]}", answeredJson);
    }

    @Test
    public void postSendsTheBodyAndTheQueryStringOnce() throws Exception {
        // A third argument is sent as the POST body.
        run(server.url() + "/api/get_news.php?bizid=178720", "178720", "name=Dana&deviceID=abc");

        assertEquals("POST", server.lastMethod);
        assertEquals("name=Dana&deviceID=abc", server.lastBody);
        // the body already carries deviceID, so the query string is not added
        assertEquals("bizid=178720", server.lastQuery);
        assertEquals(7, answeredCode);
    }

    @Test
    public void unreachableServerReportsCodeZero() throws Exception {
        String url = server.url() + "/api/get_news.php?bizid=1";
        // Stopping the server before the call makes the address unreachable; the test expects code
        // 0 and an empty string rather than an exception.
        server.stop();
        run(url, "178720");

        assertEquals(0, answeredCode);
        assertEquals("", answeredJson);
    }
}
