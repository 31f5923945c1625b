/*
 * Lets the user pick a server region. start hands the view the shared serverList, reads the saved
 * abbreviation and address, then loads regions. Each loaded or filtered RegionEntity becomes a
 * list item, marked selected when it matches the current choice. The view keeps the same list
 * object, so refreshing means clearing and refilling it in place, then calling updateList.
 * saveChoose changes only the in-memory choice, while modifyServerAddress persists it and clears
 * the saved login.
 */
package com.beltezo.rfidlock.presenter3

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.RegionEntity
import com.beltezo.rfidlock.model.ServerListEntity
import com.beltezo.rfidlock.model.ServerListModel
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.settings.ServerContract
import java.util.Locale

class ServerListPresenter(private val mContext: Context, private val mView: ServerContract.ServerView) : ServerContract.ServerPresenter {


    /**
     * Given to the view in start and never replaced, only cleared and refilled.
     */
    private val serverList = ArrayList<ServerListEntity>()
    private var serverAbbreviation = ""
    private var serverUrl = ""
    /**
     * Set only by a successful load, so search must not run before one.
     */
    private lateinit var regionList : List<RegionEntity>

    private val serverListModel = ServerListModel()

    private fun addServerItem(regionEntity: RegionEntity) {
        val entity = ServerListEntity()
        // Only the exact simplified-Chinese locale picks name_zh; every other locale, including
        // other Chinese variants, gets name_en.
        entity.serverName = if (mContext.resources.configuration.locale == Locale.SIMPLIFIED_CHINESE) {
            regionEntity.name_zh
        } else {
            regionEntity.name_en
        }

        entity.serverAbbreviation = regionEntity.abbreviation
        // A slash is appended to match the stored address form. For example, a region url "a"
        // becomes "a/" and is selected only if the saved address is "a/" and the abbreviation also
        // matches.
        entity.serverUrl = regionEntity.url + "/"

        if (serverAbbreviation == entity.serverAbbreviation && serverUrl == entity.serverUrl) {
            entity.setSelected(true)
        }
        serverList.add(entity)
    }

    override fun getRegions() {
        serverListModel.loadAll(object : ResponseCallback<String> {
            // On failure the list keeps its previous contents, and the view is still refreshed.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                val msg = mContext.getString(R.string.server_response_timeout)
                mView.showMessage(msg)
                mView.updateList()
            }

            override fun onSuccess(response: String) {
                serverList.clear()
                // fastjson parses the body as an array of RegionEntity, replacing any earlier
                // region list.
                regionList = JSON.parseArray(response, RegionEntity::class.java)
                for (regionEntity in regionList) {
                    addServerItem(regionEntity)
                }
                mView.updateList()
            }
        })
    }

    override fun modifyServerAddress(serverName: String, abbreviation: String, address: String) {
        if (TextUtils.isEmpty(address)) {
            mView.showMessage(R.string.address_cant_be_empty)
            return
        }
        AppUtils.setSharedPreferences(mContext, "server_name", serverName)
        AppUtils.setSharedPreferences(mContext, "server_abbreviation", abbreviation)
        // "address" is the same key start reads back as serverUrl.
        AppUtils.setSharedPreferences(mContext, "address", address)

        // Clearing cid and account in user_info means the next login starts empty. commit writes
        // synchronously before navigation.
        val sharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("cid", "")
        editor.putString("account", "")
        editor.commit()

        mView.navigateToLogin()
    }

    /**
     * Only remembers the choice. Selection flags on items change only when the list is rebuilt.
     */
    override fun saveChoose(position: Int) {
        serverAbbreviation = serverList[position].serverAbbreviation
        serverUrl = serverList[position].serverUrl
    }

    override fun search(filter: String?) {
        // Matching is case-insensitive on either name, and an empty filter matches every region.
        if (filter != null) {
            serverList.clear()
            val filteredRegionList = ArrayList<RegionEntity>()
            for (regionEntity in regionList) {
                if (regionEntity.name_zh.contains(filter, true) || regionEntity.name_en.contains(filter, true))
                    filteredRegionList.add(regionEntity)
            }
            for (regionEntity in filteredRegionList) {
                addServerItem(regionEntity)
            }
            mView.updateList()
        }
    }

    override fun start() {
        mView.load(serverList)
        serverAbbreviation = AppUtils.getSharedPreferences(mContext, "server_abbreviation")
        serverUrl = AppUtils.getSharedPreferences(mContext, "address")
        getRegions()
    }
}
