package com.beltezo.rfidlock;

/**
 * View ids and styleables under the names the code uses: ViewIds.Id.x and ViewIds.id.x are both
 * R.id.x. Each nested class holds exactly the ids used through it.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final class Id {
        public static final int btnDone = R.id.btnDone;
        public static final int btnNextStep = R.id.btnNextStep;
        public static final int btnPreviewRecord = R.id.btnPreviewRecord;
        public static final int btnSubmit = R.id.btnSubmit;
        public static final int btnTakePhoto = R.id.btnTakePhoto;
        public static final int btnUpload = R.id.btnUpload;
        public static final int btn_next_step = R.id.btn_next_step;
        public static final int cameraView = R.id.cameraView;
        public static final int elecLockChoose = R.id.elecLockChoose;
        public static final int elecLockSize = R.id.elecLockSize;
        public static final int etExceptionContent = R.id.etExceptionContent;
        public static final int etNote = R.id.etNote;
        public static final int etOrderNum = R.id.etOrderNum;
        public static final int etSender = R.id.etSender;
        public static final int et_lock_num = R.id.et_lock_num;
        public static final int gvMenu = R.id.gvMenu;
        public static final int ivIndex = R.id.ivIndex;
        public static final int ivOne = R.id.ivOne;
        public static final int ivSettings = R.id.ivSettings;
        public static final int ivThree = R.id.ivThree;
        public static final int ivTwo = R.id.ivTwo;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int iv_splash_pic = R.id.iv_splash_pic;
        public static final int llBluetooth = R.id.llBluetooth;
        public static final int llChoose = R.id.llChoose;
        public static final int llException = R.id.llException;
        public static final int llIndex = R.id.llIndex;
        public static final int llNfc = R.id.llNfc;
        public static final int llPhotos = R.id.llPhotos;
        public static final int llSearchContainer = R.id.llSearchContainer;
        public static final int llSettings = R.id.llSettings;
        public static final int lvBluetooth = R.id.lvBluetooth;
        public static final int lvLockList = R.id.lvLockList;
        public static final int lvSettings = R.id.lvSettings;
        public static final int ordinaryLockSize = R.id.ordinaryLockSize;
        public static final int progress = R.id.progress;
        public static final int rlBluetoothContainer = R.id.rlBluetoothContainer;
        public static final int rlBluetoothTip = R.id.rlBluetoothTip;
        public static final int rlNfcContainer = R.id.rlNfcContainer;
        public static final int rl_ad = R.id.rl_ad;
        public static final int rl_default = R.id.rl_default;
        public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
        public static final int tabLayout = R.id.tabLayout;
        public static final int titleLocation = R.id.titleLocation;
        public static final int titleLockList = R.id.titleLockList;
        public static final int titleScanLockNumber = R.id.titleScanLockNumber;
        public static final int titleScanOrder = R.id.titleScanOrder;
        public static final int titleTakePhoto = R.id.titleTakePhoto;
        public static final int titleUpload = R.id.titleUpload;
        public static final int titleView = R.id.titleView;
        public static final int totalLockSize = R.id.totalLockSize;
        public static final int ttvAddress = R.id.ttvAddress;
        public static final int ttvLockNumber = R.id.ttvLockNumber;
        public static final int ttvNote = R.id.ttvNote;
        public static final int ttvOrderNumber = R.id.ttvOrderNumber;
        public static final int tvBluetooth = R.id.tvBluetooth;
        public static final int tvDeviceName = R.id.tvDeviceName;
        public static final int tvDeviceTip = R.id.tvDeviceTip;
        public static final int tvExceptionContent = R.id.tvExceptionContent;
        public static final int tvIndex = R.id.tvIndex;
        public static final int tvRelease = R.id.tvRelease;
        public static final int tvSettings = R.id.tvSettings;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_text_tip = R.id.tv_text_tip;
        public static final int tv_title = R.id.tv_title;
        public static final int viewPager = R.id.viewPager;
        public static final int webView = R.id.webView;
        public static final int zxingview = R.id.zxingview;
    }

    public static final class id {
        public static final int btnDone = R.id.btnDone;
        public static final int btnNextStep = R.id.btnNextStep;
        public static final int btnPreviewRecord = R.id.btnPreviewRecord;
        public static final int elecLockSize = R.id.elecLockSize;
        public static final int etExceptionContent = R.id.etExceptionContent;
        public static final int lvLockList = R.id.lvLockList;
        public static final int ordinaryLockSize = R.id.ordinaryLockSize;
        public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
        public static final int tabLayout = R.id.tabLayout;
        public static final int titleLocation = R.id.titleLocation;
        public static final int titleLockList = R.id.titleLockList;
        public static final int titleScanLockNumber = R.id.titleScanLockNumber;
        public static final int totalLockSize = R.id.totalLockSize;
        public static final int ttvOrderNumber = R.id.ttvOrderNumber;
        public static final int viewPager = R.id.viewPager;
    }

    /**
     * Attribute arrays; the views read their attributes by index, in declaration order.
     */
    public static final class Styleable {
        public static final int[] TitleView = R.styleable.TitleView;
        public static final int[] TopTipView = R.styleable.TopTipView;
        public static final int[] NumberControllerView = R.styleable.NumberControllerView;
    }
}
