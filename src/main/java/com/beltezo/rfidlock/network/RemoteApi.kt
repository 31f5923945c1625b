/*
 * Builds and sends the app's server requests. Each public method fills a string parameter map,
 * picks an endpoint path and hands both to ApiClient, which answers through a ResponseCallback
 * either as a string or typed by the model class passed in. Parameterised calls go through
 * buildParams first, which adds the stored user key and reloads baseUrl, so the URL must be built
 * after that call. A few parameterless GETs use requestManager with serverAddress instead, and
 * image downloads go straight onto the Volley queue.
 */
package com.beltezo.rfidlock.network

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.android.volley.toolbox.ImageRequest
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.model.AdModel
import com.beltezo.rfidlock.model.FirstCheckModel
import com.beltezo.rfidlock.model.LockAndLogisticModel
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.QuickReadModel
import com.beltezo.rfidlock.model.RecordListModel
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.types.LockState
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.types.ProcessState
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.DateTimeConverter
import com.beltezo.rfidlock.util.LocaleUrlUtils

object RemoteApi {
    /**
     * Plain GET client used only by the parameterless endpoints below, so none of its requests
     * carry the user key.
     */
    private val requestManager: HttpRequester = RequestManager.instance.requestManager
    //完整apiUrl
    private var baseUrl = ""
    //不带Api
    /**
     * The stored server address, read on every use like baseUrl, so a new server choice applies
     * to the plain GETs at once.
     */
    private val serverAddress: String
        get() = AppUtils.getServerAddress(RFIDApplication.application())

    private fun buildParams(context: Context): MutableMap<String, String> {
        // Every request relies on this side effect: baseUrl is reloaded here, so each method must
        // call buildParams before it interpolates baseUrl. Otherwise the URL would use the value
        // from the previous call, or the empty initial value on the first call.
        baseUrl = RFIDApplication.getBaseUrl()
        val params = HashMap<String, String>()
        // The stored user key is sent with every parameterised request, including login and
        // emailLogin.
        val key = AppUtils.getUserModel(context).key
        params["key"] = key
        return params
    }

    //广告
    fun adConfig(context: Context, callback: ResponseCallback<AdModel>) {
        val params = buildParams(context)
        // Passing a model class here matches the typed callback; methods with String callbacks
        // below leave the class argument out.
        ApiClient.requestObject(context, "${baseUrl}User/adConfig", params, callback, AdModel::class.java)
    }

    //上传记录
    fun addRecord(context: Context,
                  lock_rfid: String,
                  logisticId: String,
                  process: ProcessState,
                  lat: String,
                  lon: String,
                  address: String,
                  note: String,
                  isBroken: Boolean = false,
                  exceptionContent:String="",
                  photoList: String?,
                  callback: ResponseCallback<String>) {
        // Because photoList and callback come after the defaulted isBroken and exceptionContent, a
        // caller that skips those defaults must pass the later arguments by name.
        val params = buildParams(context)
        // isBroken selects lock_status: true sends LockState.Broken, and the default false sends
        // LockState.Normal.
        val lockState = if(isBroken) LockState.Broken else LockState.Normal
        params["lock_rfid"] = lock_rfid
        params["lock_status"] = lockState.lockState
        params["logistic_id"] = logisticId
        params["process"] = process.state
        params["latitude"] = lat
        params["longitude"] = lon
        params["address"] = address
        params["note"] = note
        // exception_note is always sent, as an empty string unless exceptionContent is given,
        // whereas photo_list is left out entirely when photoList is null.
        params["exception_note"] = exceptionContent
        if (photoList != null) {
            params.put("photo_list",photoList)
        }
        ApiClient.requestObject(context,"${baseUrl}Record/upload", params, callback)
    }

    fun appOnline(context: Context, callback: ResponseCallback<String>?) {
        val params = buildParams(context)
        ApiClient.requestObject(context, "${baseUrl}User/checkOnline", params, callback)
    }

    //绑定
    fun bindToLogistic(context: Context, logisticId: Int,type:LockType,rfid: String, callback: ResponseCallback<LockModel>) {
        val params = buildParams(context)
        // Integer ids are sent as decimal strings because the parameter map holds only strings.
        params["logistic_id"] = logisticId.toString()
        params["type"] = type.lockType
        params["rfid"] = rfid
        ApiClient.requestObject(context, "${baseUrl}Lock/bindToLogistic", params, callback, LockModel::class.java)
    }

    //更改状态
    fun changeStatus(context: Context, logisticId: Int, status: LogisticStateType, callback: ResponseCallback<String>) {
        val params = buildParams(context)
        params["logistic_id"] = logisticId.toString()
        // The enum's numeric state is sent as text, so a state of 2 goes out as "2".
        params["status"] = status.state.toString()
        ApiClient.requestObject(context,"${baseUrl}Logistic/changeStatus", params, callback)
    }

