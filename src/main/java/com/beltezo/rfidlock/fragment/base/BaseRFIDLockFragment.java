/*
 * Lets the user obtain a lock number from an NFC tag, a classic Bluetooth device or a USB reader,
 * and shows it in the lock number field. Subclasses supply connectDevice, connectUsb, startSearch
 * and requestRFIDLockNumber, and every source ends in requestRFIDLockNumber. The BluetoothView
 * callbacks (showStartSearch, updateBluetoothList, showStopSearch, showBluetoothConnected,
 * showBluetoothDisconnect) edit bluetoothModels in place, a list shared with the list adapter, and
 * then notify it. onResume picks the visible panel from whether the host's NFC adapter is on. The
 * host must be a ScanLockActivity that is also a BaseActivity, since both casts are made, and
 * onCreateView must run before any view callback because it binds the views and creates the list.
 */
package com.beltezo.rfidlock.fragment.base;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.adapter.BluetoothDeviceAdapter;
import com.beltezo.rfidlock.activity.BaseActivity;
import com.beltezo.rfidlock.activity.nfc.ScanLockActivity;
import com.beltezo.rfidlock.fragment.BaseFragment;
import com.beltezo.rfidlock.model.BluetoothModel;
import com.beltezo.rfidlock.util.AppUtils;
import com.beltezo.rfidlock.view.BluetoothView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRFIDLockFragment extends BaseFragment implements AdapterView.OnItemClickListener, BluetoothView {
    @BindView(R.id.lv_bluetooth)
    public ListView lvBluetooth;
    @BindView(R.id.rl_bluetooth_container)
    public LinearLayout rlBluetoothContainer; //蓝牙查找容器
    @BindView(R.id.rl_nfc_container)
    public RelativeLayout rlNfcContainer; //nfc容器
    @BindView(R.id.rl_usb_container)
    public RelativeLayout rlUSBContainer; //usb容器
    /**
     * Rows of the device list, shared by reference with bluetoothAdapter, so each change here must
     * be followed by notifyDataSetChanged; a row with an empty address is the search placeholder
     * added by showStartSearch.
     */
    private List<BluetoothModel> bluetoothModels;
    private BluetoothDeviceAdapter bluetoothAdapter;
    @BindView(R.id.elec_lock_choose)
    public LinearLayout elecLockChoose; //电子锁开启方式的选择
    @BindView(R.id.tv_bluetooth)
    public TextView tvBluetooth; //经典蓝牙、USB选择栏
    @BindView(R.id.tv_nfc)
    public TextView tvNFC; //nfc选择栏
    /**
     * Receives the lock number in setRFIDLockNumber.
     */
    @BindView(R.id.et_lock_num)
    public EditText etLockNum;
    @BindView(R.id.btn_next_step)
    public Button btnNextStep;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.ll_search_container)
    LinearLayout llSearchContainer;
    @BindView(R.id.rl_bluetooth_tip)
    RelativeLayout rlBluetoothTip;
    @BindView(R.id.tv_release)
    TextView tvRelease;
    @BindView(R.id.tv_device_tip)
    TextView tvDeviceTip;
    /**
     * Nothing in this class sets it back to false, so promptEnableNfc shows its dialog at most
     * once per fragment instance unless other code clears this public flag.
     */
    public boolean nfcPromptShown = false; //nfc对话框是否显露
    /**
     * Compared only against "usb"; any other value means Bluetooth, and onCreateView overwrites
     * this default from shared preferences.
     */
    private String connectionType = "ble";
    /**
     * False both when the device has no NFC adapter and when NFC is switched off; the cast
     * requires the host to be a ScanLockActivity.
     */
    private boolean isNfcEnabled() {
        return ((ScanLockActivity) getActivity()).getNfcAdapter() != null && ((ScanLockActivity) getActivity()).getNfcAdapter().isEnabled();
    }

    /**
     * Puts the header back into its searching state, the inverse of showConnectedDevice: name
     * cleared, device tip and search container shown, release action and connected tip hidden.
     */
    private void resetSearchViews() {
        tvDeviceName.setText("");
        tvDeviceTip.setVisibility(View.VISIBLE);
        tvRelease.setVisibility(View.GONE);
        llSearchContainer.setVisibility(View.VISIBLE);
        rlBluetoothTip.setVisibility(View.GONE);
    }

    /**
     * The flag is checked first so that the calls from both onResume and setUserVisibleHint raise
     * one dialog; devices with no NFC adapter and adapters already on are skipped, and the flag is
     * set whether the user later confirms or cancels.
     */
    protected void promptEnableNfc() {
        if (!nfcPromptShown && getActivity() != null && ((ScanLockActivity) getActivity()).getNfcAdapter() != null && !((ScanLockActivity) getActivity()).getNfcAdapter().isEnabled()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.open_nfc)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();

            nfcPromptShown = true;
        }
    }

    /**
     * Switches the header to the connected state; showBluetoothConnected calls it for the matching
     * row and resetSearchViews undoes it.
     */
    protected void showConnectedDevice(String deviceName) {
        tvDeviceName.setText(deviceName);
        tvDeviceTip.setVisibility(View.GONE);
        tvRelease.setVisibility(View.VISIBLE);
        llSearchContainer.setVisibility(View.GONE);
        rlBluetoothTip.setVisibility(View.VISIBLE);
    }

    /**
     * 连接蓝牙设备
     */
    public abstract void connectDevice(String address);

    /**
     * usb读卡器连接
     */
    protected abstract void connectUsb();

    /**
     * 开启扫描
     */
    public abstract void startSearch();

    /**
     * nfc获取到钥匙后的处理
     */
    public void processIntent(Intent intent) {
        // The intent must carry EXTRA_TAG, since tag is dereferenced without a check.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The tag's ID bytes, turned into text by AppUtils, become the lock number handed to the
        // subclass.
        String lockNumber = AppUtils.bytesToHexString(tag.getId());
        requestRFIDLockNumber(lockNumber);
    }

    public abstract void requestRFIDLockNumber(String uuid);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 pairs with the ACTION_REQUEST_ENABLE launches below; search starts only
        // when the user turned Bluetooth on, and a refusal does nothing.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) { // 蓝牙已开启
            startSearch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_rfid_lock, container, false);
        // Binding must come before the list setup below, which uses lvBluetooth.
        ButterKnife.bind(this, rootView);

        // 蓝牙扫描
        bluetoothModels = new ArrayList<>();
        // Adapter and callbacks share this one ArrayList, so the callbacks mutate it and never
        // replace it.
        bluetoothAdapter = new BluetoothDeviceAdapter(getContext(), bluetoothModels);
        lvBluetooth.setOnItemClickListener(this);
        lvBluetooth.setAdapter(bluetoothAdapter);

        // 蓝牙还是USB，默认是蓝牙
        connectionType = AppUtils.getSharedPreferences(getContext(), "bluetooth_or_usb");

        return rootView;
    }

    @OnClick(R.id.tv_release)
    public void release() {
        // Confirming only calls startSearch, so any disconnection is left to that subclass method;
        // Cancel closes the dialog with no effect.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.confirm_to_disconnect)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSearch();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The placeholder row has an empty address, so tapping it does nothing; any other row
        // shows progress and passes its address to connectDevice.
        if (!"".equals(bluetoothModels.get(position).getAddress())) {
            ((BaseActivity) getActivity()).showProgress(R.string.loading, false);
            connectDevice(bluetoothModels.get(position).getAddress());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 pairs with requestPermissions in setBluetoothOrUSB; only the first result
        // is checked, which is the single fine-location permission that method requests.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same enable-or-search step as setBluetoothOrUSB; on a device with no Bluetooth
                // adapter nothing happens and no message is shown.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取蓝牙适配器
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) {
                        startSearch();
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 3);
                    }
                }
            } else {
                showMessage(R.string.no_permission_to_use_bluetooth);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prompts only while the fragment is marked visible to the user; setUserVisibleHint covers
        // it becoming visible later.
        if (getUserVisibleHint()) {
            promptEnableNfc();
        }

        // Re-evaluated on each resume, so returning from NFC settings with NFC on switches to the
        // NFC panel, and with NFC off falls back to Bluetooth or USB.
        if (isNfcEnabled()) {
            showNFC();
        } else {
            showBluetoothOrUSB();
        }
    }

    @OnClick(R.id.ll_bluetooth)
    public void setBluetoothOrUSB() {
        // The "usb" choice skips the location and Bluetooth checks and goes straight to
        // connectUsb.
        if (connectionType.equals("usb")) {
            connectUsb();
        } else {
            // Any result other than DENIED counts as held.
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCheck2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both location permissions must be held before Bluetooth scanning.
            if (permissionCheck != PackageManager.PERMISSION_DENIED && permissionCheck2 != PackageManager.PERMISSION_DENIED) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取蓝牙适配器
                if (bluetoothAdapter != null) {
                    // If Bluetooth is off, the system enable dialog is launched with request code
                    // 3 and the search continues in onActivityResult.
                    if (bluetoothAdapter.isEnabled()) {
                        startSearch();
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 3);
                    }
                }
            } else {
                String[] permissions;
                // Both branches request the same fine-location permission; they differ only in the
                // message shown when the system says a rationale is due.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    showMessage(R.string.no_permission_to_use_bluetooth);
                    permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                } else {
                    permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                }
                // The answer arrives in onRequestPermissionsResult with request code 2.
                requestPermissions(permissions, 2);
            }
        }
    }

    @OnClick(R.id.ll_nfc)
    public void setNFC() {
        // Tapping NFC never switches the panel; it offers the settings dialog only when NFC exists
        // but is off, does nothing when NFC is already on, and onResume does the switching
        // afterwards.
        if (((ScanLockActivity) getActivity()).getNfcAdapter() != null) {
            if (!isNfcEnabled()) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.open_nfc)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        } else {
            showMessage(R.string.not_support_nfc);
        }
    }

    @Override
    public void setRFIDLockNumber(String num) {
        ((BaseActivity) getActivity()).hideProgress();
        // Also hides the progress started by showLoading or onItemClick.
        etLockNum.setText(num);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pairs with the check in onResume so the prompt appears both when the fragment resumes
        // visible and when it becomes visible later.
        if (isVisibleToUser) {
            promptEnableNfc();
        }
    }

    @Override
    public void showBluetoothConnected() {
        ((BaseActivity) getActivity()).hideProgress();
        // All rows are cleared first, then the one whose address matches the last saved address
        // is marked connected and drives the connected-device header.
        for (BluetoothModel model : bluetoothModels) {
            model.setConnected(false);
        }
        // If the saved address is empty or not in the list, every row stays disconnected and the
        // header is left unchanged.
        String lastAddress = AppUtils.getLastBluetoothAddress(getContext());

        for (BluetoothModel model : bluetoothModels) {
            if (!TextUtils.isEmpty(lastAddress) && lastAddress.equals(model.getAddress())) {
                model.setConnected(true);
                showConnectedDevice(model.getDeviceName());
                // updateBluetoothList keeps addresses unique, so at most one row can match.
                break;
            }
        }
        bluetoothAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBluetoothDisconnect() {
        // getActivity() is null once the fragment is detached; these checks let the callback
        // arrive late without failing on the cast.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgress();
        }
        for (BluetoothModel model : bluetoothModels) {
            model.setConnected(false);
        }
        bluetoothAdapter.notifyDataSetChanged();
        // Losing the connection restarts discovery automatically, unless the screen has closed:
        // its release drops the link too.
        if (getActivity() != null) {
            this.startSearch();
        }
    }

    /**
     * tvBluetooth's label and the visible container both follow connectionType.
     */
    public void showBluetoothOrUSB() {
        elecLockChoose.setVisibility(View.VISIBLE);
        rlNfcContainer.setVisibility(View.GONE);
        if (connectionType.equals("usb")) {
            tvBluetooth.setText(R.string.usb);
            rlUSBContainer.setVisibility(View.VISIBLE);
            rlBluetoothContainer.setVisibility(View.GONE);
        } else {
            tvBluetooth.setText(R.string.bluetooth);
            rlUSBContainer.setVisibility(View.GONE);
            rlBluetoothContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        ((BaseActivity) getActivity()).showProgress(R.string.loading, false);
    }

    @Override
    public void showMessage(int messageId) {
        // Skipped entirely when detached, so a late message neither hides progress nor shows text.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgress();
            AppUtils.showInfo(getContext(), messageId);
        }
    }

    /**
     * The chooser is hidden too, so while NFC is on the user cannot pick Bluetooth or USB here.
     */
    public void showNFC() {
        elecLockChoose.setVisibility(View.GONE);
        rlNfcContainer.setVisibility(View.VISIBLE);
        rlUSBContainer.setVisibility(View.GONE);
        rlBluetoothContainer.setVisibility(View.GONE);
    }

    @Override
    public void showStartSearch() {
        bluetoothModels.clear();
        // The placeholder is found later by this loading name in showStopSearch and ignored by its
        // empty address in onItemClick.
        bluetoothModels.add(new BluetoothModel(getString(R.string.bluetooth_loading), ""));
        bluetoothAdapter.notifyDataSetChanged();

        resetSearchViews();
    }

    @Override
    public void showStopSearch() {
        // Removes the placeholder only while it is still first; results appended by
        // updateBluetoothList stay, so [loading, A, B] becomes [A, B].
        if (getActivity() != null && bluetoothModels.size() > 0) {
            if (getString(R.string.bluetooth_loading).equals(bluetoothModels.get(0).getDeviceName())) {
                bluetoothModels.remove(0);
                bluetoothAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateBluetoothList(String name, String address) {
        BluetoothModel bluetoothModel = new BluetoothModel(name, address);

        int matchFilterCount = 0;
        for (BluetoothModel model : bluetoothModels) {
            // Matching is by address only, so a second report of a listed address is dropped even
            // with a new name; the count only matters as zero or not.
            if (bluetoothModel.getAddress().equals(model.getAddress())) {
                matchFilterCount++;
            }
        }

        if (matchFilterCount == 0) {
            bluetoothModels.add(bluetoothModel);
        }
        bluetoothAdapter.notifyDataSetChanged();
    }

}
