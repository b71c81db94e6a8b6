/*
 * Callback that receives the license list from a successful read.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JLicense;

import java.util.List;

public interface ILicenseListSuccessListener {
   
    void onSucess(List<JLicense> licenses);
}
