/*
 * Holds one row of the FILTER table along with the filter pack opened from its path. FilterDao
 * reads and fills the five stored fields. resource is not stored; it is created on the first
 * getResource call and reused until the path changes.
 */
package com.module.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import unnamed.FilterPlugin;

/**
 * An installed filter pack (the Filter entity, table FILTER): its priority (place in the local
 * list), the pack path, its key (package name) and version.
 */
@Entity(nameInDb = "FILTER")
public class PrioritizedRecord {
    @Id(autoincrement = true)
    private Long id;
    private int priority;
    private String path;
    private String key;
    private int pluginVersion;

    /** The pack opened from path, on first use. */
    @Transient
    private FilterPlugin resource;

    /**
     * The constructor FilterDao uses to build a record from a cursor row, with arguments in column
     * order.
     */
    public PrioritizedRecord(Long id, int priority, String path, String key, int pluginVersion) {
        this.id = id;
        this.priority = priority;
        this.path = path;
        this.key = key;
        this.pluginVersion = pluginVersion;
    }

    public PrioritizedRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // Forgets the pack opened from the old path so the next getResource opens the new one.
        this.resource = null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(int pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    /**
     * Synchronized so that two threads calling at once don't both create a pack. The first caller
     * creates it from path, and later callers get that same object.
     */
    public synchronized FilterPlugin getResource() {
        if (resource == null) {
            resource = new FilterPlugin(path);
        }
        return resource;
    }
}
