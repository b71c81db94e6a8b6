/*
 * Checks and reads the licenses of one machine serial against the server, and falls back to a
 * local disk cache when the server cannot be reached. The blocking methods run the Retrofit call,
 * store good answers in JLicenseCache and turn failures into a JLicenseFailureException carrying a
 * JErrorResponse. The listener variants unwrap that into callbacks, and both scheduleVerification
 * methods repeat them on a single-thread scheduler. The serial and the cache are the state every
 * call shares.
 */
package com.obroro.licensesclient;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obroro.licensesclient.cache.JLicenseCache;
import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;
import com.obroro.licensesclient.exception.JLicenseFailureException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class JLicenseService {

    private Logger log = LoggerFactory.getLogger(JLicenseService.class);
    private final ILicenseAPI api;
    /**
     * Not final, so setCache can swap in another cache, such as one with a shorter time-to-live.
     */
    private JLicenseCache cache;
    private String serial;

    public JLicenseService(String packageName, ILicenseAPI api, String serial) {
        this.api = api;
        this.serial = serial;
        log.info("Serial: " + serial);
        this.cache = new JLicenseCache(packageName);
    }

    /**
     * Returns the server's license and caches it, or returns the cached one on a network error; an
     * HTTP error or an empty body throws instead.
     */
    public JLicense checkLicense(String productCode) throws JLicenseFailureException {
        try {
            Response<JLicense> response = api.checkLicense(serial, productCode).execute();
            JLicense body = response.body();
            if (!response.isSuccessful() || body == null) {
                log.info("Falha na verificação da licença " + response.code() + ". Encerrando a execução do App");
                // The error body is read before the cache is touched, so an IOException while
                // reading it lands in the catch below and the cached license is still used.
                String json = response.errorBody() == null ? null : response.errorBody().string();
                // A rejected license is dropped from the cache so that a later offline check
                // cannot return it.
                cache.removeLicense(productCode);
                throw new JLicenseFailureException(parseError(json, response.code()));
            } else {
                log.info("Verificação da licença '" + body.getProduct().getName() + "' Ok.");
            }

            // Each successful check re-puts the license, which restarts its cache time-to-live.
            cache.saveLicense(body);
            return body;

        } catch (IOException ex) {

            // Only IOException, which Retrofit raises for network failures, reaches here; a null
            // means never cached, expired, or with a read time in the future.
            JLicense license = cache.getLicense(productCode);
            if (license != null) {
                log.info("Licenca encontrada na cache. acessou a licenca remota em " + license.getReadTime());
                return license;
            }

            throw new JLicenseFailureException(new JErrorResponse(4, "Falha na conexão com o servidor e sem licença."));
        }
    }

    public void checkLicense(String productCode, ILicenseSuccessListener successListener, ILicenseFailureListener failureListener) {
        try {
            successListener.onSucess(checkLicense(productCode));
        } catch (JLicenseFailureException ex) {
            failureListener.onFailure(ex.getReason());
        }
    }

    private void triggerFailure(ILicenseFailureListener failureListener) {
        log.debug("Falha na comunicação com o servidor e sem licença na cache. Encerrando o App");
        failureListener.onFailure(new JErrorResponse(4, "Falha na conexão com o servidor e sem licença."));
    }

    public void scheduleVerification(String productCode, ILicenseSuccessListener successListener, ILicenseFailureListener failureListener) {
        // Delay 0 runs the first check at once, then hourly; an unchecked exception thrown from a
        // run stops later runs, as ScheduledExecutorService suppresses them.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        final Runnable runnable = () -> {
            checkLicense(productCode, successListener, failureListener);
        };

        // a cada hora ele compara se a licença esta ok.
        scheduler.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.HOURS);

    }

    public void setCache(JLicenseCache cache) {
        this.cache = cache;
    }

    /**
     * A null body, which Retrofit gives for any non-2xx reply, and an empty list both throw code 2
     * without touching the cache.
     */
    public List<JLicense> readLicenses() throws JLicenseFailureException {
        try {
            Response<List<JLicense>> response = api.readLicenses(serial).execute();
            List<JLicense> list = response.body();
            if (list == null || list.isEmpty()) {
                throw new JLicenseFailureException(new JErrorResponse(2, "Sem licença cadastrada para a instalação"));
            }
            // Saves each license under its product code, with one cache open and close per
            // license.
            cache.saveLicense(list);
            return list;
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            // Offline, any non-empty cached list is returned; getAllLicenses yields an empty list
            // when the cache fails, which also ends in code 4.
            List<JLicense> list = cache.getAllLicenses();
            if (list != null && !list.isEmpty()) {
                return list;
            }
            throw new JLicenseFailureException(new JErrorResponse(4, "Falha na conexão com o servidor e sem licença."));
        }

    }

    /**
     * Unlike readLicenses, this neither writes to nor falls back on the cache, so on a network
     * error it always fails with code 4.
     */
    public List<JLicense> readAllLicenses() throws JLicenseFailureException {
        try {
            Response<List<JLicense>> res = api.readAllLicenses(serial).execute();
            if (!res.isSuccessful()) {
                throw new JLicenseFailureException(parseError(res.errorBody().string(), res.code()));
            }
            return res.body();
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            throw new JLicenseFailureException(new JErrorResponse(4, "Falha na conexão com o servidor e sem licença."));
        }
    }

    /**
     * A reply without the server's JSON error (an HTML page, no body) still fails, coded by its
     * HTTP status.
     */
    private static JErrorResponse parseError(String json, int httpCode) {
        try {
            // Gson returns null for a null body, which falls through to the HTTP-coded error.
            JErrorResponse error = new Gson().fromJson(json, JErrorResponse.class);
            if (error != null) {
                return error;
            }
        } catch (JsonParseException ex) {
            // Not the server's JSON error.
        }
        // For httpCode 503 this yields code 503 with a message ending in HTTP 503.
        return new JErrorResponse(httpCode, "Resposta inválida do servidor: HTTP " + httpCode);
    }

    public void readLicenses(ILicenseListSuccessListener success, ILicenseFailureListener failure) {
        try {
            success.onSucess(readLicenses());
        } catch (JLicenseFailureException ex) {
            failure.onFailure(ex.getReason());
        }
    }

    public void scheduleVerification(ILicenseListSuccessListener success, ILicenseFailureListener failure) {
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // Runs immediately, then every 5 minutes at a fixed rate; the single thread means a slow
        // run delays the next one rather than overlapping it.
        final Runnable runnable = () -> {
            readLicenses(success, failure);
        };
        // a cada 5 min ele compara se a licença esta ok.
        scheduler.scheduleAtFixedRate(runnable, 0, 5, TimeUnit.MINUTES);

    }

    public String getSerial() {
        return serial;
    }

}
