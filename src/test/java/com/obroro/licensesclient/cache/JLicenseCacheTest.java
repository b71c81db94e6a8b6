/*
 * Tests JLicenseCache. Stored licenses reach a new instance under the same name, come back marked
 * as cached, are listed and can be removed. A copy read in the future is hidden, and an instance
 * built with a Duration drops entries after that lifetime. Each test uses its own name so it
 * cannot see another test's entries.
 */
package com.obroro.licensesclient.cache;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.obroro.licensesclient.entity.JLicense;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class JLicenseCacheTest {

    /**
     * Builds a license as the server's JSON does, with the given read time.
     */
    public static JLicense license(String code, Date readTime) {
        Gson gson = new Gson();
        // readTime is written in Gson's own Date form so that fromJson can parse it back; cached
        // is left out and stays false.
        String json = "{\"product\":{\"code\":\"" + code + "\",\"name\":\"Produto " + code + "\"},\"readTime\":" + gson.toJson(readTime) + "}";
        return gson.fromJson(json, JLicense.class);
    }

    @Test
    public void savedLicenseIsKeptOnDiskListedAndRemoved() {
        // Saved through one instance and read through another, so the entry must come from shared
        // storage rather than instance memory.
        new JLicenseCache("cache.saved").saveLicense(license("00001", new Date()));

        JLicenseCache cache = new JLicenseCache("cache.saved");
        JLicense cached = cache.getLicense("00001");
        assertEquals("00001", cached.getProduct().getCode());
        assertTrue(cached.isCached());
        List<JLicense> all = cache.getAllLicenses();
        assertEquals(1, all.size());
        assertTrue(all.get(0).isCached());

        cache.removeLicense("00001");
        assertNull(cache.getLicense("00001"));
        assertTrue(cache.getAllLicenses().isEmpty());
    }

    @Test
    public void licenseReadInTheFutureIsNotReturned() {
        JLicenseCache cache = new JLicenseCache("cache.future");
        // Dated one hour (3,600,000 ms) after now, so the cache treats it as a sign that the clock
        // was set back.
        cache.saveLicense(license("00002", new Date(System.currentTimeMillis() + 3_600_000)));
        assertNull(cache.getLicense("00002"));
    }

    @Test
    public void entryExpiresAfterTheGivenLifetime() throws InterruptedException {
        // The lifetime is 1 s; the 1.5 s sleep below passes it with a margin.
        JLicenseCache cache = new JLicenseCache(Duration.ofSeconds(1));
        cache.saveLicense(license("00003", new Date()));
        assertNotNull(cache.getLicense("00003"));
        Thread.sleep(1500);
        assertNull(cache.getLicense("00003"));
    }
}
