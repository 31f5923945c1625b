/*
 * Drives the login screen. update() records the company id, account and password, and a version
 * check then decides whether login may go ahead. Login happens only when the app's version name
 * appears in the server's white list, using normal or email login depending on the view's login
 * type; otherwise the view is asked to show an update dialog. A successful login response is
 * stored in the user_info preferences before the main screen opens. Announcements are fetched
 * independently.
 */
package com.beltezo.rfidlock.presenter4

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.AnnouncementModel
import com.beltezo.rfidlock.model.CompanyEntity
import com.beltezo.rfidlock.model.UpdateCheck
import com.beltezo.rfidlock.model.UserEntity
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LoginType
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.LoginContract

class LoginPresenter(private val context: Context, private val view: LoginContract.LoginView): LoginContract.LoginPresenter {

    /**
     * These are set only by update(). loginNormal, loginWithEmail and saveUserInfo read them, so
     * update() must run before any login.
     */
    private var cid = ""
    private var account = ""
    private var password = ""

    private fun checkVersion(){
        RemoteApi.getAndroidWhiteList(object : ResponseCallback<String>{
            override fun onSuccess(response: String) {
                Log.e("updateVersion", response.toString())
                var check = JSON.parseObject(response, UpdateCheck::class.java)
                // An empty or missing white list leaves update true, so the user is sent to update
                // rather than logged in.
                var update = true
                if (check.data != null && check.data.isNotEmpty()){
                    for (v in check.data){
                        if (v == AppUtils.getVersionName(context)){
                            update = false
                            break
                        }
                    }
                }
                if (update) {
                    view.showUpdateDialog("https://203.0.113.10/upload/app.apk")
                }else{
                    // A login type that matches neither known type starts no request.
                    if (view.getLoginType() == LoginType.NormalLogin.type)
                        loginNormal()
                    else if (view.getLoginType() == LoginType.EmailLogin.type)
                        loginWithEmail()
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                // Any failure of the version check is reported as a server timeout, replacing the
                // callback's own message.
                val msg = context.getString(R.string.server_response_timeout)
                view.showLoginFailed(msg)
            }

        })
    }

    private fun handleLoginResponse(response: String){
        val json = JSON.parseObject(response)

        //obtain company info, user info, feature list, permission list from response json
        val company = json.getObject("company", CompanyEntity::class.java)
        val user = json.getObject("user", UserEntity::class.java)

        val companyInfo = json.getString("company")
        val feature = json.getString("feature_list")
        val permission = json.getString("permission_list")

        saveUserInfo(user, company, companyInfo, feature, permission)

        view.showMainActivity()
    }

    private fun loginNormal(){
        RemoteApi.login(context, cid, account, password, object : ResponseCallback<String>{
            override fun onSuccess(response: String) {
                handleLoginResponse(response)
            }

            override fun onFailure(msg: String?, code: Int) {
                view.showLoginFailed(msg)
            }

        })
    }

    private fun loginWithEmail(){
        RemoteApi.emailLogin(context, account, password, object : ResponseCallback<String>{
            override fun onSuccess(response: String) {
                handleLoginResponse(response)
            }

            override fun onFailure(msg: String?, code: Int) {
                view.showLoginFailed(msg)
            }

        })
    }

    override fun requestAnnouncement() {
        RemoteApi.getAnnouncement(object : ResponseCallback<String>{
            override fun onSuccess(response: String) {
                // A failed request, or a response that parses to null, shows nothing.
                val announcement = JSON.parseObject(response, AnnouncementModel::class.java)
                if (announcement != null) {
                    view.showAnnouncement(announcement)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
            }

        })
    }

    private fun saveUserInfo(user: UserEntity, company: CompanyEntity, companyInfo: String, feature: String, permission: String){
        val preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        // cid and account come from update(), not from the response. The server's own company id
        // is stored separately as verify_cid, and the password is not stored.
        edit.putString("cid", cid)
        edit.putString("account", account)
        edit.putInt("userid", user.userid)
        edit.putString("username", user.username)
        edit.putString("userxm", user.userxm)
        edit.putString("tel", user.tel)
        edit.putInt("number_of_check", company.number_of_check)
        edit.putInt("verify_cid", user.cid)
        edit.putString("key", user.key)
        edit.putString("feature", feature)
        edit.putString("permission", permission)
        // Only the exact string "1" enables RFID writing. Any other value, including null, stores
        // false.
        edit.putBoolean("can_write_rfid", if(company.can_write_rfid == "1") true else false)
        edit.putString("company_info", companyInfo)
        // commit writes synchronously, so the values are saved before showMainActivity runs.
        edit.commit()
    }

    override fun update(cid: String, username: String, password: String) {
        this.cid = cid
        this.account = username
        this.password = password

        checkVersion()
    }

}
