/*
 * Integration tests that run formBeforeSave and recordFormChanges against a real database, then
 * read BO_EU_DNSYS_OPER_LOG to see what was logged. The helpers build BOs from the stub design
 * cache, insert rows as already stored data, and read one log column by the logged object's id.
 * Each test uses fresh random ids, so rows from earlier runs do not match its queries.
 */
package dn;

import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.util.DBSql;
import com.alibaba.fastjson.JSON;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// Runs against the database that stubs/db.sh makes.
public class RecordFormChangesTest {

    private final UserContext uc = new UserContext("admin", "管理员");

    /**
     * Fields follow the BO name as name/value pairs, e.g. bo(n, "ID", id, "TITLE", "t") sets two
     * fields; an odd count of values throws ArrayIndexOutOfBoundsException.
     */
    private static BO bo(String boName, Object... values) throws Exception {
        BO bo = new BO();
        bo.setModel(BOCache.getInstance().getModelByEntityName(boName));
        for (int i = 0; i < values.length; i += 2) {
            bo.set((String) values[i], values[i + 1]);
        }
        return bo;
    }

    /**
     * Writes the row on its own connection, which autocommits, so the code under test reads it as
     * stored data.
     */
    private static void store(String sql, Object... params) throws Exception {
        try (Connection conn = DBSql.open(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * column is pasted into the SQL, so it may be an expression such as CONCAT_WS; the result is
     * null when no log row has this object id, which shows that nothing was logged.
     */
    private static String log(String column, String id) throws Exception {
        try (Connection conn = DBSql.open()) {
            return DBSql.getString(conn, "select " + column + " from BO_EU_DNSYS_OPER_LOG where OPER_OBJECT_ID = ?", id);
        }
    }

    @Test
    public void formSaveLogsChangedFieldsOfTheFormAndNewGridRows() throws Exception {
        String id = UUID.randomUUID().toString(), rowId = UUID.randomUUID().toString();
        // STATUS is stored as '1' and the form sends '2', so STATUS is the only changed field.
        store("insert into BO_EU_DEMO_ORDER (ID, TITLE, STATUS, CUSTOMER) values (?, '首单', '1', 'c1')", id);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("$BOID", id);
        parameters.put("$BONAME", "BO_EU_DEMO_ORDER");
        parameters.put("$FORMDATA", bo("BO_EU_DEMO_ORDER", "ID", id, "TITLE", "首单", "STATUS", "2", "CUSTOMER", "c1"));
        // rowId was never inserted, so this grid row counts as new.
        parameters.put("$GRIDDATA", Collections.singletonList(bo("BO_EU_DEMO_ORDER_ITEM", "ID", rowId, "PRODUCT", "笔")));

        assertTrue(new formBeforeSave().execute(new ProcessExecutionContext(uc, parameters)));
        // An edit logs as 802 with only the changed fields as old→new; the third column gives the
        // same change in display text.
        assertEquals("802 {\"STATUS\":\"1→2\"} 状态：草稿→已提交", log("CONCAT_WS(' ', OPER_TYPE_ID, OPER_DESCRIPTION, OPER_DESCRIPTION_TRANS)", id));
        // A new row logs as 800 with its field values.
        assertEquals("800 {\"PRODUCT\":\"笔\"}", log("CONCAT_WS(' ', OPER_TYPE_ID, OPER_DESCRIPTION)", rowId));
    }

    @Test
    public void newBoLogsEveryFieldButSystemFieldsWithDisplayValues() throws Exception {
        String id = UUID.randomUUID().toString();
        recordFormChanges.record(uc, bo("BO_EU_DEMO_ORDER", "ID", id, "BINDID", "b1", "TITLE", "新单", "CUSTOMER", "c1"), "测试");

        assertEquals("800", log("OPER_TYPE_ID", id));
        // ID and BINDID are left out; only the key set is compared, so the order and format of
        // values do not matter.
        assertEquals(new HashSet<>(Arrays.asList("TITLE", "CUSTOMER")), JSON.parseObject(log("OPER_DESCRIPTION", id)).keySet());
        assertTrue(log("OPER_DESCRIPTION_TRANS", id).contains("客户：华东公司"));
    }

    @Test
    public void fieldMapIsLoggedUnderItsBoNameUnlessItHoldsIdAloneOrTheNameIsBlank() throws Exception {
        String id = UUID.randomUUID().toString(), idAlone = UUID.randomUUID().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("ID", id);
        map.put("TITLE", "新单");
        recordFormChanges.record(uc, "BO_EU_DEMO_ORDER", map, "测试");
        recordFormChanges.record(uc, "BO_EU_DEMO_ORDER", Collections.singletonMap("ID", idAlone), "测试");
        // A fresh ID keeps the blank-name check from seeing the first call's row.
        map.put("ID", UUID.randomUUID().toString());
        recordFormChanges.record(uc, " ", map, "测试");

        // The log holds the BO's title and the field's title with its value.
        assertEquals("订单 标题：新单", log("CONCAT_WS(' ', OPER_OBJECT_BOTITLE, OPER_DESCRIPTION_TRANS)", id));
        assertNull(log("ID", idAlone));
        assertNull(log("ID", map.get("ID").toString()));
    }

    @Test
    public void logInTheCallersTransactionIsRolledBackWithItAndAFailureThrows() throws Exception {
        String id = UUID.randomUUID().toString();
        try (Connection conn = DBSql.open()) {
            // With autocommit off, the log insert joins this connection's transaction.
            conn.setAutoCommit(false);
            Map<String, Object> map = new HashMap<>();
            map.put("ID", id);
            map.put("TITLE", "新单");
            recordFormChanges.record(uc, "BO_EU_DEMO_ORDER", map, "测试", conn);
            // This read uses the same connection, so it sees the uncommitted row.
            assertEquals("1", DBSql.getString(conn, "select count(*) from BO_EU_DNSYS_OPER_LOG where OPER_OBJECT_ID = ?", id));
            conn.rollback();
            try {
                // No design exists for this name, so record must fail and report the failure by
                // throwing.
                recordFormChanges.record(uc, "BO_EU_NO_DESIGN", map, "测试", conn);
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage().startsWith("操作日志记录失败："));
            }
        }
        // This read uses a new connection after the rollback, which shows the row was never
        // committed.
        assertNull(log("ID", id));
    }

    @Test
    public void saveThatChangesNothingLogsNothing() throws Exception {
        String id = UUID.randomUUID().toString();
        // QTY is stored as 2.00 while the BO holds 2, and the two must count as the same value.
        store("insert into BO_EU_DEMO_ORDER_ITEM (ID, PRODUCT, QTY) values (?, '笔', 2.00)", id);
        recordFormChanges.record(uc, bo("BO_EU_DEMO_ORDER_ITEM", "ID", id, "PRODUCT", "笔", "QTY", 2), "测试");

        assertNull(log("ID", id));
    }
}
