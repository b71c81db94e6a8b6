/*
 * Keeps licenses on disk under the user's home, keyed by product code, so JLicenseService can
 * answer offline. Each read or write opens a persistent Ehcache through init, does one get, put,
 * remove or scan, and shuts it again with close. The disk store is therefore the only state kept
 * between calls and across restarts, and the synchronized methods keep two threads from opening it
 * at once. Errors are printed and swallowed, so reads then give null or a shorter list.
 */
package com.obroro.licensesclient.cache;

import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JLicense;
import com.obroro.licensesclient.util.JFileUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ehcache.Cache;
import org.ehcache.PersistentUserManagedCache;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.builders.UserManagedCacheBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.core.spi.service.LocalPersistenceService;
import org.ehcache.impl.config.persistence.DefaultPersistenceConfiguration;
import org.ehcache.impl.config.persistence.UserManagedPersistenceContext;
import org.ehcache.impl.persistence.DefaultLocalPersistenceService;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe para gerenciar a cache local das licenças. Essa cache é usada tanto
 * para validar a licença após o primeiro acesso via Internet, como para
 * funcionar em lugares que não estão on-line, por até 7 dias por padrão.
 */
public class JLicenseCache {

    public static final int MAX_DAYS = 7;
    private Logger log = LoggerFactory.getLogger(JLicenseService.class);
    /**
     * Only valid between init and close; it is rebuilt on every operation.
     */
    private PersistentUserManagedCache<String, JLicense> cache;
    private final LocalPersistenceService persistenceService;
    //Depois que o servidor fica inoperante o App continua funcionando por esse período.
    private Duration timeToLive = Duration.ofDays(MAX_DAYS);

    public JLicenseCache(String packageName) {
        // Each package name gets its own directory, so two apps on one machine keep separate
        // caches.
        File dir = JFileUtil.getDirOrCreate(System.getProperty("user.home") + "/.obroro/cache/" + packageName);
        persistenceService = new DefaultLocalPersistenceService(new DefaultPersistenceConfiguration(dir));
    }

    public JLicenseCache(Duration timeToLive) {
        // Uses a fixed package name, so every cache built this way shares one directory.
        this("com.obroro.licensesclient");
        this.timeToLive = timeToLive;
    }

    /**
     * Holds at most 10 entries on heap and 10 MB on disk, and the true flag makes the disk tier
     * persistent so entries outlive close. Entries expire timeToLive after their last put: a
     * license saved on day 0 with the 7-day default and never refreshed is gone after day 7.
     */
    private void init() {
        cache = UserManagedCacheBuilder.newUserManagedCacheBuilder(String.class, JLicense.class)
                .with(new UserManagedPersistenceContext<>("license-cache", persistenceService))
                .withResourcePools(ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(10, EntryUnit.ENTRIES)
                        .disk(10, MemoryUnit.MB, true))
                .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(timeToLive))
                .build(true);
    }

    private void close() {
        cache.close();
        persistenceService.stop();
    }

    public synchronized void saveLicense(JLicense license) {
        try {
            log.debug("Salvando licenca em cache!!");
            init();
            // The key is the product code, the same string that getLicense and removeLicense are
            // called with.
            cache.put(license.getProduct().getCode(), license);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JLicense getLicense(String code) {
        JLicense cacheLicense = getLicenseCache(code);

        if (cacheLicense == null) {
            return null;
        }

        // Se a data de leitura da licença está no futuro, provavelmente
        // o relógio do computador foi alterado.
        DateTime readTime = new DateTime(cacheLicense.getReadTime());
        // Such an entry is only ignored here, not removed, so it stays on disk until it expires or
        // is overwritten.
        if (readTime.isAfterNow()) {
            log.info("Anomalia identificada no horario do sistema. \n Data/Hora de leitura no servidor: " + cacheLicense.getReadTime() + "\n Data/Hora de leitura na Cache: " + new Date());
            return null;
        }

        return cacheLicense;
    }

    public synchronized void removeLicense(String code) {
        try {
            init();
            cache.remove(code);
            close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks a found license as cached so callers can tell it came from disk; getLicense, which is
     * not synchronized, relies on this method's lock.
     */
    private synchronized JLicense getLicenseCache(String code) {
        JLicense license = null;
        try {
            log.debug("Buscando licenca na cache");
            init();
            license = cache.get(code);
            if (license != null) {
                license.setCached(true);
            }
            close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return license;
    }

    /**
     * Returns an empty list, never null, when the cache is empty or fails to open.
     */
    public synchronized List<JLicense> getAllLicenses() {
        List<JLicense> list = new ArrayList<>();
        try {
            log.debug("Buscando licenca na cache");
            init();
            Iterator<Cache.Entry<String, JLicense>> it = cache.iterator();
            while (it.hasNext()) {
                Cache.Entry<String, JLicense> next = it.next();
                JLicense license = next.getValue();
                license.setCached(true);
                list.add(license);
            }
            close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Not synchronized: each license is saved in its own locked open-put-close, and since each
     * save catches its own errors, a failure on one does not stop the rest.
     */
    public void saveLicense(List<JLicense> readLicenses) {
        readLicenses.forEach(this::saveLicense);
    }

}
