package com.snail.statics.db;

import com.snail.statics.task.TaskType;

/**
 * One queued event: its row id, its queue and its JSON.
 */
public class TaskRecord {
    /**
     * Fields are final; a record never changes, even when saveRecord stores it again under a new
     * row id.
     */
    private final long id;
    private final TaskType type;
    private final String json;

    public TaskRecord(long id, TaskType type, String json) {
        this.id = id;
        this.type = type;
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public TaskType getType() {
        return type;
    }

    public String getJson() {
        return json;
    }
}
