// Stands in for the host platform's API.
package kd.bos.entity.plugin;

import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables;

    public OperateOption(Map<String, String> variables) {
        this.variables = variables;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
