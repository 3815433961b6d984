/*
 * A plain holder of four device strings with getters and setters. Each field stays null until it
 * is set, and nothing here checks or formats the values.
 */
package com.mivadex;

/**
 * The device details that doJsReady sends to the game script.
 */
public class GdEquipmentInfo {

    /**
     * Each value is kept exactly as given, with no default.
     */
    private String os;
    private String osVersion;
    private String equipmentModel;
    private String equipmentBrand;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getEquipmentModel() {
        return equipmentModel;
    }

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
    }

    public String getEquipmentBrand() {
        return equipmentBrand;
    }

    public void setEquipmentBrand(String equipmentBrand) {
        this.equipmentBrand = equipmentBrand;
    }
}
