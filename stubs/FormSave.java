// Stand-in for the platform's form save, logged in as admin: FormSave boName formJson [gridBoName gridJsonArray].
import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.util.DBSql;
import com.actionsoft.sdk.local.SDK;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import dn.formBeforeSave;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSave {

    public static void main(String[] args) throws Exception {
        UserContext uc = new UserContext("admin", "管理员");
        BO form = bo(args[0], JSON.parseObject(args[1]));
        List<BO> grid = new ArrayList<>();
        JSONArray rows = args.length > 3 ? JSON.parseArray(args[3]) : new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            grid.add(bo(args[2], rows.getJSONObject(i)));
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("$BOID", form.getId());
        parameters.put("$BONAME", args[0]);
        parameters.put("$FORMDATA", form);
        parameters.put("$GRIDDATA", grid);
        if (new formBeforeSave().execute(new ProcessExecutionContext(uc, parameters))) {
            grid.add(0, form);
            ProcessInstance processInstance = SDK.getProcessAPI().createBOProcessInstance("form", uc.getUID(), form.getId());
            try (Connection conn = DBSql.open()) {
                for (BO bo : grid) {
                    SDK.getBOAPI().create(bo.getModel().getName(), bo, processInstance, uc, conn);
                }
            }
        }
    }

    private static BO bo(String boName, JSONObject values) throws Exception {
        BO bo = new BO();
        bo.setModel(BOCache.getInstance().getModelByEntityName(boName));
        bo.setAll(values);
        return bo;
    }
}
