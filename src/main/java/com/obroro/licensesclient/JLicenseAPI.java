/*
 * Builds a JLicenseService wired to a Retrofit client for the license server. The base URL comes
 * from the authServer system property unless it is passed to the constructor.
 */
package com.obroro.licensesclient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class JLicenseAPI {

    private String authServer = System.getProperty("authServer", "https://auth.licensing.example");

    public JLicenseAPI() {
    }

    public JLicenseAPI(String authServer) {
        this.authServer = authServer;
    }

    public JLicenseService getLicenseService(String packageName) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(authServer)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ILicenseAPI api = retrofit.create(ILicenseAPI.class);
        // The serial is computed anew on every call by running hardware-probing shell commands.
        return new JLicenseService(packageName, api, JSerial.generateSerial());
    }

}
