package com.beltezo.rfidlock.model;

/**
 * One server in the server list. serverUrl ends in "/", like the stored "address".
 */
public class ServerListEntity {
    private String serverName;
    private String serverAbbreviation;
    private String serverUrl;
    private boolean selected;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerAbbreviation() {
        return serverAbbreviation;
    }

    public void setServerAbbreviation(String serverAbbreviation) {
        this.serverAbbreviation = serverAbbreviation;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
