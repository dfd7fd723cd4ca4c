// Stand-in for the platform's SDK: BO rows on JDBC, new process instance ids, @uid and @userName; no process or formula engine.
package com.actionsoft.sdk.local;

import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.server.UserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SDK {

    public static BOAPI getBOAPI() {
        return new BOAPI();
    }

    public static ProcessAPI getProcessAPI() {
        return new ProcessAPI();
    }

    public static RuleAPI getRuleAPI() {
        return new RuleAPI();
    }

    public static class BOAPI {

        public BOQuery query(String boName) {
            return new BOQuery(boName);
        }

        //写入一行（ID已存在时替换），没有ID时生成新ID
        public void create(String boName, BO bo, ProcessInstance processInstance, UserContext uc, Connection conn) throws SQLException {
            if (bo.getId() == null) {
                bo.setId(UUID.randomUUID().toString());
            }
            bo.setBindId(processInstance.getId());
            List<String> names = new ArrayList<>(bo.asMap().keySet());
            String sql = "REPLACE INTO " + boName + " (" + String.join(",", names) + ") VALUES (" + String.join(",", Collections.nCopies(names.size(), "?")) + ")";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < names.size(); i++) {
                    ps.setObject(i + 1, bo.asMap().get(names.get(i)));
                }
                ps.executeUpdate();
            }
        }
    }

    public static class BOQuery {
        private final String boName;
        private Connection conn;

        BOQuery(String boName) {
            this.boName = boName;
        }

        public BOQuery connection(Connection conn) {
            this.conn = conn;
            return this;
        }

        public BO detailById(String id) throws SQLException {
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + boName + " WHERE ID = ?")) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return null;
                    }
                    BO bo = new BO();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        bo.set(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    return bo;
                }
            }
        }
    }

    public static class ProcessAPI {

        public ProcessInstance createBOProcessInstance(String processDefId, String uid, String title) {
            // processDefId, uid and title are unused and no process starts; only a random id comes
            // back, whereas the platform creates a real process instance.
            return new ProcessInstance(UUID.randomUUID().toString());
        }
    }

    public static class RuleAPI {

        public String executeAtScript(String text, UserContext uc) {
            // Only @uid and @userName are replaced as plain text; the platform evaluates its full
            // @ formula language, which this stub does not.
            return text.replace("@uid", uc.getUID()).replace("@userName", uc.getUserName());
        }
    }
}
