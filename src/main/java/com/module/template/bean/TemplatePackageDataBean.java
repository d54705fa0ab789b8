/*
 * Holds one template entry for a list. It is built either from a parsed template package, which
 * marks it READY and copies its version and key, or from explicit fields including a download
 * state. Equality and hashing use only templateId, so two entries with the same id are equal
 * whatever their state or title.
 */
package com.module.template.bean;

import unnamed.EnterFuncParser;

public class TemplatePackageDataBean {

    public String coverUrl;
    public String templateId;
    public String title;
    public String resName;
    public int version;
    public EnterFuncParser info;
    /**
     * Both constructors replace this default. The second one stores whatever type it is given,
     * null included.
     */
    public TYPE state = TYPE.NO_READY;
    public boolean closable;
    public int applyFrom;

    public TemplatePackageDataBean(EnterFuncParser template, String title) {
        this.state = TemplatePackageDataBean.TYPE.READY;
        this.info = template;
        if (template != null) {
            this.version = template.getVersion();
        }
        this.title = title;
        if (template != null) {
            this.templateId = template.getKey();
        }
    }

    public TemplatePackageDataBean(boolean closable, String coverUrl, String title, String resName, String templateId, int applyFrom, TYPE type) {
        this.closable = closable;
        this.state = type;
        this.coverUrl = coverUrl;
        this.title = title;
        this.resName = resName;
        this.templateId = templateId;
        this.applyFrom = applyFrom;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TemplatePackageDataBean)) {
            return false;
        }
        TemplatePackageDataBean data = (TemplatePackageDataBean) obj;
        // Two null ids count as equal, and hashCode returns 0 for a null id to match.
        return this.templateId == null ? data.templateId == null : this.templateId.equals(data.templateId);
    }

    @Override
    public int hashCode() {
        return templateId == null ? 0 : templateId.hashCode();
    }

    public enum TYPE {
        NO_READY, DOWNLOADING, READY
    }

}
