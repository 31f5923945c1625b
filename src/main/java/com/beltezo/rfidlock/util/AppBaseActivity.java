package com.beltezo.rfidlock.util;

import com.beltezo.rfidlock.activity.BaseActivity;

/**
 * Base of the location and record-detail screens; everything comes from BaseActivity.
 */
public abstract class AppBaseActivity extends BaseActivity {
}
