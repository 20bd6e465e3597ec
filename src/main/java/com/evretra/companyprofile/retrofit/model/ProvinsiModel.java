package com.evretra.companyprofile.retrofit.model;

/**
 * One region (province, city, district or sub-district) shown in a spinner; "-" as id and name
 * stands for no choice.
 */
public class ProvinsiModel {

    private final String id;
    private final String name;

    public ProvinsiModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
