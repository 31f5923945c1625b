package com.beltezo.rfidlock.model;

/**
 * One entry of the server's region_list: names in Chinese and English, a short code, and the
 * server URL without a trailing "/". Public fields, filled directly by fastjson.
 */
public class RegionEntity {
    public String name_zh;
    public String name_en;
    public String abbreviation;
    public String url;
}
