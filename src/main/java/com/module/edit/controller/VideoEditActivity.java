/*
 * Empty activity whose only member reports a null page name.
 */
package com.module.edit.controller;

import com.library.base.BaseActivity;

/**
 * 视频编辑
 */

public class VideoEditActivity extends BaseActivity {
    @Override
    public String getPageName() {
        return null;
    }
}
