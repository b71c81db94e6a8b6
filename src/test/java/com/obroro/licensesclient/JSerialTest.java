/*
 * Tests the installation serial and the Linux helpers behind it on the machine running the build.
 * The serial must be 64 lowercase hex characters equal to the SHA-256 of the disk ID followed by
 * the MAC list. The MAC list must leave out all-zero and broadcast addresses, and shell execution
 * must handle pipes and missing commands.
 */
package com.obroro.licensesclient;

import static org.junit.Assert.*;

import com.obroro.licensesclient.util.JDigestUtil;
import com.obroro.licensesclient.util.JShellUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JSerialTest {

    @Test
    public void serialIsTheSha256OfDiskAndMacs() {
        JWindowCaptureLinux capture = new JWindowCaptureLinux();
        String serial = JSerial.generateSerial();
        assertTrue(serial.matches("[0-9a-f]{64}"));
        assertEquals(JDigestUtil.sha256(capture.getHDPhysicalID() + capture.getMAC()), serial);
        // A fixed expected digest of "abc" checks sha256 itself, apart from any hardware.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", JDigestUtil.sha256("abc"));
    }

    @Test
    public void macsLeaveOutZeroAndBroadcast() {
        String macs = new JWindowCaptureLinux().getMAC();
        assertFalse(macs.contains("00:00:00:00:00:00"));
        assertFalse(macs.contains("ff:ff:ff:ff:ff:ff"));
        // The list is MACs of six hex groups separated by spaces, and may be empty.
        assertTrue(macs.matches("(([0-9a-fA-F]{1,2}:){5}[0-9a-fA-F]{1,2}( |$))*"));
        assertTrue(new JWindowCaptureLinux().getIpAddress().matches("[0-9a-fA-F.: ]*"));
    }

    @Test
    public void shellRunsPipelinesAndGivesNothingForAMissingCommand() {
        assertEquals(Arrays.asList("b", "c"), JShellUtil.exec("printf 'a\\nb\\nc\\n' | grep -v a"));
        // Standard error is discarded and awk prints nothing for empty input, so a missing command
        // gives an empty list rather than an exception.
        assertEquals(Collections.emptyList(), JShellUtil.exec("/sbin/no-such-command --name=sda | awk '{print $1}'"));
    }
}
