package com.module.store.activity;

import com.library.base.BaseActivity;

/**
 * The detail screens of one store resource (sticker, filter, template pack); the home counts them
 * on the activity stack.
 */
public abstract class BaseStoreResDetailActivity extends BaseActivity {
}
