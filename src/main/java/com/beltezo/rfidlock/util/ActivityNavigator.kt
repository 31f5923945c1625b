/*
 * Routes between the screens of three multi-step flows (seal, check, open) by looking up a fully
 * qualified activity class name in a fixed table. navigate either jumps straight to a flow's
 * upload screen (on retry or exception) or walks the table's chain from the requested screen,
 * skipping steps that FeatureModel.checkFeature reports as off, and hands the chosen class to
 * launchActivity. launchActivity and processNavigate both put the logistic and upload models into
 * the Intent, start the new screen and then finish the calling activity, so the caller's context
 * must be a BaseActivity.
 */
package com.beltezo.rfidlock.util

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.activity.check.CheckGetLocationActivity
import com.beltezo.rfidlock.activity.check.CheckLastRecordActivity
import com.beltezo.rfidlock.activity.check.CheckNoteActivity
import com.beltezo.rfidlock.activity.check.CheckTakePhotoActivity
import com.beltezo.rfidlock.activity.check.CheckUploadActivity
import com.beltezo.rfidlock.activity.lock.LockGetLocationActivity
import com.beltezo.rfidlock.activity.lock.LockNoteActivity
import com.beltezo.rfidlock.activity.lock.LockTakePhotoActivity
import com.beltezo.rfidlock.activity.lock.LockUploadActivity
import com.beltezo.rfidlock.activity.open.OpenGetLocationActivity
import com.beltezo.rfidlock.activity.open.OpenLastRecordActivity
import com.beltezo.rfidlock.activity.open.OpenNoteActivity
import com.beltezo.rfidlock.activity.open.OpenTakePhotoActivity
import com.beltezo.rfidlock.activity.open.OpenUploadActivity
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel

class ActivityNavigator {