    //创建订单
    fun createLogistic(context: Context, logisticNumber: String,maxRfid: Int,maxOrdinary: Int,
                       shipper: String, shipperTel: String, shipperAdd: String,shipperDate: String,
                       consignee: String, consigneeTel: String,consigneeEmail:String,consigneeAdd:String,deliveryDate:String,
                       callback: ResponseCallback<String>) {
        val params = buildParams(context)
        params["number"] = logisticNumber
        params["max_rfid"] = maxRfid.toString()
        params["max_ordinary"] = maxOrdinary.toString()
        params["shipper"] = shipper
        params["shipper_tel"] = shipperTel
        params["shipper_add"] = shipperAdd
        // Some keys differ from the parameter names: shipperDate is sent as shipping_date.
        params["shipping_date"] = shipperDate
        params["consignee"] = consignee
        params["consignee_tel"] = consigneeTel
        params["consignee_email"] = consigneeEmail
        params["consignee_add"] = consigneeAdd
        params["delivery_date"] = deliveryDate
        ApiClient.requestObject(context,"${baseUrl}Logistic/create", params, callback)
    }

    //快速操作
    fun createQuickLogistics(context: Context, rfid: String, sender:String,note: String, callback: ResponseCallback<String>) {
        val params = buildParams(context)
        params["rfid"] = rfid
        params["sender"] = sender
        params["note"] = note
        ApiClient.requestObject(context, "${baseUrl}QuickLogistic/create", params, callback)
    }

    //获取Bitmap
    fun downloadImage(imageUrl: String, callback: ResponseCallback<Bitmap>) {
        // Skips buildParams and ApiClient, so no user key is attached and the URL is used exactly
        // as given. A maximum width and height of 0 leave the bitmap at its decoded size. RGB_565
        // uses 2 bytes per pixel instead of 4, which halves the memory needed for images that have
        // no alpha.
        RFIDApplication.addToQueue(ImageRequest(imageUrl,
                BitmapListener(callback),
                0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                ErrorListener(callback)))
    }

    fun emailLogin(context: Context, username:String,pwd:String,callback: ResponseCallback<String>) {
        val params = buildParams(context)
        // The single username value goes out under email_phone.
        params["email_phone"] = username
        params["password"] = pwd
        ApiClient.requestObject(context, "${baseUrl}User/emailLogin", params, callback)
    }

    fun feedBack(context: Context, contact: String,tel: String,email: String,feedbackContent: String, callback: ResponseCallback<String>?) {
        val params = buildParams(context)
        params["contact"] = contact
        params["tel"] = tel
        params["email"] = email
        params["content"] = feedbackContent
        ApiClient.requestObject(context, "${baseUrl}User/feedback", params, callback)
    }

    //查订单
    fun findLogisticByNumber(context: Context, logisticNumber: String, callback: ResponseCallback<LogisticModel>) {
        val params = buildParams(context)
        params["number"] = logisticNumber
        ApiClient.requestObject(context, "${baseUrl}Logistic/find", params, callback, LogisticModel::class.java)
    }

    fun firstCheck(context: Context, type: LockType, RFID: String,processType: ProcessState, callback: ResponseCallback<FirstCheckModel>) {
        val params = buildParams(context)
        params["type"] = type.lockType
        params["rfid"] = RFID
        params["process"] = processType.state
        val companyModel = AppUtils.getCompanyModel(context)
        // round_limit is taken from the locally stored company model's number_of_check rather than
        // from the caller, so it changes only when that stored model changes.
        params["round_limit"] = companyModel.number_of_check.toString()
        ApiClient.requestObject(context, "${baseUrl}Logistic/firstCheck", params, callback, FirstCheckModel::class.java)
    }

    //获取白名单
    fun getAndroidWhiteList(callback: ResponseCallback<String>) {
        // serverAddress has no API prefix, so this path adds index.php/Api/ itself, while the
        // other two GETs use paths directly under the server address.
        requestManager.get("${serverAddress}index.php/Api/User/androidWhiteList", callback)
    }

    //公告
    fun getAnnouncement(callback: ResponseCallback<String>) {
        requestManager.get("${serverAddress}announcements/newest", callback)
    }

    //获取锁信息
    fun getLockAndLogistic(context: Context,lockNumber: String="", rfid: String="", callback: ResponseCallback<LockAndLogisticModel>) {
        val params = buildParams(context)
        // An empty lock number or RFID is left out rather than sent blank. With both empty only
        // key is sent, and with both given the server receives both.
        if (!TextUtils.isEmpty(lockNumber)) {
            params["lock_number"] = lockNumber
        }
        if (!TextUtils.isEmpty(rfid)) {
            params["rfid"] = rfid
        }
        ApiClient.requestObject(context, "${baseUrl}Lock/getLockAndLogistic", params, callback, LockAndLogisticModel::class.java)
    }

