/*
 * Builds the list of update rows on the about screen and forwards lifecycle events to one
 * UpdateCheckItemController per row. The constructor reads the sub-app package list from config,
 * and bind looks up the views, adds a row for the host package and then one for each sub-app, and
 * binds every controller. bind must run before addAppItem, because it assigns updatesContainer,
 * and calling it twice would add duplicate rows. onDebugUnlock re-renders every row, and onResume
 * re-reads app info for every row.
 */
package com.lenovo.lenovoabout;

import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.ui.TwoLineListItemView;
import com.lenovo.lenovoabout.update.base.UpdateSupportChecker;
import com.lenovo.music.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateListController
	implements AboutSection {
		LenovoAboutActivity activity;
		ListItemView checkUpdateItem;
		UpdateSupportChecker updateSupportChecker;
		LinearLayout updatesContainer;
		AboutConfig aboutConfig;
		/**
		 * One controller per added row, in the order the rows were added.
		 */
		ArrayList<UpdateCheckItemController> helpers =
			new ArrayList<UpdateCheckItemController>();
		List<String> subApps;

		public UpdateListController(LenovoAboutActivity lenovoaboutActivity) {
			activity = lenovoaboutActivity;
			aboutConfig = new AboutConfig(activity);
			subApps = aboutConfig.getSubApps();
			updateSupportChecker = new UpdateSupportChecker(activity);
		}

		void addAppItem(String packageName) {
			// A package without update support gets neither a row nor a controller.
			if (updateSupportChecker.isUpdateSupported(packageName)) {
				ListItemView listItemView = new TwoLineListItemView(activity);
				listItemView.setSummaryVisibility(View.VISIBLE);
				listItemView.setArrowVisibility(View.VISIBLE);
				// Full width, natural height.
				updatesContainer.addView(listItemView, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// false puts each row in summary mode, with the app label as title.
				helpers.add(new UpdateCheckItemController(activity, listItemView, packageName, false));
				return;
			}
		}

		@Override
		public void bind() {
			checkUpdateItem = (ListItemView) activity.findViewById(R.id.tivCheckUpdate);
			updatesContainer = (LinearLayout) activity.findViewById(R.id.llCheckUpdates);
			checkUpdateItem.setArrowVisibility(View.VISIBLE);
			checkUpdateItem.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the main check-update item opens the update list view.
					activity.displayList(LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE);
				}
			});
			addAppItem(activity.getPackageName());
			String packageName;
			// The loop's update clause calls addAppItem for each sub-app just after it is read.
			for (Iterator iterator = subApps.iterator(); iterator.hasNext(); addAppItem(packageName))
			packageName = (String) iterator.next();
			bindHelpers();
		}

		void bindHelpers() {
			UpdateCheckItemController updatecheckitemcontroller;
			// Binds each controller in row order, via the loop's update clause.
			for (Iterator iterator = helpers.iterator(); iterator.hasNext(); updatecheckitemcontroller.bind())
			updatecheckitemcontroller = (UpdateCheckItemController) iterator.next();

		}

		@Override
		public void onDebugUnlock() {
			refreshHelpers();
		}

		@Override
		public void onResume() {
			resetHelpers();
		}

		void refreshHelpers() {
			UpdateCheckItemController updatecheckitemcontroller;
			for (Iterator iterator = helpers.iterator(); iterator.hasNext(); updatecheckitemcontroller.onDebugUnlock())
			updatecheckitemcontroller = (UpdateCheckItemController) iterator.next();

		}

		/**
		 * Re-reads app info for each row, so versions installed while paused are shown.
		 */
		void resetHelpers() {
			UpdateCheckItemController updatecheckitemcontroller;
			for (Iterator iterator = helpers.iterator(); iterator.hasNext(); updatecheckitemcontroller.resetAppInfo())
			updatecheckitemcontroller = (UpdateCheckItemController) iterator.next();

		}

	}
