/*
 * Base screen for scanning a lock, with a tab bar and a two-page pager. Page 0 belongs to an
 * ordinary lock and page 1 to an electronic one. selectOrdinaryLock or selectElecLock moves the
 * pager, records the lock type and stores a message resource. After that, onPageScrolled pulls any
 * drag away from the chosen page back and shows the stored message. Each onResume reruns initNfc,
 * which checks for an adapter, records whether NFC is on and enables foreground dispatch for
 * discovered tags. onPause turns dispatch off when nfcSupported is true. Subclasses get the
 * fragment list, the title list and the NFC objects through getters and setters.
 */
package com.beltezo.rfidlock.activity.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.activity.BaseActivity;
import com.beltezo.rfidlock.customview.CustomerViewpager;
import com.beltezo.rfidlock.types.LockType;
import com.beltezo.rfidlock.util.ActivityStack;
import com.beltezo.rfidlock.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ScanLockActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private boolean deviceSupported = true;
    private boolean nfcSupported;
    /**
     * The type stays NONE until a select method runs, and until then onPageScrolled leaves paging
     * free.
     */
    private LockType lockType = LockType.NONE;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter tagFilter;
    /**
     * A value of zero means there is no message; goToPage shows the message only when it is
     * non-zero.
     */
    private int messageRes;
    private ArrayList<String> pageTitleList;
    private ArrayList<Fragment> fragmentList;
    /**
     * This map holds Integer view ids and the views that findCachedViewById found for them; an id
     * that was not found maps to null and is looked up again next time.
     */
    private HashMap viewCache;

    /**
     * For example, after selectElecLock(someString), a drag that starts on page 0 calls
     * goToPage(1). That moves the pager to page 1 and shows someString, once for each scroll
     * callback.
     */
    private void goToPage(int page) {
        CustomerViewpager viewPager = (CustomerViewpager) findCachedViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
        if (messageRes != 0) {
            AppUtils.showInfo(this, messageRes);
        }
    }

    private void initNfc() {
        // After this method, nfcSupported means an adapter exists and is switched on, while
        // deviceSupported records only whether an adapter exists. initNfc can clear
        // deviceSupported but never sets it back to true.
        nfcSupported = true;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this.getApplicationContext());
        if (nfcAdapter == null) {
            AppUtils.showInfo(this, R.string.not_support_nfc);
            nfcSupported = false;
            deviceSupported = false;
        } else {
            if (nfcAdapter != null) {
                nfcSupported = nfcAdapter.isEnabled();
            }
            if (nfcSupported) {
                // These objects are built only while NFC is on. When it is off, pendingIntent and
                // tagFilter keep their earlier values, or stay null.
                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                IntentFilter intentFilter = tagFilter;
                if (intentFilter != null) {
                    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                }
                // Dispatch is enabled inside initNfc itself, so onResume needs no separate start
                // call.
                enableNfcDispatch();
            }
        }
    }

    /**
     * This does nothing when either the filter or the adapter is null, for example before NFC has
     * ever been found switched on.
     */
    private void enableNfcDispatch() {
        IntentFilter intentFilter = tagFilter;
        if (intentFilter != null) {
            if (nfcAdapter != null) {
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{intentFilter}, null);
            }
        }
    }

    private void disableNfcDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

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

    public final ArrayList<Fragment> getFragmentList() {
        return fragmentList;
    }

    public final NfcAdapter getNfcAdapter() {
        return nfcAdapter;
    }

    public final ArrayList<String> getPageTitleList() {
        return pageTitleList;
    }

    public final PendingIntent getPi() {
        return pendingIntent;
    }

    /**
     * getRes and setRes read and write the same message id that the select methods store and that
     * goToPage shows.
     */
    public final int getRes() {
        return messageRes;
    }

    public final IntentFilter getTagDetected() {
        return tagFilter;
    }

    public final boolean isDeviceSupport() {
        return deviceSupported;
    }

    public final boolean isSupportNFC() {
        return nfcSupported;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan_lock);
        ActivityStack.addTempActivity(this);
        TabLayout tabLayout = (TabLayout) findCachedViewById(R.id.tabLayout);
        if (tabLayout != null) {
            // The first color is used for unselected tab text and the second for the selected tab.
            tabLayout.setTabTextColors(
                    ContextCompat.getColor(this, R.color.fifty_white),
                    ContextCompat.getColor(this, R.color.white));
        }
        CustomerViewpager viewPager = (CustomerViewpager) findCachedViewById(R.id.viewPager);
        if (viewPager != null) {
            // Registering this activity as the listener is what lets onPageScrolled hold the pager
            // on the page of the selected lock type.
            viewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeTempActivity(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Keeps the pager on the page of the selected lock type when the user swipes away from it.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        CustomerViewpager viewPager = (CustomerViewpager) findCachedViewById(R.id.viewPager);
        // positionOffset > 0 means a drag toward the other page has started. The pager is snapped
        // back and the stored message is shown, once for each scroll callback.
        if (viewPager != null && viewPager.getCurrentItem() == 1 && lockType == LockType.Ordinary &&
                positionOffset > 0) {
            goToPage(0);
            return;
        }
        CustomerViewpager viewPager2 = (CustomerViewpager) findCachedViewById(R.id.viewPager);
        if (viewPager2 != null && viewPager2.getCurrentItem() == 0 && lockType == LockType.Electronic &&
                positionOffset > 0) {
            goToPage(1);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The check uses nfcSupported from the last initNfc, which was true exactly when that call
        // built the filter and enabled dispatch, unless a setter changed it since.
        if (nfcSupported) {
            disableNfcDispatch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initNfc();
    }

    /**
     * Besides moving to page 1, this sets the type and message, so later drags away from page 1
     * are snapped back and the message is shown.
     */
    public final void selectElecLock(int messageRes) {
        CustomerViewpager viewPager = (CustomerViewpager) findCachedViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        lockType = LockType.Electronic;
        this.messageRes = messageRes;
    }

    /**
     * This mirrors selectElecLock for page 0, and the message is shown whenever a drag away from
     * page 0 is snapped back.
     */
    public final void selectOrdinaryLock(int messageRes) {
        CustomerViewpager viewPager = (CustomerViewpager) findCachedViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        lockType = LockType.Ordinary;
        this.messageRes = messageRes;
    }

    public final void setDeviceSupport(boolean deviceSupported) {
        this.deviceSupported = deviceSupported;
    }

    public final void setFragmentList(ArrayList<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    /**
     * The NFC setters overwrite state that initNfc also writes. The next onResume replaces
     * nfcAdapter and nfcSupported again, and replaces pendingIntent and tagFilter too when NFC is
     * on.
     */
    public final void setNfcAdapter(NfcAdapter nfcAdapter) {
        this.nfcAdapter = nfcAdapter;
    }

    public final void setPageTitleList(ArrayList<String> pageTitleList) {
        this.pageTitleList = pageTitleList;
    }

    public final void setPi(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public final void setRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public final void setSupportNFC(boolean nfcSupported) {
        this.nfcSupported = nfcSupported;
    }

    public final void setTagDetected(IntentFilter intentFilter) {
        tagFilter = intentFilter;
    }
}
