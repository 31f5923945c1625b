/*
 * Base screen for a lock list. On creation it inflates the activity_lock_list layout and adds
 * itself to ActivityStack's temporary activities, and it removes itself when destroyed. A lazily
 * built map from view id to view lets repeated lookups skip findViewById.
 */
package com.beltezo.rfidlock.activity.nfc;

import android.os.Bundle;
import android.view.View;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.activity.BaseActivity;
import com.beltezo.rfidlock.util.ActivityStack;

import java.util.HashMap;

public abstract class LockListActivity extends BaseActivity {
    private HashMap viewCache;

    private void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * A view that is not found is stored as null, so the next get also returns null and
     * findViewById runs again.
     */
    private View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_list);
        // This is paired with removeTempActivity in onDestroy, so the entry lasts only as long as
        // this activity.
        ActivityStack.addTempActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeTempActivity(this);
    }
}
