package com.talderio;

/**
 * 自动生成的一个类，告诉您构建（debug 或 release） 
 */
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
