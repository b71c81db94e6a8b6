/*
 * Tests JLicenseService against a MockWebServer whose first reply is a 403 refusal, or against an
 * address where nothing listens. They check that a refusal's JSON becomes the thrown or reported
 * JErrorResponse and deletes the cached copy, and that offline calls give code 4 when no usable
 * cached copy exists. Replies that are not JSON fall back to their HTTP status as the code. The
 * demo main must print the serial and the refusal.
 */
package com.obroro.licensesclient;

import static com.obroro.licensesclient.cache.JLicenseCacheTest.license;
import static org.junit.Assert.*;

import com.obroro.licensesclient.cache.JLicenseCache;
import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.exception.JLicenseFailureException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class JLicenseServiceTest {

    // Nothing listens on port 1, so every call fails to connect.
    private static final String OFFLINE = "http://127.0.0.1:1/";
    /**
     * Body whose code 7 and message must reach the JErrorResponse unchanged, in place of the HTTP
     * status 403.
     */
    private static final String REFUSAL = "{\"code\":7,\"message\":\"Licença negada\"}";
    private MockWebServer server;

    @Before
    public void startRefusingServer() throws Exception {
        server = new MockWebServer();
        // Each test that makes more requests enqueues its extra replies itself, in the order the
        // requests are made.
        server.enqueue(new MockResponse().setResponseCode(403).setBody(REFUSAL));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The package name also selects the JLicenseCache the service uses, so a test can seed or
     * inspect that cache under the same name.
     */
    private JLicenseService refusing(String packageName) {
        return new JLicenseAPI(server.url("/").toString()).getLicenseService(packageName);
    }

    private static JErrorResponse failure(ThrowingRunnable call) {
        // Returns the reason inside the JLicenseFailureException the call must throw; assertThrows
        // fails the test if nothing is thrown or another type is.
        return assertThrows(JLicenseFailureException.class, call).getReason();
    }

    @Test
    public void refusedCheckThrowsServerErrorAndRemovesCachedCopy() throws Exception {
        // A fresh cached copy under the same name, which the refusal must delete; the last line of
        // the test checks this.
        new JLicenseCache("service.refused").saveLicense(license("00001", new Date()));
        JLicenseService service = refusing("service.refused");

        JErrorResponse error = failure(() -> service.checkLicense("00001"));
        assertEquals(7, error.getCode());
        assertEquals("Licença negada", error.getMessage());
        RecordedRequest request = server.takeRequest();
        // startsWith still lets the request carry a query string after the path.
        assertTrue(request.getPath().startsWith("/api/v1/installations/" + service.getSerial() + "/licenses/00001/exists"));
        // A separate cache instance is used, as in JLicenseCacheTest, to see the stored state
        // rather than the service's own view.
        assertNull(new JLicenseCache("service.refused").getLicense("00001"));
    }

    @Test
    public void offlineCheckWithoutUsableCacheIsCode4() {
        JLicenseService service = new JLicenseAPI(OFFLINE).getLicenseService("service.offline");
        // With no cached copy, the failed connection is reported as code 4.
        assertEquals(4, failure(() -> service.checkLicense("00001")).getCode());

        // A copy read "in the future" means the clock was set back.
        new JLicenseCache("service.offline").saveLicense(license("00001", new Date(System.currentTimeMillis() + 3_600_000)));
        // The copy is dated 3,600,000 ms (one hour) ahead, so the cache rejects it and the offline
        // call is still code 4.
        assertEquals(4, failure(() -> service.checkLicense("00001")).getCode());

        List<Object> calls = new ArrayList<>();
        // Both callbacks add to the same list, so a size of 1 proves that only the failure
        // consumer ran and the success path did not.
        service.checkLicense("00001", calls::add, calls::add);
        assertEquals(1, calls.size());
        assertEquals(4, ((JErrorResponse) calls.get(0)).getCode());
    }

    @Test
    public void unreadableRepliesStillFail() {
        // Reply order: the setUp refusal (7), then a 502 HTML page, an empty 204 for the third
        // call, and a last 502 for readAllLicenses.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        server.enqueue(new MockResponse().setResponseCode(204));
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        JLicenseService service = refusing("service.unreadable");
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            service.checkLicense("00001", license -> fail(), reason -> codes.add(reason.getCode()));
        }
        // Bodies that cannot be read as JSON fall back to the HTTP status as the code, and even a
        // 204 counts as a failure.
        assertEquals(List.of(7, 502, 204), codes);
        assertEquals(502, failure(service::readAllLicenses).getCode());
    }

    @Test
    public void refusedListsFail() throws Exception {
        // readLicenses uses up the setUp refusal but reports code 2, not the server's 7; a second
        // refusal is queued for readAllLicenses, which passes the 7 through.
        assertEquals(2, failure(() -> refusing("service.lists").readLicenses()).getCode());
        server.enqueue(new MockResponse().setResponseCode(403).setBody(REFUSAL));
        assertEquals(7, failure(() -> refusing("service.lists").readAllLicenses()).getCode());
        JLicenseService offline = new JLicenseAPI(OFFLINE).getLicenseService("service.lists");
        // Offline, both list reads report code 4.
        assertEquals(4, failure(offline::readAllLicenses).getCode());
        assertEquals(4, failure(offline::readLicenses).getCode());
    }

    @Test
    public void schedulesReportFailureAtOnce() throws Exception {
        JLicenseService service = new JLicenseAPI(OFFLINE).getLicenseService("service.schedule");
        CompletableFuture<JErrorResponse> product = new CompletableFuture<>();
        CompletableFuture<JErrorResponse> list = new CompletableFuture<>();
        // Each schedule reports through its failure consumer; the futures let the test wait up to
        // 10 s for each report.
        service.scheduleVerification("00001", license -> fail(), product::complete);
        service.scheduleVerification(licenses -> fail(), list::complete);
        assertEquals(4, product.get(10, TimeUnit.SECONDS).getCode());
        assertEquals(4, list.get(10, TimeUnit.SECONDS).getCode());
    }

    @Test
    public void demoPrintsTheRefusalForProduct00001() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is captured as UTF-8 so the accented message can be matched.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // JHdSerial.main takes the server URL from this system property.
        System.setProperty("authServer", server.url("/").toString());
        try {
            // The request arrives within 10 s, but the printing can come later, so the loop polls
            // up to 100 × 100 ms = 10 s for "code=7".
            JHdSerial.main(new String[0]);
            assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().contains("/licenses/00001/exists"));
            for (int i = 0; i < 100 && !out.toString(StandardCharsets.UTF_8).contains("code=7"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally, so a failing test does not leave later tests with the captured
            // stream or the property still set.
            System.setOut(console);
            System.clearProperty("authServer");
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("Serial: " + JSerial.generateSerial()));
        assertTrue(printed.contains("JErrorResponse{code=7, message=Licença negada}"));
    }
}
