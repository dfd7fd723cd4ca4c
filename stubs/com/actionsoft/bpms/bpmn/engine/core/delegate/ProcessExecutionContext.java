// Stand-in for the platform's event context: the user and the event's parameters.
package com.actionsoft.bpms.bpmn.engine.core.delegate;

import com.actionsoft.bpms.server.UserContext;

import java.util.Map;
import java.util.Objects;

public class ProcessExecutionContext {
    private final UserContext uc;
    private final Map<String, Object> parameters;

    public ProcessExecutionContext(UserContext uc, Map<String, Object> parameters) {
        this.uc = uc;
        this.parameters = parameters;
    }

    public UserContext getUserContext() {
        return uc;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public String getParameterOfString(String name) {
        return Objects.toString(parameters.get(name), null);
    }
}
