// Stand-in for the platform's BO design: its name, title and fields, as read from stubs/bo-models.json.
package com.actionsoft.bpms.bo.design.model;

import com.alibaba.fastjson.JSONObject;

public class BOModel {
    private final String name;
    private final JSONObject design;

    public BOModel(String name, JSONObject design) {
        this.name = name;
        this.design = design;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return design.getString("title");
    }

    public BOItemModel getItem(String name) {
        JSONObject item = design.getJSONObject("items").getJSONObject(name);
        return item == null ? null : new BOItemModel(name, item);
    }
}
