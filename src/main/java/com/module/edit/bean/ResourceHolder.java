package com.module.edit.bean;

import android.content.res.Resources;

/**
 * Plain holder with public fields. Nothing here sets or checks them. For a sticker: resources
 * and id of its picture, resId the width it is first placed at, height its index in the pack,
 * name the pack's key.
 */
public class ResourceHolder {
    public Resources resources;
    public int id;
    public int width;
    public int height;
    public int resId;
    public String name;
    public boolean enabled;
}
