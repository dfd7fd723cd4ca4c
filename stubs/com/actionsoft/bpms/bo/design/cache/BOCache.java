// Stand-in for the platform's cache of BO designs, read from stubs/bo-models.json.
package com.actionsoft.bpms.bo.design.cache;

import com.actionsoft.bpms.bo.design.model.BOModel;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BOCache {
    private static BOCache instance;
    private final JSONObject designs;

    private BOCache() throws IOException {
        designs = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get("stubs/bo-models.json")), "UTF-8"));
    }

    public static synchronized BOCache getInstance() throws IOException {
        if (instance == null) {
            instance = new BOCache();
        }
        return instance;
    }

    public BOModel getModelByEntityName(String name) {
        JSONObject design = designs.getJSONObject(name);
        return design == null ? null : new BOModel(name, design);
    }
}
