/*
 * An empty home view contract that adds nothing to the base view.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface HomeContract {

	interface HomeView extends BaseView{

	}
}
