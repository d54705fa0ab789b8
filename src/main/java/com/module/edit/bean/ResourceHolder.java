package com.module.edit.bean;

import android.content.res.Resources;

/**
 * Plain holder with public fields. Nothing here sets or checks them.
 */
public class ResourceHolder {
    public Resources resources;
    public int id;
    public int width;
    public int height;
    public int resId;
    public String name;
}
