/*
 * Reads Linux hardware identifiers by running shell pipelines through JShellUtil and joining the
 * output lines with spaces. JSerial hashes the disk serial and MAC list into the machine serial,
 * so any change in this output changes the serial.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.util.JShellUtil;

import java.util.List;
import java.util.stream.Collectors;

public class JWindowCaptureLinux {

    public String getMAC() {
        // Drops the all-zero and broadcast addresses that ip addr prints for loopback.
        List<String> info = JShellUtil.exec("ip addr  | grep -o -E '([[:xdigit:]]{1,2}:){5}[[:xdigit:]]{1,2}'")
                .stream()
                .filter((String mac) -> !"00:00:00:00:00:00".equals(mac) && !"ff:ff:ff:ff:ff:ff".equals(mac))
                .collect(Collectors.toList());
        return String.join(" ", info);
    }

    public String getIpAddress() {
        List<String> info = JShellUtil.exec("hostname -I");
        return String.join(" ", info);
    }

    public String getHDPhysicalID() {
        // ID_SERIAL= is 10 characters, so substr from 11 keeps only the value for the disk named
        // sda.
        List<String> info = JShellUtil.exec("/sbin/udevadm info --query=property --name=sda | grep ID_SERIAL= | awk '{print substr($1, 11)}'");
        return String.join(" ", info);
    }

}
