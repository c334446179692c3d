/*
 * Common AppCompat base for the app's activities; it adds no behaviour of its own.
 */
package com.quaredex.sup.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
