/*
 * Runs as an interrupt listener on a form's before-save event and passes its execution context to
 * recordFormChanges.execute, which logs field changes; it always returns true when logging throws
 * nothing.
 */
package dn;

import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.bpmn.engine.listener.InterruptListener;

//在流程绑定业务-表单-标签设置-“保存前”事件中加入此类
public class formBeforeSave extends InterruptListener {

    @Override
    public String getDescription() {
        return "表单保存前事件，记录日志";
    }

    @Override
    public boolean execute(ProcessExecutionContext param) throws Exception {
        param.getParameterOfString("$BOID");
        param.getParameterOfString("$FORMID");
        param.getParameterOfString("$BONAME");
        recordFormChanges.execute(param);
        return true;
    }
}
