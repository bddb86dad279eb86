/*
 * Declares the welcome screen as a BaseActivity with no behavior of its own.
 */
package com.zalvomex.leji;

public class WelcomeActivity extends BaseActivity {
}
