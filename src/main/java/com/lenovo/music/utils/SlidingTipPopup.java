/*
 * Shows a one-off help overlay for sliding gestures and keeps it in a static map keyed by
 * WindowType, so only one can be up at a time. Touching the overlay dismisses it; dismissal stores
 * a preference flag for the state that opened it and frees the map slot. States 0, 1 and 2 choose
 * the guide image and the flag. Below API 19, state 1 gets a window as tall as the anchor and
 * shown 25 dp down.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import java.util.HashMap;

public class SlidingTipPopup {
	
	/**
	 * Holds the popup from registration until it is dismissed or fails to show; a present entry is
	 * what isShowing reports and what blocks a second popup.
	 */
	private static HashMap<WindowType, PopupWindow> popupWindows = new HashMap<WindowType, PopupWindow>();
	
	public enum WindowType {
		SLIDING;
	}
	
	/**
	 * Returns without doing anything when the environment disables tips or a sliding popup is
	 * already registered.
	 */
	public static void showSlidingTip(final Context context,View view,final int state) {
		if (!MusicApp.getAppEnvironment().isSlidingTipEnabled()) {
			return;
		}

		if (popupWindows.get(WindowType.SLIDING) == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.help_sliding_btn_view,
					null);
			PopupWindow popupWindow = null;
			// For state 1 below KitKat, the height is the anchor's current height, which is 0 if
			// the anchor has not been laid out.
			if (1 == state && Build.VERSION.SDK_INT < 19) {//VERSION_CODES.KITKAT
				popupWindow = new PopupWindow(contentView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						view.getHeight(),true);
			} else {
				popupWindow = new PopupWindow(contentView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT,true);
			}
			
			final PopupWindow window = popupWindow;
			
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Each known state records its own seen flag; an unknown state records nothing
					// but still frees the slot.
					switch (state) {
					case 0:
						MusicPreferences.putBoolean(context,
								"sliding_v3.0.x_tip1",
								true);
						break;
					case 1:
						MusicPreferences.putBoolean(context,
								"sliding_v3.0.x_tip",
								true);
						break;
					case 2:
						MusicPreferences.putBoolean(context,
								"sliding_v3.0.x_tip2",
								true);
						break;
					default:
						break;
					}

					popupWindows.remove(WindowType.SLIDING);
				}
			});

			contentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (window != null && window.isShowing()) {
						window.dismiss();
					}
					// Returning false leaves the touch unconsumed after the dismissal.
					return false;
				}
			});

			// The popup is registered before it is shown, so isShowing reports true from here on,
			// unless showAtLocation throws.
			popupWindows.put(WindowType.SLIDING, popupWindow);
			popupWindow.setContentView(contentView);
			popupWindow.setFocusable(false);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);

			try {
				if (1 == state && Build.VERSION.SDK_INT < 19) {//VERSION_CODES.KITKAT 
					// Converts 25 dp to pixels for the current density, for example 50 px at
					// density 2.0.
					int temp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, context.getResources().getDisplayMetrics());
					popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, temp);
				} else {
					popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Frees the slot so a later call can try again; no guide image is loaded.
				popupWindows.remove(WindowType.SLIDING);
				return;
			}

			// The guide image is set only after the window is showing; state 0 uses guide2 and
			// state 1 uses guide1.
			switch (state) {
			case 0:
				BitmapUtils.setBitmapFromResource(contentView, R.drawable.help_sliding_guide2, context, true);
				break;
			case 1:
				BitmapUtils.setBitmapFromResource(contentView, R.drawable.help_sliding_guide1, context, true);
				break;
			case 2:
				BitmapUtils.setBitmapFromResource(contentView, R.drawable.help_sliding_guide3, context, true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * True while the SLIDING popup is registered, from just before it is shown until its dismiss
	 * listener runs.
	 */
	public static boolean isShowing(WindowType windowType) {
		if (popupWindows.get(WindowType.SLIDING) != null) {
			return true;
		}
		
		return false;
	}
	
	public static void dismiss(WindowType windowType) {
		if (isShowing(windowType)) {
			// Passes the content view to BitmapUtils.recycleView before dismissing; the map entry
			// is removed by the dismiss listener, not here.
			BitmapUtils.recycleView(popupWindows.get(WindowType.SLIDING).getContentView(), true);
			
			try {
				popupWindows.get(WindowType.SLIDING).dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