    //根据RFID查锁
    fun getLockByRFID(context: Context, rfid: String, callback: ResponseCallback<LockModel>) {
        val params = buildParams(context)
        params["rfid"] = rfid
        ApiClient.requestObject(context, "${baseUrl}Lock/getNumber", params, callback, LockModel::class.java)
    }

    fun getRegions(callback: ResponseCallback<String>) {
        requestManager.get("${serverAddress}region_list", callback)
    }

    fun lastRecord(context: Context, rfid: String, callback: ResponseCallback<RecordModel>) {
        val params = buildParams(context)
        params["rfid"] = rfid
        ApiClient.requestObject(context, "${baseUrl}Lock/lastRecord", params, callback, RecordModel::class.java)
    }

    fun login(context: Context, cid: String,username: String,pwd: String, callback: ResponseCallback<String>) {
        val params = buildParams(context)
        // The cid argument is sent as company_name.
        params["company_name"] = cid
        params["username"] = username
        params["password"] = pwd
        ApiClient.requestObject(context, "${baseUrl}User/login", params, callback)
    }

    fun logisticList(context: Context, page: Int, size: Int, logisticState:LogisticStateType,sealDateStart:String?=null,sealDateEnd:String?=null, callback: ResponseCallback<ArrayList<LogisticModel>>?) {
        val params = buildParams(context)
        params["page"] = page.toString()
        params["size"] = size.toString()
        // ALL leaves out the status filter entirely instead of sending its own state value.
        if (logisticState != LogisticStateType.ALL) {
            params["status"] = logisticState.state.toString()
        }
        if (sealDateStart != null) {
            // Dates are widened to whole local days before conversion to UTC. A start date D
            // becomes "D 00:00:00" and an end date D becomes "D 23:59:59", so equal start and end
            // dates cover that full local day.
            params["seal_date_start"] =
                    DateTimeConverter.local2Utc(sealDateStart + " 00:00:00")
        }
        if (sealDateEnd != null) {
            params["seal_date_end"] =
                    DateTimeConverter.local2Utc(sealDateEnd + " 23:59:59")
        }
        // requestArray is used because the callback expects a list of LogisticModel rather than a
        // single object.
        ApiClient.requestArray(context,"${baseUrl}Logistic/index", params, callback, LogisticModel::class.java)
    }

    fun logisticLockList(context: Context, logisticId: Int, callback: ResponseCallback<ArrayList<LockModel>>) {
        val params = buildParams(context)
        params["logistic_id"] = logisticId.toString()
        ApiClient.requestArray(context, "${baseUrl}Logistic/lockList", params, callback, LockModel::class.java)
    }

    fun queryQuickLogistics(context: Context, rfid: String, callback: ResponseCallback<QuickReadModel>) {
        val params = buildParams(context)
        params["rfid"] = rfid
        ApiClient.requestObject(context, "${baseUrl}QuickLogistic/query", params, callback, QuickReadModel::class.java)
    }

    fun recordDetail(context: Context, id: Int, callback: ResponseCallback<RecordModel>?) {
        val params = buildParams(context)
        params["id"] = id.toString()
        ApiClient.requestObject(context, "${baseUrl}Record/detail", params, callback, RecordModel::class.java)
    }

    fun recordList(context: Context,page: Int, size: Int, logisticNumber: String?=null, lockNumber: String?=null, logisticId: Int, callback: ResponseCallback<RecordListModel>?) {
        val params = buildParams(context)
        params["page"] = page.toString()
        params["size"] = size.toString()
        if (logisticNumber != null) {
            params["logistic_number"] = logisticNumber
        }
        if (lockNumber != null) {
            params["lock_number"] = lockNumber
        }
        // -1 means no logistic filter, and any other id, including 0, is sent. logisticId has no
        // default, so a caller that skips the nullable filters before it must pass it by name.
        if (logisticId != -1) {
            params["logistic_id"] = logisticId.toString()
        }
        ApiClient.requestObject(context, "${baseUrl}Record/index", params, callback, RecordListModel::class.java)
    }

    //上报异常
    fun reportException(context: Context,logisticId: Int,round:Int, callback: ResponseCallback<String>) {
        val params = buildParams(context)
        params.put("logistic_id",logisticId.toString())
        params.put("round",round.toString())
        // Only this endpoint appends the tail from LocaleUrlUtils.getUrlTail(context) to its path.
        ApiClient.requestObject(context,"${baseUrl}Logistic/reportException${LocaleUrlUtils.getUrlTail(context)}",params,callback)
    }
}
