/*
 * Runs a console demo that sets log4j to print to standard output. It builds a license service for
 * this library's package and schedules an hourly check of one product code, printing each license
 * or error reason. scheduleVerification returns at once, so main ends while the scheduler's thread
 * keeps the process running.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.util.JFileUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.PropertyConfigurator;

public class JHdSerial {

    public static void main(String[] args) {
        Properties log4jprops = new Properties();
        log4jprops.setProperty("log4j.rootLogger", "INFO, stdout");
        log4jprops.setProperty("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
        log4jprops.setProperty("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.stdout.layout.ConversionPattern", "%d:%p:%c:%M:\n%m%n");
        PropertyConfigurator.configure(log4jprops);
        
        try {
            new JHdSerial().start();
        } catch (Exception ex) {
            Logger.getLogger(JHdSerial.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void start() throws Exception {
        JLicenseService service = new JLicenseAPI().getLicenseService(JFileUtil.class.getPackage().getName());
        service.scheduleVerification("00001", System.out::println, System.out::println);
    }

    static void sleep(int secs) {
        try {
            // Converts seconds to milliseconds, so sleep(2) waits 2000 ms.
            Thread.sleep(secs * 1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(JHdSerial.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
