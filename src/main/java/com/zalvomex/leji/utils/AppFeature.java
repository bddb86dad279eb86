/*
 * Holds the build branch switch; OnlineUtils picks its backend host from mProject.
 */
package com.zalvomex.leji.utils;

/**
 * App各类分支定义
 */

public class AppFeature {

    public static String TESTSERVER = "test";
    public static String FULLSERVER = "full";

    public static String mProject = AppFeature.FULLSERVER;

}
