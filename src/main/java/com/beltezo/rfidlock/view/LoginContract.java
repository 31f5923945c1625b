package com.beltezo.rfidlock.view;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.AnnouncementModel;

/**
 * Login screen contract: the view reports state and the presenter runs login and announcement
 * requests.
 */
public interface LoginContract {
    interface LoginView extends BaseView {
        int getLoginType();

        void showLoginFailed(String error);

        void showMainActivity();

        void showUpdateDialog(String url);

        /**
         * Called with the announcement fetched by requestAnnouncement.
         */
        void showAnnouncement(AnnouncementModel model);

        void startLoading();

        void stopLoading();
    }

    interface LoginPresenter {
        /**
         * Takes company id, account and password together, so a login always names the company it
         * targets.
         */
        void update(String cid, String account, String password);

        void requestAnnouncement();
    }
}
