/*
 * Base for beans that decide, through isValid, whether their own data passes its checks.
 */
package com.module.store.bean;

public abstract class ValidatableBean {
  public abstract boolean isValid();
}
