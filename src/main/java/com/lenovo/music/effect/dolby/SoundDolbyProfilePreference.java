/*
 * Drives a profile list and an on/off switch against a DsClient held in a static field set through
 * setDsClient, so every instance shares one client. Row clicks select a profile on the client, and
 * the switch turns the effect on or off. The adapter redraws rows from the list's enabled state
 * and selectedPosition. Any client exception dismisses the dialog, and onDismiss drops the dialog,
 * list and adapter references.
 */
package com.lenovo.music.effect.dolby;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.dolby.DsClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;

public class SoundDolbyProfilePreference implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ListView listView;

	// 对话框
	private Dialog dialog;
	private Context context;
	private ProfileListAdapter adapter;

	/**
	 * -1 means nothing is selected yet, so no row is highlighted until a click succeeds.
	 */
	private int selectedPosition = -1;
	private static DsClient dsClient;

	private class ItemStateIcons {
		private int selectedResId;

		private int enabledResId;

		private int disabledResId;

		/**
		 * Selection outranks enabled state, so a selected row shows its selected icon even when
		 * its name could not be resolved.
		 */
		public int resolve(boolean isSelected, boolean isEnabled) {
			if (isSelected) {
				return selectedResId;
			} else if (isEnabled) {
				return enabledResId;
			} else {
				return disabledResId;
			}
		}
	}

	private final class ProfileListAdapter extends BaseAdapter {
		private String[] presetNames;

		private ItemStateIcons[] itemStates;

		/**
		 * The row count comes from itemStates, so presetNames needs at least as many entries for
		 * the fallback lookup below.
		 */
		public int getCount() {
			return itemStates.length;
		}

		public Object getItem(int position) {
			return itemStates[position];
		}

		/**
		 * Every row shares id 0, so handlers rely on the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			DsClient dsClient = SoundDolbyProfilePreference.dsClient;
			View rowView = convertView;

			// Only freshly inflated rows get the typeface; recycled rows already carry it.
			if (rowView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				rowView = layoutInflater.inflate(R.layout.dolby_preset_list_item, null);

				TextView nameView = (TextView) rowView.findViewById(R.id.dolby_name);

				if (nameView != null) {

					nameView.setTypeface(DolbyFonts.getTypeface());
				}
			}

			ItemStateIcons itemIcons = itemStates[position];

			String profileName = null;
			boolean nameResolved = false;

			// The list's enabled flag stands for whether DS is on, and onCheckedChanged sets it
			// from the switch.
			boolean dsIsOn = parent.isEnabled();

			// Positions 0 to 3 always use the local preset names and count as resolved. From
			// position 4 on, the name comes from the client's profile name array at the same
			// index.
			if (position < 4) {
				profileName = presetNames[position];
				nameResolved = true;
			} else {
				if (dsClient != null) {
					try {
						profileName = dsClient.getProfileNames()[position];
					} catch (Exception e) {
						e.printStackTrace();
						// A failed read dismisses the dialog, but the row is still drawn with the
						// fallback name.
						dismissDialog();
					}
				}

				if (profileName != null) {
					nameResolved = true;
				}

				// fall back to the preset name if the client gave none
				if (profileName == null) {
					profileName = presetNames[position];
				}
			}

			// Example: with DS on, row 5 with no client name shows presetNames[5] in the disabled
			// colour with the disabled icon. If it is the selected row, it shows the selected icon
			// and highlight instead.
			boolean isEnabled = nameResolved && dsIsOn;
			boolean isSelected = (position == selectedPosition && dsIsOn);

			TextView nameView = (TextView) rowView.findViewById(R.id.dolby_name);

			ImageView iconView = (ImageView) rowView.findViewById(R.id.dolby_icon);

			if (nameView != null) {
				nameView.setText(profileName);

				int color = parent.getResources().getColor(isEnabled ? R.color.dolby_white : R.color.dolby_disabledblue);
				nameView.setTextColor(color);
			}

			iconView.setImageResource(itemIcons.resolve(isSelected, isEnabled));

			// Resource 0 clears a highlight left on a recycled row.
			rowView.setBackgroundResource(isSelected ? R.drawable.dolby_highlight : 0);

			return rowView;
		}
	}

	public SoundDolbyProfilePreference(Context context) {
		this.context = context;
		DolbyFonts.loadFont(context);
	}

	public static void setDsClient(DsClient ds) {
		SoundDolbyProfilePreference.dsClient = ds;
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicking the already selected row, or position -1, does nothing and sends nothing to the
		// client.
		if (position == -1 || position == selectedPosition) {
			return;
		}

		DsClient dsClient = SoundDolbyProfilePreference.dsClient;

		// With no client, the click is ignored and the selection stays as it was.
		if (dsClient != null) {
			try {
				dsClient.setSelectedProfile(position);
			} catch (Exception e) {
				e.printStackTrace();
				dismissDialog();
				return;
			}

			// The selection moves only after the client accepted the profile, so the highlight
			// follows the service.
			selectedPosition = position;

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onDismiss(DialogInterface dialog) {
		this.dialog = null;

		listView = null;
		adapter = null;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DsClient dsClient = SoundDolbyProfilePreference.dsClient;

		// Without a Context, neither the switch text nor the service is touched.
		if (context != null) {
			int resId = isChecked ? R.string.dolby_on : R.string.dolby_off;
			buttonView.setText(context.getString(resId));

			if (dsClient != null) {
				try {
					dsClient.setDsOn(isChecked);
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}
			}

			// The list is updated only while the dialog is showing; the client call above has
			// already been made either way.
			if (dialog == null || !dialog.isShowing()) {
				return;
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (listView != null) {
				listView.setEnabled(isChecked);
				// Turning off also removes the click listener, so rows cannot change the profile
				// while disabled.
				listView.setOnItemClickListener(!isChecked ? null : this);
			}
		}
	}
}
