/*
 * The presenter starts the screen; the view loads a user entity and a company entity together.
 */
package com.beltezo.rfidlock.settings;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.CompanyEntity;
import com.beltezo.rfidlock.model.UserEntity;

public interface LoginContract {

  interface LoginPresenter {
    void start();
  }

  interface LoginView extends BaseView {
    void load(UserEntity userEntity, CompanyEntity companyEntity);
  }
}
