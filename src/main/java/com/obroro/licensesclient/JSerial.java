package com.obroro.licensesclient;

import com.obroro.licensesclient.util.JDigestUtil;

class JSerial {

    /**
     * Gera o serial da máquina baseado em informações exclusivas do hardware
     * (serial do HD e endereços MAC).
     * Esse serial é considerado um identificador exclusivo da máquina.
     *
     * @return hash SHA-256 único para a máquina
     */
    public static String generateSerial() {
        JWindowCaptureLinux capture = new JWindowCaptureLinux();
        // The serial changes if the disk, the network interfaces or their order in ip addr output
        // change.
        String combined = String.join("", capture.getHDPhysicalID(), capture.getMAC());
        return JDigestUtil.sha256(combined);
    }

}
