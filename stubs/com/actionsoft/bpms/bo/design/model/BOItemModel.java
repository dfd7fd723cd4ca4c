// Stand-in for the platform's BO field design: its title and component setting (JSON text).
package com.actionsoft.bpms.bo.design.model;

import com.alibaba.fastjson.JSONObject;

public class BOItemModel {
    private final String name;
    private final JSONObject design;

    public BOItemModel(String name, JSONObject design) {
        this.name = name;
        this.design = design;
    }

    public String getTitle() {
        return design.getString("title");
    }

    public String getComponentSetting() {
        return design.getString("componentSetting");
    }

    @Override
    public String toString() {
        return "BOItemModel[" + name + "]";
    }
}
