/*
 * Declares the server's license endpoints as a Retrofit interface whose Call objects
 * JLicenseService executes synchronously. Every request is keyed by the machine serial and asks
 * the server to create the installation when it is unknown.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JLicense;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ILicenseAPI {

    @GET("/api/v1/installations/{serial}/licenses?createInstallationIfNotExists=true")
    Call<List<JLicense>> readLicenses(@Path("serial") String serial);

    @GET("/api/v1/installations/{serial}/licenses/{productCode}/exists?createInstallationIfNotExists=true")
    Call<JLicense> checkLicense(@Path("serial") String serial, @Path("productCode") String productCode);

    @GET("/api/v1/installations/{serial}/licenses/withInvalid?createInstallationIfNotExists=true")
    Call<List<JLicense>> readAllLicenses(@Path("serial") String serial);
    
}
