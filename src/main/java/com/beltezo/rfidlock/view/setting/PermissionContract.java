/*
 * Declares a permission checker, which tests single permissions and RFID writing and checks
 * permissions for a main activity class, plus a view that requests permission and jumps to an
 * activity.
 */
package com.beltezo.rfidlock.view.setting;

import com.beltezo.rfidlock.BaseView;

public interface PermissionContract {
    interface PermissionCheck {
        boolean checkAppPermission(String permission);

        boolean isCanWriteRFID();

        void checkPermission(Class<?> mainActivityClass);

        /**
         * Its parameters mirror Android's onRequestPermissionsResult.
         */
        void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    }

    interface PermissionView extends BaseView {
        void jumpToActivity(Class<?> classes);

        void requestPermission();
    }
}
