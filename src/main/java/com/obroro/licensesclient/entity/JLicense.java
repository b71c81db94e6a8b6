/*
 * A license as read from the server, holding its product, the server's read time and a flag
 * marking copies served from the local cache. Only the flag has a setter; the tests fill the other
 * fields from JSON with Gson.
 */
package com.obroro.licensesclient.entity;

import java.io.Serializable;
import java.util.Date;

public class JLicense implements Serializable {

    private JProduct product;
    // Read time on the server; a cached copy read "in the future" means the clock was set back.
    private Date readTime;
    /**
     * False in a license built from server JSON; copies returned by JLicenseCache come back true,
     * as JLicenseCacheTest checks.
     */
    private boolean cached;

    public JProduct getProduct() {
        return product;
    }

    public Date getReadTime() {
        return readTime;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    @Override
    public String toString() {
        return "JLicense{product=" + product + ", readTime=" + readTime + ", cached=" + cached + '}';
    }
}
