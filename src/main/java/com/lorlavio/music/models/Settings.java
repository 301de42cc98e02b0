/*
 * Public fields for the API token, premium flag and free-message counters, carried by
 * AppStartResponse.
 */
package com.lorlavio.music.models;

public class Settings {

    public String apiToken;
    public int isPremium;
    public int totalFreeMessage;
    public int usedFreeMessage;
    public String googleProductId;

}
