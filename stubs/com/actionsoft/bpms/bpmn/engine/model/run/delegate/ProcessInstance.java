// Stand-in for the platform's process instance: its id only.
package com.actionsoft.bpms.bpmn.engine.model.run.delegate;

public class ProcessInstance {
    private final String id;

    public ProcessInstance(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
