/*
 * Presents the login screen: it restores the saved company number, account and login mode, checks
 * the input, and hands the credentials to a LoginPresenter, which answers through the
 * LoginContract.LoginView callbacks. A click runs login(), which calls startLoading() before
 * mPresenter.update. Each presenter outcome (showMainActivity, showLoginFailed, showUpdateDialog)
 * calls stopLoading() to re-enable the button. The login mode is shared state: loginType is
 * mirrored into the "login_type" preference and read back by the presenter through getLoginType().
 * The screen also routes to verification after a camera permission check, to quick RFID reading
 * and to server address editing, and warns at startup when network or GPS is off.
 */
package com.beltezo.rfidlock.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.PermissionActivity
import com.beltezo.rfidlock.activity.quickLogistic.QuickReadRFIDActivity
import com.beltezo.rfidlock.activity.settings.ModifyServerAddress
import com.beltezo.rfidlock.activity.verify.VerifyActivity
import com.beltezo.rfidlock.model.AnnouncementModel
import com.beltezo.rfidlock.presenter4.LoginPresenter
import com.beltezo.rfidlock.types.LoginType
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.LoginContract
import kotlinx.android.synthetic.main.activity_login.*

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : PermissionActivity(), LoginContract.LoginView {

    // Assigned in onCreate after initView; initView only registers listeners, so nothing reads
    // this before it is set.
    private lateinit var mPresenter: LoginContract.LoginPresenter
    // Either the NormalLogin or the EmailLogin type; this default holds only until initView reads
    // the saved preference.
    private var loginType: Int = LoginType.NormalLogin.type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()

        // Init presenter.
        mPresenter = LoginPresenter(this, this)
        // Any announcement comes back through showAnnouncement.
        mPresenter.requestAnnouncement()
    }

    /**
     * Restore saved login info and set up the view listeners.
     */
    private fun initView() {
        val sp = getSharedPreferences("user_info", Context.MODE_PRIVATE)
        etCompanyNum.setText(sp.getString("cid", ""))
        etUsername.setText(sp.getString("account", ""))
        // Restores the last chosen mode; a stored value matching neither type is kept as read, and
        // no mode-specific layout is applied.
        loginType = AppUtils.getSPInt(this, "login_type", LoginType.NormalLogin.type)
        if (loginType == LoginType.NormalLogin.type) {
            setNormalLoginMode()
        } else if (loginType == LoginType.EmailLogin.type) {
            setEmailLoginMode()
        }
        tvRegister.setOnClickListener {
            ShareActivity.start(this)
        }
        btnLogin.setOnClickListener({ login() })
        // Toggles between the two modes; each set*Mode call also persists the choice, so the next
        // launch opens in the same mode.
        btnChangeType.setOnClickListener({
            if (loginType == LoginType.NormalLogin.type) {
                setEmailLoginMode()
            } else if (loginType == LoginType.EmailLogin.type) {
                setNormalLoginMode()
            }
        })
        btnVerify.setOnClickListener({ startVerify() })
        btnCheck.setOnClickListener({
            QuickReadRFIDActivity.start(this)
        })
        btnChangeServer.setOnClickListener {
            startActivity(Intent(this, ModifyServerAddress::class.java))
            // The login screen closes, so it is not left behind the server list.
            finish()
        }
        tvVersion.text = AppUtils.getVersionName(this)
        checkNetwork()
        checkGps()
    }

    private fun setNormalLoginMode() {
        etCompanyNum.visibility = View.VISIBLE
        etUsername.setHint(R.string.username_hint)

        btnChangeType.setText(R.string.email_login)
        loginType = LoginType.NormalLogin.type
        AppUtils.setSPInt(this, "login_type", LoginType.NormalLogin.type)
    }

    private fun setEmailLoginMode() {
        // Email mode hides the company number field, and login() skips the empty-company check in
        // this mode.
        etCompanyNum.visibility = View.GONE
        etUsername.setHint(R.string.email_hint)

        btnChangeType.setText(R.string.normal_login)

        loginType = LoginType.EmailLogin.type
        AppUtils.setSPInt(this, "login_type", LoginType.EmailLogin.type)
    }

    /**
     * Login handler while login is clicked.
     */
    private fun login() {
        val companyNum = etCompanyNum.text.toString()
        val username = etUsername.text.toString()
        val password = etPassword.text.toString()

        var errorRes = -1
        // Checks run in order and only the first failure is shown: with username and password both
        // empty, only username_empty appears. The empty-company check applies only in normal mode,
        // but the length check below applies in both modes; for example, "1234567" (7 characters)
        // yields company_num_too_many.
        if (TextUtils.isEmpty(companyNum) && loginType == LoginType.NormalLogin.type) {
            errorRes = R.string.company_num_empty
        } else if (TextUtils.isEmpty(username)) {
            errorRes = R.string.username_empty
        } else if (TextUtils.isEmpty(password)) {
            errorRes = R.string.password_empty
        } else if (companyNum.length > 6) {
            errorRes = R.string.company_num_too_many
        }
        // Check error & show
        if (errorRes != -1) {
            AppUtils.showInfo(this, errorRes)
        } else {
            // Disables the login button before handing off, so a second tap cannot start another
            // request while this one is pending.
            startLoading()
            mPresenter.update(companyNum, username, password)
        }
    }

    /**
     * Start verify activity.
     */
    private fun startVerify() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the rationale applies, the reason is shown as info and the permission is still
            // requested right after.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.CAMERA)) {
                AppUtils.showInfo(this, R.string.camera_permission_reason)
            }
            // Request permission.
            requestCameraPermission()
        } else {
            startActivity(Intent(this, VerifyActivity::class.java))
        }
    }

    /**
     * Request camera permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestCameraPermission() {
        // Runtime requests exist only from Android M; below it nothing is requested here. Request
        // code 1 is what onRequestPermissionsResult matches to open VerifyActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean {
        var result = false
        // A missing connectivity service and no active network both count as unavailable.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            result = cm.activeNetworkInfo != null && cm.activeNetworkInfo.isAvailable
        }
        return result
    }

    private fun isGpsEnabled(): Boolean {
        // Only the GPS provider is checked; network-based location being on does not count.
        val locManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun checkNetwork() {
        if (!isNetworkAvailable()) {
            AppUtils.showLongInfo(this, R.string.network_not_open)
        }
    }

    private fun checkGps() {
        if (!isGpsEnabled()) {
            // Confirm opens the system location settings and cancel just dismisses; checkGps runs
            // only from initView, so the check is not repeated when the user returns.
            val gpsDialog = AlertDialog.Builder(this)
                    .setMessage(R.string.gps_not_open)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
            gpsDialog.show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 comes from requestCameraPermission; only grantResults[0], the CAMERA entry,
        // decides whether VerifyActivity opens. An empty result array is ignored.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(Intent(this, VerifyActivity::class.java))
            } else {
                AppUtils.showInfo(this, R.string.camera_permission_denied)
            }
        }
        // Code 4 is not requested in this class; a grant is forwarded to
        // onStoragePermissionGranted.
        if (requestCode == 4 && grantResults.isNotEmpty()) {
            Log.d("PERMISSION_ID_STORAGE", "succeed")
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted()
            } else {
                Log.d("grantResults.length>0", "succeed")
                AppUtils.showInfo(this, R.string.usb_permission_denied)
            }
        }
    }

    override fun showAnnouncement(announcementModel: AnnouncementModel) {
        // A dialog cannot be shown on a finishing or destroyed activity, so a late announcement is
        // dropped.
        if (isFinishing || isDestroyed) { // Skip if the activity is destroy.
            return
        }
        AlertDialog.Builder(this).setTitle(announcementModel.title)
                .setMessage(announcementModel.content)
                .setPositiveButton(R.string.confirm, null)
                .show()
    }

    override fun showMainActivity() {
        stopLoading()
        startActivity(Intent(this, MainActivity::class.java))
        // Login succeeded; finishing means Back from MainActivity does not return to this screen.
        finish()
    }

    override fun showLoginFailed(message: String?) {
        stopLoading()
        super.showMessage(message)
    }

    override fun showUpdateDialog(downloadLink: String) {
        stopLoading()
        super.showUpdateDialog(downloadLink)
    }

    override fun startLoading() {
        // Paired with stopLoading, which each presenter outcome above calls to re-enable the
        // button.
        btnLogin.isClickable = false
        super.showProgress(R.string.loading, false)
    }

    override fun stopLoading() {
        btnLogin.isClickable = true
        super.hideProgress()
    }

    // Read by the presenter to tell normal login from email login.
    override fun getLoginType() = loginType
}
