/*
 * Callback that receives the single license from a successful check.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JLicense;

public interface ILicenseSuccessListener {
    
    void onSucess(JLicense license);
}
