package com.gd.gdinfo;

/**
 * 自动生成的编译配置类。
 * 
 * 包含有关项目如何编译和构建的信息，如是否为开发版本。
 * @category <code>{@link com.gd.gdinfo.BuildConfig}</code>
 */
public final class BuildConfig {
  /**
   * <code>boolean</code>型常量:是否开发版本
   */
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  /**
   * <code>String</code>型常量:程序包名
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.gd.gdinfo";	
  /**
   * <code>String</code>型常量:构建类型
   */
  public static final String BUILD_TYPE = "debug";
}
