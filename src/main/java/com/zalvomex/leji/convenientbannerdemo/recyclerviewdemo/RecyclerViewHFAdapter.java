/*
 * A class that declares no fields, constructors or methods.
 */
package com.zalvomex.leji.convenientbannerdemo.recyclerviewdemo;

public class RecyclerViewHFAdapter {
}
