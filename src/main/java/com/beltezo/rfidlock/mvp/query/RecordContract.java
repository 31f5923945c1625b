/*
 * The presenter starts or refreshes by record id; the view loads the resulting record model.
 */
package com.beltezo.rfidlock.mvp.query;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.RecordModel;

public interface RecordContract {

	interface RecordPresenter {
		void start(int recordId);

		void refresh(int recordId);
	}

	interface RecordView extends BaseView {
		void load(RecordModel model);
	}
}
