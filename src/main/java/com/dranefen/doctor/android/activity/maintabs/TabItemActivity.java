/*
 * An empty BaseActivity subclass that adds no views, events or behavior.
 */
package com.dranefen.doctor.android.activity.maintabs;

import com.dranefen.doctor.android.BaseActivity;

public class TabItemActivity extends BaseActivity {
}
