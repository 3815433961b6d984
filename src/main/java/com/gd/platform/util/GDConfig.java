package com.gd.platform.util;

public class GDConfig {

    /**
     * The config service. The system property gd.api points it at another host (the start command
     * and the tests: the stand-in service on this machine).
     */
    public static final String GD_CONFIG_INFO = System.getProperty("gd.api", "https://sdk.example") + "/config/info";
}
