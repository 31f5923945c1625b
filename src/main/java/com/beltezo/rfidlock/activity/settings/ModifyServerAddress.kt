/*
 * Lets the user pick a server from a searchable, pull-to-refresh list or type an address by hand,
 * and saves the choice through the presenter. The presenter is started in onCreate and supplies
 * the list through load(). load keeps the list for the save button, attaches the adapter and a
 * footer row for typed addresses, and turns on the refresh spinner; updateList redraws the rows
 * and turns the spinner off. Search text goes to the presenter on every change, and
 * navigateToLogin replaces this screen with the login screen.
 */
package com.beltezo.rfidlock.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.activity.LoginActivity
import com.beltezo.rfidlock.adapter.ServerListAdapter
import com.beltezo.rfidlock.settings.ServerContract
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.ServerListEntity
import com.beltezo.rfidlock.presenter3.ServerListPresenter

class ModifyServerAddress : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ServerContract.ServerView {
    private lateinit var mPresenter: ServerContract.ServerPresenter
    private var adapter: ServerListAdapter? = null
    /**
     * Holds the same list the adapter shows, so the save button can find the selected entry in it.
     */
    private var list: List<com.beltezo.rfidlock.model.ServerListEntity>? = null

    private fun initViews() {
        findViewById<TitleView>(R.id.titleView).setRightText(R.string.save)
        findViewById<TitleView>(R.id.titleView).setRightTextViewOnClickListener {
            // Takes the first entry flagged as selected. The success message is shown before the
            // presenter call, whatever that call then does.
            val selected: ServerListEntity? = list?.firstOrNull { it.isSelected }
            if (selected != null) {
                showMessage(R.string.save_success)
                mPresenter.modifyServerAddress(selected.serverName, selected.serverAbbreviation, selected.serverUrl)
            } else {
                showMessage(R.string.not_selected)
            }
        }
        findViewById<SearchView>(R.id.searchView).onActionViewExpanded()
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submit is not handled here; returning false leaves the SearchView's default
                // handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                mPresenter.search(newText)
                return false
            }

        })
    }

    private fun showEditAddressDialog() {
        val context = this
        val editText = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null, false) as EditText
        // Name and abbreviation are sent as empty strings. A non-empty address gets a slash added,
        // so "abc" is sent as "abc/", and an empty field is sent as an empty string.
        AlertDialog.Builder(context).setView(editText).setTitle(R.string.server_address_hint).setPositiveButton(R.string.confirm, { _, _ ->
            mPresenter.modifyServerAddress("", "", if (editText.text.isEmpty()) "" else "${editText.text}/")
        }).setNegativeButton(R.string.cancel, null).show()
    }

    override fun load(list: List<com.beltezo.rfidlock.model.ServerListEntity>) {
        this.list = list
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        adapter = ServerListAdapter(this, list)
        // The last row, after the listed servers, takes a typed address.
        val typedRow = LayoutInflater.from(this).inflate(R.layout.item_server_list, null, false)
        typedRow.findViewById<TextView>(R.id.tv_server_address).setText(R.string.server_address_hint)
        typedRow.findViewById<View>(R.id.select_btn).visibility = View.GONE
        // The footer is added before the adapter is set, which older platform versions require for
        // footer views to show.
        findViewById<ListView>(R.id.serverListView).addFooterView(typedRow)
        findViewById<ListView>(R.id.serverListView).adapter = adapter
        findViewById<ListView>(R.id.serverListView).setOnItemClickListener { _, _, position, _ ->
            if (position < list.size) {
                adapter?.updateSelectView(position)
                mPresenter.saveChoose(position)
            } else {
                showEditAddressDialog()
            }
        }
        // The spinner stays on until updateList runs.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
    }

    override fun navigateToLogin() {
        this.startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes this screen from the back stack, so Back does not return to it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_server_address)
        initViews()
        mPresenter = ServerListPresenter(this, this)
        mPresenter.start()
    }

    override fun onRefresh() {
        mPresenter.getRegions()
    }

    override fun updateList() {
        adapter?.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

}
