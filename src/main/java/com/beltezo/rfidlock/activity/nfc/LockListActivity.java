package com.beltezo.rfidlock.activity.nfc;

import android.os.Bundle;
import android.view.View;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.activity.BaseActivity;
import com.beltezo.rfidlock.util.ActivityStack;

import java.util.HashMap;

/**
 * Registers itself as a temporary activity for its whole lifetime: added in onCreate, removed in
 * onDestroy.
 */
public abstract class LockListActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    private void _$_clearFindViewByIdCache() {
        HashMap hashMap = _$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Caches views by id. A null result is also stored, but it is looked up again on the next call
     * because a cached null is treated as a miss.
     */
    private View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        _$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_list);
        // Registered after setContentView so the stack only ever holds activities whose layout is
        // set.
        ActivityStack.addTempActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeTempActivity(this);
    }
}
