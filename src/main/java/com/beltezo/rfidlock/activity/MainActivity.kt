/*
 * Hosts a two-page ViewPager with a home page and a settings page. Pages switch by swiping or by
 * tapping the two bottom tabs, and each page selection recolours the tab text, icons and title.
 * onCreate starts the heartbeat service, starts location tracking only when a map setting is
 * stored, and creates the map presenter; load builds the tabs, the pages and the map-choice
 * dialog. The presenter talks back through MapContract.MapView to show the map dialog or start
 * location tracking, and the dialog's choices go back to the presenter's setMap. onDestroy stops
 * both services, and the back key asks for confirmation before finishing everything.
 */
package com.beltezo.rfidlock.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.CheckPagerAdapter
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.fragment.IndexFragment
import com.beltezo.rfidlock.fragment.SettingsFragment
import com.beltezo.rfidlock.presenter.settings.MapSettingPresenter
import com.beltezo.rfidlock.service.HeartbeatService
import com.beltezo.rfidlock.service.LocationService
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.setting.MapContract

/**
 * 主Activity
 * 实现首页和设置界面
 */

class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener, MapContract.MapView {


    /**
     * Pages in tab order: index 0 is the home page and index 1 the settings page. textViewList and
     * imageViewList use the same order, and onPageSelected depends on it.
     */
    private lateinit var fragmentList: MutableList<Fragment>
    private lateinit var textViewList: MutableList<TextView>
    private lateinit var imageViewList: MutableList<ImageView>
    /**
     * Tab text colours read from color resources in load; they stay null until load runs.
     */
    private var selectedColor: ColorStateList? = null
    private var unselectedColor: ColorStateList? = null
    /**
     * Built once in load and reused by showSelectMapDialog; the safe call there skips showing
     * while this is still null.
     */
    private var mapDialog: AlertDialog? = null

    /**
     * Assigned in onCreate; the map dialog listeners read it only when the user picks an item or
     * cancels.
     */
    private lateinit var mPresenter: MapContract.MapPresenter


    override fun load() {
        selectedColor = resources.getColorStateList(R.color.main) // 选中时显示的颜色
        unselectedColor = resources.getColorStateList(R.color.grey_deep) // 未选中时显示的颜色
        // 实例化
        imageViewList = ArrayList<ImageView>().apply {
            add(findViewById<ImageView>(R.id.ivIndex))
            add(findViewById<ImageView>(R.id.ivSettings))
        }

        textViewList = ArrayList<TextView>().apply {
            add(findViewById<TextView>(R.id.tvIndex))
            add(findViewById<TextView>(R.id.tvSettings))
        }
        // 实例化
        fragmentList = ArrayList<Fragment>().apply {
            add(IndexFragment())
            add(SettingsFragment())
        }

        // 实现ViewPager
        findViewById<ViewPager>(R.id.viewPager).adapter = CheckPagerAdapter(supportFragmentManager, fragmentList, null)
        // Swipes and tab taps both reach onPageSelected through this listener.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        // 设置默认显示的内容
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
        // Picking row which of R.array.map_list calls setMap(which, false); cancelling always
        // sends setMap(0, true), so backing out of the dialog passes index 0 with true.
        mapDialog = AlertDialog.Builder(this)
                .setTitle(R.string.modify_map_title)
                .setItems(R.array.map_list) { _, which -> mPresenter.setMap(which, false) }
                .setOnCancelListener { mPresenter.setMap(0, true) }
                .create()

        // 点击主界面
        findViewById<LinearLayout>(R.id.llIndex).setOnClickListener {
            // Tab taps only change the current item; colours and icons update through
            // onPageSelected.
            findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        }
        // 点击设置界面
        findViewById<LinearLayout>(R.id.llSettings).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        }
        // 检查定位是否开启
        checkLocationEnabled()

    }

    /**
     * 检查定位服务是否已经打开
     */
    private fun checkLocationEnabled() {
        // 需要同时开启网络定位和被动定位
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // 定位未开启时进行弹框提示
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || !locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            // Shown when either the network or the passive provider is off; confirm opens the
            // system location settings, and cancel only closes the dialog.
            AlertDialog.Builder(this)
                    .setMessage(R.string.location_status_tip)
                    .setPositiveButton(R.string.confirm) { _, _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
        }
    }

    /**
     * Back never finishes this activity directly; only confirming runs ExitClickListener, which
     * calls ActivityStack.finishAll.
     */
    override fun onBackPressed() {
        // 点击返回弹框提示退出
        AlertDialog.Builder(this)
                .setMessage(R.string.confirm_to_quit)
                .setPositiveButton(R.string.confirm, ExitClickListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // The heartbeat service starts on every creation, while location tracking below is skipped
        // when the stored map setting is null or empty.
        startService(Intent(this, HeartbeatService::class.java))

        // 如果配置了地图，则开启定位
        if (!AppUtils.getMapSetting(this).isNullOrEmpty()) {
            startLocationService()
        }

        // 实现presenter
        mPresenter = MapSettingPresenter(this, this)
        mPresenter.start()
    }

    /**
     * 开启用户定位服务
     */
    override fun startLocationService() {
        // Part of MapContract.MapView, so the presenter holding this view can start tracking too,
        // not only onCreate.
        startService(Intent(this, LocationService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both services are stopped even if LocationService was never started; in that case
        // stopService just returns false.
        stopService(Intent(this, HeartbeatService::class.java))
        stopService(Intent(this, LocationService::class.java))
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }


    override fun onPageSelected(position: Int) {

        // 改变选中界面的文字颜色
        // 改变未选中界面的文字颜色
        textViewList.indices.forEach {
            // For example, position 1 gives tvSettings the selected colour and tvIndex the
            // unselected one.
            textViewList[it].setTextColor(if (it == position) selectedColor else unselectedColor)
        }

        // 改变主界面和设置界面的图片
        when (position) {
            // Only positions 0 and 1 are handled, matching the two pages. The selected tab gets
            // the coloured icon, the other tab gets the grey one, and the title follows the
            // selection.
            0 -> {
                imageViewList[0].setImageResource(R.drawable.ic_work)
                imageViewList[1].setImageResource(R.drawable.ic_account_circle_grey)
                findViewById<TitleView>(R.id.titleView).setTitleText(resources.getString(R.string.index))
            }

            1 -> {
                imageViewList[0].setImageResource(R.drawable.ic_work_grey)
                imageViewList[1].setImageResource(R.drawable.ic_account_circle)
                findViewById<TitleView>(R.id.titleView).setTitleText(resources.getString(R.string.settings))

            }
        }
    }

    override fun showSelectMapDialog() {
        mapDialog?.show()
    }
}
