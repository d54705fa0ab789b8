package com.snail.statics.task;

/**
 * The three queues: now (realtime, sent after 5 s), common (batched), lazy (sent when many wait or
 * long after the last lazy upload).
 */
public enum TaskType {
    /**
     * The names are stored in the type column, so renaming a constant leaves its queued rows
     * unreachable.
     */
    common, now, lazy
}
