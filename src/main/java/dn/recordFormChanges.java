/*
 * Writes field-level change logs for business objects before they are saved. execute passes the
 * main form BO and then each grid row to record(uc, BO, remark), which opens its own transaction
 * and calls the four-argument record; the Map overloads first build a BO and then route to one of
 * those two. The core record reads the stored row by id on the same connection, skips system
 * columns, compares old and new values, and converts raw values to display text through a SQL or
 * dictionary lookup taken from each field's component setting. If any field was added or changed,
 * it creates a log process instance and a log BO that holds both a raw JSON description and a
 * readable one.
 */
package dn;

import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.design.model.BOItemModel;
import com.actionsoft.bpms.bo.design.model.BOModel;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.util.DBSql;
import com.actionsoft.sdk.local.SDK;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class recordFormChanges {

    //记录表单的修改，对应字段写入日志表，用于记录字段的变化，并生成流程实例
    final private static String[] excludesArray = {"ID", "ORGID", "BINDID", "CREATEDATE", "CREATEUSER", "UPDATEDATE", "UPDATEUSER", "PROCESSDEFID", "ISEND"};

    /**
     * Returns true whenever nothing is thrown; a failure on the main form propagates, while grid
     * failures are caught below.
     */
    public static boolean execute(ProcessExecutionContext param) throws Exception {
        UserContext uc = param.getUserContext();
        param.getParameterOfString("$BOID");
        param.getParameterOfString("$FORMID");
        param.getParameterOfString("$BONAME");
        BO formData = (BO) param.getParameter("$FORMDATA");
        //主表保存
        record(uc, formData, "表单保存");

        //明细表保存
        try {
            // The grid parameter may be absent; when present, the unchecked cast assumes a list of
            // BO rows, each logged in its own transaction.
            Object gridData = param.getParameter("$GRIDDATA");
            if (gridData != null) {
                List<BO> gridDataList = (List<BO>) gridData;
                for (BO rowData : gridDataList) {
                    record(uc, rowData, "表单保存");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 传入BO自动获取oldvalue（即保存之前的值）
     *
     * @param uc
     * @param formData
     * @param remark
     * @throws SQLException
     */
    public static void record(UserContext uc, BO formData, String remark) throws SQLException {
        Connection conn = null;
        try {
            conn = DBSql.open();
            // Auto-commit is off, so the old-row read, the display lookups and the log BO insert
            // on this connection commit or roll back together.
            conn.setAutoCommit(false);
            record(uc, formData, remark, conn);
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                conn.rollback();
            }
            throw new SQLException(e.getMessage(), e);
        } finally {
            DBSql.close(conn);
        }
    }

    /**
     * 使用Map传入新值，自动获取oldvalue（即保存之前的值）
     *
     * @param uc
     * @param boName
     * @param formData
     * @param remark
     * @throws Exception
     */
    public static void record(UserContext uc, String boName, Map<String, Object> formData, String remark) throws Exception {
        record(uc, boName, formData, remark, null);
    }

    /**
     * 使用Map传入新值，conn为空时自行开启连接
     *
     * @param uc
     * @param boName
     * @param formData
     * @param remark
     * @param conn
     * @throws Exception
     */
    public static void record(UserContext uc, String boName, Map<String, Object> formData, String remark, Connection conn) throws Exception {
        // Needs an ID plus at least one other key: {ID=5} alone has size 1 and returns silently,
        // as do null and empty maps.
        if (formData == null || formData.isEmpty() || !formData.containsKey("ID") || formData.size() < 2) {
            return;
        }
        //没有传入boName时，不记录
        if (StringUtils.isBlank(boName)) {
            return;
        }
        // Every map entry, ID included, is copied into the BO; ID itself is later skipped by the
        // exclude list.
        BOModel boModel = BOCache.getInstance().getModelByEntityName(boName);
        String ID = formData.get("ID").toString();
        BO bo = new BO();
        bo.setModel(boModel);
        bo.setId(ID);
        bo.setAll(formData);
        // A null conn means a self-managed transaction; otherwise the caller's connection is used
        // and committing is left to the caller.
        if (conn == null) {
            record(uc, bo, remark);
        } else {
            record(uc, bo, remark, conn);
        }
    }

    /**
     * 记录日志
     *
     * @param uc
     * @param formData 新值
     * @param remark
     * @param conn
     */
    public static void record(UserContext uc, BO formData, String remark, Connection conn) throws Exception {
        try {
            Map<String, Object> formDataMap = formData.asMap();    //表单值
            BOModel boModel = formData.getModel();
            String boName = boModel.getName();
            String boId = formData.getId();

            boolean isCreate = true;
            // Reads the stored row by id on the given connection; null means the record is new
            // (log type create), otherwise this is an update against the values still in the
            // database.
            BO orgBO = SDK.getBOAPI().query(boName).connection(conn).detailById(boId);
            Map<String, Object> orgBOMap = null;
            if (orgBO != null) {
                //老bo存在，则为更新
                isCreate = false;
                orgBOMap = orgBO.asMap();
            }
            //修改或新增字段集合
            Map<String, String> OPER_DESCRIPTION = new HashMap<>();
            Map<String, String> OPER_DESCRIPTION_TRANS = new HashMap<>();

            for (Map.Entry<String, Object> entry : formDataMap.entrySet()) {
                String colName = entry.getKey();    //表单值，字段名
                //是否排除值，在排除数组中，则不进行后续操作
                boolean isExclude = false;
                for (String key : excludesArray) {
                    if (key.equals(colName)) {
                        isExclude = true;
                        break;
                    }
                }
                if (isExclude) {
                    continue;
                }

                try {
                    // Keys unknown to the model are printed and skipped.
                    BOItemModel boItemModel = boModel.getItem(colName);
                    if (boItemModel == null) {
                        System.out.println("字段：" + colName + "--查找失败");
                        continue;
                    } else {
                        System.out.println(boItemModel.toString());
                    }

                    String sql = null;
                    // A dataSource of type SQL wraps the configured sqlselect as a subquery, keeps
                    // rows whose sqlget column appears in the comma-separated value via
                    // find_in_set, and joins their sqlshow values with GROUP_CONCAT; e.g. value
                    // "3,7" matching rows shown as A and B gives "A,B".
                    String componentSetting = boItemModel.getComponentSetting();
                    if (StringUtils.isNotBlank(componentSetting)) {
                        JSONObject jsonObject = JSONObject.parseObject(componentSetting);        //将String转化为Json

                        if (jsonObject.containsKey("dataSource")) {
                            JSONObject dataSource = jsonObject.getJSONObject("dataSource");
                            String dataSourceType = dataSource.getString("type");
                            if (dataSourceType.equals("SQL")) {
                                String getValueColumn = dataSource.getString("sqlget");
                                String getShowValueColumn = dataSource.getString("sqlshow");
                                sql = "select GROUP_CONCAT(" + getShowValueColumn + ") as showti from (" + dataSource.getString("sqlselect") + ") t where find_in_set(" + getValueColumn + ",?)>0 ";
                                // @ placeholders are resolved by executeAtScript with the user
                                // context before the query runs.
                                if (sql.contains("@")) {
                                    //如果SQL中存在@符号,需要提前去变量
                                    sql = SDK.getRuleAPI().executeAtScript(sql, uc);
                                }
                                System.out.println("sql：" + sql);
                            } else if (dataSourceType.equals("KEYDICT")) {
                                // KEYDICT works the same way against dictionary items, matching
                                // ITEMNO to the value and returning the joined CNNAME values.
                                sql = "select GROUP_CONCAT(CNNAME) as showti from bo_act_dict_kv_item where DICTKEY='" + dataSource.getString("keydict") + "' and find_in_set(ITEMNO,?)>0 ";
                            } else {
                                System.out.println("未配置componentSetting：" + componentSetting);
                            }
                        }
                    }
                    //将字段值(可能是id)，通过sql转为文字
                    String NEWVALUE = Objects.toString(entry.getValue(), "");
                    //新值的展示值
                    String NEWDISPLAYVALUE = null;
                    // With no SQL or a blank value, NEWDISPLAYVALUE stays null and the raw value
                    // is used in the readable description.
                    if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(NEWVALUE)) {
                        NEWDISPLAYVALUE = DBSql.getString(conn, sql, NEWVALUE);
                    }


                    String colTitle = boItemModel.getTitle();
                    //更新或者新增的，以此作为用户修改的依据
                    if (!isCreate && orgBOMap.containsKey(colName)) {
                        //更新  且 该要更新的字段存在
                        //旧值  和  新值不相等
                        if (!ObjectEqualsOptimized.objectEquals(orgBOMap.get(colName), entry.getValue())) {
                            String OLDVALUE = Objects.toString(orgBOMap.get(colName), "");
                            //旧值的展示值
                            String OLDDISPLAYVALUE = null;
                            if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(OLDVALUE)) {
                                OLDDISPLAYVALUE = DBSql.getString(conn, sql, OLDVALUE);
                            }
                            //格式化为展示值
                            OLDVALUE = ObjectEqualsOptimized.formatForDisplay(OLDVALUE);
                            OLDDISPLAYVALUE = ObjectEqualsOptimized.formatForDisplay(OLDDISPLAYVALUE);
                            NEWVALUE = ObjectEqualsOptimized.formatForDisplay(NEWVALUE);
                            NEWDISPLAYVALUE = ObjectEqualsOptimized.formatForDisplay(NEWDISPLAYVALUE);
                            //字段名-值
                            OPER_DESCRIPTION.put(colName, OLDVALUE + "→" + NEWVALUE);
                            //title-显示名-即中文
                            OPER_DESCRIPTION_TRANS.put(colTitle, (StringUtils.isBlank(OLDDISPLAYVALUE) ? OLDVALUE : OLDDISPLAYVALUE) + "→" + (StringUtils.isBlank(NEWDISPLAYVALUE) ? NEWVALUE : NEWDISPLAYVALUE));
                        }
                    } else if (isCreate) {
                        NEWVALUE = ObjectEqualsOptimized.formatForDisplay(NEWVALUE);
                        NEWDISPLAYVALUE = ObjectEqualsOptimized.formatForDisplay(NEWDISPLAYVALUE);
                        OPER_DESCRIPTION.put(colName, NEWVALUE);
                        OPER_DESCRIPTION_TRANS.put(colTitle, StringUtils.isBlank(NEWDISPLAYVALUE) ? NEWVALUE : NEWDISPLAYVALUE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No entries means nothing is written, so an update with no differences creates
            // neither a process instance nor a log.
            if (!OPER_DESCRIPTION.isEmpty()) {
                //创建日志流程实例
                ProcessInstance boProcessInstance = SDK.getProcessAPI().createBOProcessInstance("obj_f096df04847f4d3bbafa06dcb102b8b8", uc.getUID(), "操作日志数据-" + boName + "：" + boId);

                //创建日志
                BO logBO = new BO();
                // The new process instance's id binds the log BO to it.
                logBO.setBindId(boProcessInstance.getId());
                logBO.set("USERID", uc.getUID());
                logBO.set("USERNAME", uc.getUserName());
                logBO.set("OPER_TIME", DateUtil.getCurrentDateTime());
                //操作类型：新增800，更新802
                logBO.set("OPER_TYPE_ID", isCreate ? "800" : "802");
                //操作对象
                logBO.set("OPER_OBJECT_ID", boId);
                logBO.set("OPER_OBJECT_BO", boName);
                logBO.set("OPER_OBJECT_BOTITLE", boModel.getTitle());
                logBO.set("OPER_DESCRIPTION", JSONObject.toJSONString(OPER_DESCRIPTION));
                // Pairs are joined as "title：value" separated by "|"; both maps are HashMaps, so
                // the pair order is not defined.
                String trans = OPER_DESCRIPTION_TRANS.entrySet().stream().map(mapEntry -> mapEntry.getKey() + "：" + mapEntry.getValue()).collect(Collectors.joining("|"));
                logBO.set("OPER_DESCRIPTION_TRANS", trans);
                logBO.set("REMARK", remark);
                // The insert uses the passed connection, so it commits with the caller's
                // transaction.
                SDK.getBOAPI().create("BO_EU_DNSYS_OPER_LOG", logBO, boProcessInstance, uc, conn);
            }
        } catch (Exception e) {
            // Any failure is printed and rethrown as a plain Exception whose message is prefixed,
            // so callers see it as a logging failure.
            e.printStackTrace();
            throw new Exception("操作日志记录失败：" + e.getMessage());
        }
    }

}
