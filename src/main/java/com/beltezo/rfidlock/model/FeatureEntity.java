/*
 * Public-field holder for a feature's app id and numeric id, plus its child features.
 */
package com.beltezo.rfidlock.model;

import java.util.List;

public class FeatureEntity {

    public String app_id;
    public int id;

    public List<ChildFeatureBean> child_feature;

    public static class ChildFeatureBean {
        public String app_id;
    }
}
