/*
 * Empty AppCompatActivity subclass that the app's screens can share as a common parent.
 */
package com.zaltatro.showguys.framework.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

}
