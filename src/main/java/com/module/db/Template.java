/*
 * Holds one row of the TEMPLATE table along with the pack opened from its path. TemplateDao reads
 * and fills the five stored fields. resource is not stored; it is created on the first getResource
 * call and reused until the path changes.
 */
package com.module.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import unnamed.EnterFuncParser;

/**
 * An installed template pack: its place in the local list, the zip path, the pack's key (package
 * name) and version.
 */
@Entity
public class Template {
    @Id(autoincrement = true)
    private Long id;
    private int index;
    private String path;
    private String key;
    private int pluginVersion;

    /** The pack opened from path, on first use. */
    @Transient
    private EnterFuncParser resource;

    /**
     * Used by TemplateDao to build a template from a cursor row, with arguments in column order.
     */
    public Template(Long id, int index, String path, String key, int pluginVersion) {
        this.id = id;
        this.index = index;
        this.path = path;
        this.key = key;
        this.pluginVersion = pluginVersion;
    }

    public Template() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // Drops the parser built for the old path, so the next getResource builds one for the new
        // path.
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
     * Synchronized, so concurrent first calls end up with one EnterFuncParser. It is built from
     * the current path and returned again on each call until setPath resets it.
     */
    public synchronized EnterFuncParser getResource() {
        if (resource == null) {
            resource = new EnterFuncParser(path);
        }
        return resource;
    }
}
