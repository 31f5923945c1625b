package com.beltezo.rfidlock.model;

/**
 * One entry of the login reply's permission_list, e.g. "appseal".
 */
public class PermissionEntity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