    companion object Companion {
        /**
         * One table row holds the flow it belongs to, the feature key passed to
         * FeatureModel.checkFeature, the activity to start and the class name of the following
         * step. When isCheck is false the row is started without a feature lookup, which is how
         * all three upload rows are set.
         */
        private data class ProcessInfo<T>(
            val processName: String,
            val featureName: String,
            val targetClass: Class<T>,
            val nextClassName: String,
            val isCheck: Boolean = true,
        )

        /**
         * Each key is the same class name as its row's targetClass. Within a flow, every row's
         * next step is inserted after it, and mapOf keeps insertion order, which lets navigate
         * follow a chain in a single forward pass over the entries. A new step must be inserted
         * after the row that points to it.
         */
        private val processInfoByClassName: Map<String, ProcessInfo<*>> = mapOf(
            //加封
            Pair(
                LockGetLocationActivity::class.java.name,
                ProcessInfo(
                    "seal",
                    "seal_location",
                    LockGetLocationActivity::class.java,
                    LockTakePhotoActivity::class.java.name
                )
            ),
            Pair(
                LockTakePhotoActivity::class.java.name,
                ProcessInfo(
                    "seal",
                    "seal_photo",
                    LockTakePhotoActivity::class.java,
                    LockNoteActivity::class.java.name
                )
            ),
            Pair(
                LockNoteActivity::class.java.name,
                ProcessInfo(
                    "seal",
                    "seal_note",
                    LockNoteActivity::class.java,
                    LockUploadActivity::class.java.name
                )
            ),
            Pair(
                LockUploadActivity::class.java.name,
                ProcessInfo(
                    "seal",
                    "",
                    LockUploadActivity::class.java,
                    "",
                    false
                )
            ),
            //检查
            Pair(
                CheckLastRecordActivity::class.java.name,
                ProcessInfo(
                    "check",
                    "check_preview",
                    CheckLastRecordActivity::class.java,
                    CheckGetLocationActivity::class.java.name
                )
            ),
            Pair(
                CheckGetLocationActivity::class.java.name,
                ProcessInfo(
                    "check",
                    "check_location",
                    CheckGetLocationActivity::class.java,
                    CheckTakePhotoActivity::class.java.name
                )
            ),
            Pair(
                CheckTakePhotoActivity::class.java.name,
                ProcessInfo(
                    "check",
                    "check_photo",
                    CheckTakePhotoActivity::class.java,
                    CheckNoteActivity::class.java.name
                )
            ),
            Pair(
                CheckNoteActivity::class.java.name,
                ProcessInfo(
                    "check",
                    "check_note",
                    CheckNoteActivity::class.java,
                    CheckUploadActivity::class.java.name
                )
            ),
            Pair(
                CheckUploadActivity::class.java.name,
                ProcessInfo(
                    "check",
                    "",
                    CheckUploadActivity::class.java,
                    "",
                    false
                )
            ),
            //开封
            Pair(
                OpenLastRecordActivity::class.java.name,
                ProcessInfo(
                    "open",
                    "open_preview",
                    OpenLastRecordActivity::class.java,
                    OpenGetLocationActivity::class.java.name
                )
            ),
            Pair(
                OpenGetLocationActivity::class.java.name,
                ProcessInfo(
                    "open",
                    "open_location",
                    OpenGetLocationActivity::class.java,
                    OpenTakePhotoActivity::class.java.name
                )
            ),
            Pair(
                OpenTakePhotoActivity::class.java.name,
                ProcessInfo(
                    "open",
                    "open_photo",
                    OpenTakePhotoActivity::class.java,
                    OpenNoteActivity::class.java.name
                )
            ),
            Pair(
                OpenNoteActivity::class.java.name,
                ProcessInfo(
                    "open",
                    "open_note",
                    OpenNoteActivity::class.java,
                    OpenUploadActivity::class.java.name
                )
            ),
            Pair(
                OpenUploadActivity::class.java.name,
                ProcessInfo(
                    "open",
                    "",
                    OpenUploadActivity::class.java,
                    "",
                    false
                )
            ),
        )


        /**
         * Starts targetClass with both models as Intent extras, then finishes the caller.
         */
        private fun <T> launchActivity(
            context: Context,
            targetClass: Class<T>,
            logisticModel: LogisticModel,
            uploadModel: UploadModel,
            application: RFIDApplication?,
            imageView1: ImageView?,
            imageView2: ImageView?,
            imageView3: ImageView?
        ) {
            val intent = Intent(context, targetClass)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            // Photos are copied only when the application and all three image views are given, and
            // each view must hold a BitmapDrawable or the cast throws. The bitmaps travel through
            // the application object rather than the Intent, and they are set before the new
            // activity starts.
            if (application != null && imageView1 != null && imageView2 != null && imageView3 != null) {
                application.photo1 = (imageView1.drawable as BitmapDrawable).bitmap
                application.photo2 = (imageView2.drawable as BitmapDrawable).bitmap
                application.photo3 = (imageView3.drawable as BitmapDrawable).bitmap
            }

            // The cast below requires the caller to be a BaseActivity. Finishing it means the
            // previous step is not left open behind the new one.
            context.startActivity(intent)
            //finish the caller
            (context as BaseActivity).finish()
        }

        /**
         * Chooses the screen for targetClassName and starts it through launchActivity. A class
         * name missing from the table starts nothing. Retry takes precedence over the exception
         * path, which takes precedence over the normal chain walk.
         */
        fun navigate(
            context: Context,
            targetClassName: String,
            logisticModel: LogisticModel,
            data: UploadModel,
            isRetry: Boolean = false,
            application: RFIDApplication? = null,
            imageView1: ImageView? = null,
            imageView2: ImageView? = null,
            imageView3: ImageView? = null
        ) {
            var className = targetClassName
            // On retry, any known step of a flow leads straight to that flow's upload screen, for
            // example OpenTakePhotoActivity goes to OpenUploadActivity, and feature settings are
            // not consulted.
            if (isRetry) {
                // find target class
                val counterPart = processInfoByClassName[className] ?: return
                // The flow name of the looked-up row picks the upload activity, and an
                // unrecognised flow name starts nothing.
                val targetClass = when (counterPart.processName) {
                    "open" -> OpenUploadActivity::class.java
                    "seal" -> LockUploadActivity::class.java
                    "check" -> CheckUploadActivity::class.java
                    else -> return
                }
                launchActivity(
                    context,
                    targetClass,
                    logisticModel,
                    data,
                    application,
                    imageView1,
                    imageView2,
                    imageView3
                )
                return
            }

            // isException = true
            if (data.isException) {
                // In the exception case, the check and open note steps are replaced by their
                // flow's upload step, so CheckNoteActivity becomes CheckUploadActivity. Any other
                // known target is started as given, and no feature lookup is done on this path.
                if (targetClassName == CheckNoteActivity::class.java.name) {
                    //检查
                    className = CheckUploadActivity::class.java.name
                } else if (targetClassName == OpenNoteActivity::class.java.name) {
                    //开封
                    className = OpenUploadActivity::class.java.name
                }
                // A class name with no row ends navigation here without starting anything.
                val counterPart = processInfoByClassName[className] ?: return
                counterPart.targetClass?.let {
                    launchActivity(
                        context,
                        it,
                        logisticModel,
                        data,
                        application,
                        imageView1,
                        imageView2,
                        imageView3
                    )
                }
                return
            }

            // walk the chain, skipping steps whose feature is disabled
            for ((k, v) in processInfoByClassName) {
                // className is advanced as rows are skipped, so a later entry can match within the
                // same loop.
                if (className == k) {
                    // Suppose navigation targets LockGetLocationActivity with seal_location off
                    // and seal_photo on. className becomes LockTakePhotoActivity, the next row
                    // matches, and LockTakePhotoActivity starts. If every checked step is off, the
                    // walk reaches LockUploadActivity, whose isCheck is false, so it starts
                    // regardless.
                    if (!v.isCheck || FeatureModel.checkFeature(context, v.processName, v.featureName)) {
                        launchActivity(
                            context,
                            v.targetClass,
                            logisticModel,
                            data,
                            application,
                            imageView1,
                            imageView2,
                            imageView3
                        )
                        // Stopping after the first launch ensures only one activity is started.
                        return
                    }
                    className = v.nextClassName
                }
            }
        }

        /**
         * Starts targetClass directly, with no table lookup or feature check, and passes the retry
         * flag as the is_retry extra along with both models. Unlike launchActivity it copies no
         * photos. The caller is finished afterwards and so must be a BaseActivity.
         */
        fun <T> processNavigate(
            context: Context,
            targetClass: Class<T>,
            logisticModel: LogisticModel,
            uploadModel: UploadModel,
            isRetry: Boolean = false
        ) {
            val intent = Intent(context, targetClass)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            intent.putExtra("is_retry", isRetry)
            //start target
            context.startActivity(intent);
            //finish the caller
            (context as BaseActivity).finish()
        }
    }
}
