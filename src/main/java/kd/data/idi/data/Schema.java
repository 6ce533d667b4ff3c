/*
 * Holds the task scene ids of a schema; FGPTASRefrenceHelper makes one reference row per distinct
 * id, and none when the list is null.
 */
package kd.data.idi.data;

import java.util.List;

/**
 * 方案配置，以JSON保存在idi_schema的rule_tag字段
 */
public class Schema {

    /** 使用方案的AI任务场景 */
    private List<Long> taskSceneIds;

    public List<Long> getTaskSceneIds() {
        return taskSceneIds;
    }

    public void setTaskSceneIds(List<Long> taskSceneIds) {
        this.taskSceneIds = taskSceneIds;
    }
}
