// Stand-in for the platform's event listener that may stop the action: execute returns false to stop it.
package com.actionsoft.bpms.bpmn.engine.listener;

import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;

public abstract class InterruptListener {

    public abstract String getDescription();

    public abstract boolean execute(ProcessExecutionContext param) throws Exception;
}
