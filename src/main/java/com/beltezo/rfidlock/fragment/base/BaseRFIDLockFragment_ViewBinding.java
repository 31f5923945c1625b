/*
 * Wires the views of the inflated layout into a BaseRFIDLockFragment's fields and routes three
 * clicks to its methods, then undoes all of it in unbind. The constructor looks up each required
 * view by id and assigns it; the clickable views are kept in private fields so unbind can remove
 * their listeners. ButterKnife.bind in the fragment's onCreateView creates this object, and unbind
 * may run only once.
 */
package com.beltezo.rfidlock.fragment.base;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltezo.rfidlock.R;

public class BaseRFIDLockFragment_ViewBinding<T extends BaseRFIDLockFragment> implements Unbinder {
  /**
   * Cleared at the end of unbind, where null marks that the bindings are gone.
   */
  protected T target;

  private View viewRelease;

  private View viewNfc;

  private View viewBluetooth;

  public BaseRFIDLockFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.lvBluetooth = Utils.findRequiredViewAsType(source, R.id.lv_bluetooth, "field 'lvBluetooth'", ListView.class);
    target.rlBluetoothContainer = Utils.findRequiredViewAsType(source, R.id.rl_bluetooth_container, "field 'rlBluetoothContainer'", LinearLayout.class);
    target.rlNfcContainer = Utils.findRequiredViewAsType(source, R.id.rl_nfc_container, "field 'rlNfcContainer'", RelativeLayout.class);
    target.rlUSBContainer = Utils.findRequiredViewAsType(source, R.id.rl_usb_container, "field 'rlUSBContainer'", RelativeLayout.class);
    target.elecLockChoose = Utils.findRequiredViewAsType(source, R.id.elec_lock_choose, "field 'elecLockChoose'", LinearLayout.class);
    target.tvBluetooth = Utils.findRequiredViewAsType(source, R.id.tv_bluetooth, "field 'tvBluetooth'", TextView.class);
    target.tvNFC = Utils.findRequiredViewAsType(source, R.id.tv_nfc, "field 'tvNFC'", TextView.class);
    target.etLockNum = Utils.findRequiredViewAsType(source, R.id.et_lock_num, "field 'etLockNum'", EditText.class);
    target.btnNextStep = Utils.findRequiredViewAsType(source, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.llSearchContainer = Utils.findRequiredViewAsType(source, R.id.ll_search_container, "field 'llSearchContainer'", LinearLayout.class);
    target.rlBluetoothTip = Utils.findRequiredViewAsType(source, R.id.rl_bluetooth_tip, "field 'rlBluetoothTip'", RelativeLayout.class);
    // tv_release is both a field and a click target, so it is looked up once, then cast and given
    // a listener.
    view = Utils.findRequiredView(source, R.id.tv_release, "field 'tvRelease' and method 'release'");
    target.tvRelease = Utils.castView(view, R.id.tv_release, "field 'tvRelease'", TextView.class);
    viewRelease = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap does not open two release dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.release();
      }
    });
    target.tvDeviceTip = Utils.findRequiredViewAsType(source, R.id.tv_device_tip, "field 'tvDeviceTip'", TextView.class);
    // ll_nfc and ll_bluetooth have no field in the fragment; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.ll_nfc, "method 'setNFC'");
    viewNfc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setNFC();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bluetooth, "method 'setBluetoothOrUSB'");
    viewBluetooth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBluetoothOrUSB();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently, because target is set to null at the
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvBluetooth = null;
    target.rlBluetoothContainer = null;
    target.rlNfcContainer = null;
    target.rlUSBContainer = null;
    target.elecLockChoose = null;
    target.tvBluetooth = null;
    target.tvNFC = null;
    target.etLockNum = null;
    target.btnNextStep = null;
    target.tvDeviceName = null;
    target.llSearchContainer = null;
    target.rlBluetoothTip = null;
    target.tvRelease = null;
    target.tvDeviceTip = null;

    // Removing the listeners stops the views from referencing the fragment through these anonymous
    // classes.
    viewRelease.setOnClickListener(null);
    viewRelease = null;
    viewNfc.setOnClickListener(null);
    viewNfc = null;
    viewBluetooth.setOnClickListener(null);
    viewBluetooth = null;

    this.target = null;
  }
}
