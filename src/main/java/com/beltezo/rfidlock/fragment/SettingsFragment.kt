/*
 * Runs the settings screen: a list of setting rows with a log-out footer, whose map,
 * connection-type and language choices are passed to a presenter. onCreateView reads the menu
 * titles, then creates and starts SettingsPresenter. load is the view callback that builds the
 * rows, the three choice dialogs and the list, and the update methods later rewrite single rows in
 * place. load, onItemClick and the update methods share row positions: 1 is the map, 2 Bluetooth
 * or USB, and 3 the language.
 */
package com.beltezo.rfidlock.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.SettingsAdapter
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.activity.LoginActivity
import com.beltezo.rfidlock.activity.MainActivity
import com.beltezo.rfidlock.activity.ShareActivity
import com.beltezo.rfidlock.activity.settings.AboutUsActivity
import com.beltezo.rfidlock.activity.settings.FeedbackActivity
import com.beltezo.rfidlock.activity.settings.ProfileActivity
import com.beltezo.rfidlock.model.TitleContentEntity
import com.beltezo.rfidlock.presenter.settings.SettingsPresenter
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.view.setting.LanguageMapContract

class SettingsFragment : BaseFragment(), AdapterView.OnItemClickListener, LanguageMapContract.LanguageMapView {

    /**
     * Menu titles from settings_menu_array; load makes one row per title, in array order, so title
     * i becomes list position i.
     */
    private lateinit var strings: Array<String>

    /**
     * Null until load runs, so updateMapMessage and updateBluetoothOrUSB do nothing if they are
     * called before then.
     */
    private var settingsItems: MutableList<TitleContentEntity>? = null
    private var adapter: SettingsAdapter? = null

    /**
     * All three dialogs are built in load and only shown by the show methods, so before load has
     * run those methods do nothing.
     */
    private var languageDialog: AlertDialog? = null
    private var mapDialog: AlertDialog? = null
    private var bluetoothDialog: AlertDialog? = null

    private var mPresenter: LanguageMapContract.LanguageMapPresenter? = null

    /**
     * Only rows 1 to 3 get content, from the values passed in; every other row carries just its
     * title.
     */
    override fun load(view: View?, map: String, bluetoothOrUSB: String, language: String) {
        val layout = LayoutInflater.from(context).inflate(R.layout.btn_log_out, null, false) as LinearLayout
        val btnLogOut = layout.findViewById<Button>(R.id.btn_log_out)

        settingsItems = ArrayList()

        mapDialog = AlertDialog.Builder(context)
                .setTitle(R.string.modify_map_title)
                .setItems(R.array.map_list) { dialog, which ->
                    mPresenter?.changeMap(which)
                }
                .create()
        languageDialog = AlertDialog.Builder(context)
                .setItems(R.array.language) { dialog, which ->
                    mPresenter?.changeLanguage(which)
                }
                .create()
        bluetoothDialog = AlertDialog.Builder(context)
                .setItems(R.array.bluetooth_or_usb) { dialog, which ->
                    mPresenter?.bluetoothOrUSB(which)
                }
                .create()

        for (i in strings.indices) {
            val entity = TitleContentEntity()
            entity.title = strings[i]

            when (i) {
                1 -> entity.content = map
                2 -> entity.content = bluetoothOrUSB
                3 -> entity.content = language
            }

            settingsItems?.add(entity)
        }

        adapter = SettingsAdapter(context, settingsItems)

        // addFooterView runs before the adapter is set, which older platform versions require; the
        // footer's log-out button handles its own clicks.
        view?.findViewById<ListView>(R.id.lvSettings)?.addFooterView(layout)
        view?.findViewById<ListView>(R.id.lvSettings)?.adapter = adapter
        view?.findViewById<ListView>(R.id.lvSettings)?.onItemClickListener = this

        //注销
        btnLogOut.setOnClickListener { _ ->
            ActivityStack.finishAll()
            // Every activity tracked by ActivityStack is finished before the login screen starts,
            // so going back from login does not return to those screens.
            startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_settings, container, false)

        // The titles are read before the presenter is created and started, so they are ready if
        // load runs from start.
        strings = resources.getStringArray(R.array.settings_menu_array)

        mPresenter = SettingsPresenter(context, this)
        mPresenter?.start(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Positions follow the title order that load used; a position outside 0 to 6 does nothing.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        when (position) {
            0 -> ProfileActivity.start(context)
            1 -> showChangeMapDialog()
            2 -> showBluetoothOrUSBDialog()
            3 -> showChangeLanguageDialog()
            4 -> FeedbackActivity.start(context)
            5 -> AboutUsActivity.start(context)
            6 -> ShareActivity.start(context)
        }
    }

    override fun restartAppToMain() {
        //清除栈中所有Activity
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK replaces the current task with a new MainActivity; the current
        // process is then killed, and System.exit follows.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    override fun showBluetoothOrUSBDialog() {
        bluetoothDialog?.show()
    }

    override fun showChangeLanguageDialog() {
        languageDialog?.show()
    }

    override fun showChangeMapDialog() {
        mapDialog?.show()
    }

    /**
     * The host must be a BaseActivity; any other host makes this cast throw ClassCastException.
     */
    override fun startLoading() {
        (context as BaseActivity).showProgress(R.string.update_loading, true)
    }

    override fun stopLoading() {
        (context as BaseActivity).hideProgress()
    }

    override fun updateBluetoothOrUSB(type: String) {
        // Changes the row object in place, then makes the adapter redraw; get(2) needs at least
        // three rows, or it throws.
        settingsItems?.get(2)?.content = type
        adapter?.notifyDataSetChanged()
    }

    override fun updateMapMessage(map: String) {
        // Same in-place update as above, for the map row at position 1.
        settingsItems?.get(1)?.content = map
        adapter?.notifyDataSetChanged()
    }
}
