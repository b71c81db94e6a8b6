/*
 * Callback that receives the error reason when a license check or read fails.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;

public interface ILicenseFailureListener {
    
    void onFailure(JErrorResponse response);
}
