/*
 * Screen for writing the text that forwards a track. onCreate reads the track id, its owner's id
 * and an optional prefilled text from the launching intent. It builds an emotion panel, an
 * @-mention picker and a 140-character counter around one EditText, then shows the soft keyboard
 * after a short delay. Sending, from the menu item or the Enter key, goes through sendTrack, which
 * rejects over-long text and replaces any earlier SendTrackTask. start builds the intent, and for
 * tracks of type 22 it prefills "//@nickname :message".
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.meta.UserTrack;
import com.netease.cloudmusic.meta.virtual.AtSomebodyEntry;
import com.netease.cloudmusic.ui.EmotionListener;
import com.netease.cloudmusic.ui.EmotionView;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ForwardTrackActivity extends CommonActivity {

	EditText editText;
	TextView remainCount;
	ImageView emotionIcon;
	EmotionView emotionView;

	private ImageView atSomebodyIcon;

	/**
	 * Read from the intent extra "trackId"; 0 when the extra is absent.
	 */
	long trackId;

	long trackUserId;

	private String originalMsg;

	/**
	 * The latest send task, kept so a new send can cancel the one before it.
	 */
	private SendTrackTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		trackId = intent.getLongExtra("trackId", 0L);
		trackUserId = intent.getLongExtra("trackUserId", 0L);
		originalMsg=intent.getStringExtra("originalMsg");

		setContentView(R.layout.activity_forward_track);
		setTitle(R.string.forwardTrack);
		atSomebodyIcon=(ImageView)findViewById(R.id.atSomebodyIcon);
		atSomebodyIcon.setBackgroundDrawable(
				NeteaseMusicUtils.createSelectorDrawable(this, new ColorDrawable(0x00000000), new ColorDrawable(0xFFCDCECF), null, null));
		atSomebodyIcon.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatUtils.logEvent("n142");
				// Request code 5 must match the check in onActivityResult, or the picked people
				// are ignored.
				AtSomebodyActivity.startForResult( ForwardTrackActivity.this,5);
			}

		});

		remainCount = (TextView) findViewById(R.id.remainCount);

		emotionView = (EmotionView) findViewById(R.id.emotionView);
		emotionView.setOnEmotionItemClickListener(new EmotionListener() {
			@Override
			public void insertEmotion(final String text) {
				// a null emotion stands for the delete key
				if (text == null) {
					// Synthesizes a delete key press so the EditText removes text at the cursor as
					// a typed delete would.
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL);
					editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				} else {
					editText.getText().insert(editText.getSelectionStart(),
							text);
				}
			}
		});

		emotionIcon = (ImageView) findViewById(R.id.emotionIcon);

		emotionIcon.setBackgroundDrawable(

		NeteaseMusicUtils.createSelectorDrawable(this, new ColorDrawable(0x00000000), new ColorDrawable(0xFFCDCECF), null, null));
		// The tag records which input is active: 0 means keyboard mode with the face icon, 1 means
		// emotion-panel mode with the keyboard icon.
		emotionIcon.setTag(0);
		emotionIcon.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (emotionIcon.getTag().equals(0)) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The panel appears 200 ms after the keyboard is asked to hide; the
					// isFinishing check skips this if the activity is closing meanwhile.
					emotionIcon.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing()) {
								emotionView.setVisibility(View.VISIBLE);
								emotionIcon.setImageResource(R.drawable.msg_btn_keyboard);
								emotionIcon.setTag(1);
							}
						}
					}, 200);
				} else {
					emotionView.setVisibility(View.GONE);
					imm.showSoftInput(editText, 0);

					emotionIcon.setImageResource(R.drawable.msg_btn_face);
					emotionIcon.setTag(0);
				}
			}
		});
		
		editText = (EditText) findViewById(R.id.editForwardContent);
		if (NeteaseMusicUtils.isNightMode()) {
			editText.setTextColor(getResources().getColor(R.color.nightY4));
			editText.setHintTextColor(getResources().getColor(R.color.nightY7));
		}
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touching the text switches back to keyboard mode; returning false lets the
				// EditText still handle the touch, for example to place the cursor.
				emotionView.setVisibility(View.GONE);
				emotionIcon.setImageResource(R.drawable.msg_btn_face);
				emotionIcon.setTag(0);
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			private int cursorPosition;

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
				// Predicts the cursor position after the edit, e.g. cursor at 5 with 0 characters
				// replaced by 3 gives 8.
				cursorPosition = editText.getSelectionStart()
						+ (after - count);
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();

				try {
					// If the predicted position lies outside the new text, the cursor goes to the
					// end instead.
					editText.setSelection(cursorPosition);
				} catch (IndexOutOfBoundsException ex) {
					editText.setSelection(editText.getText().length());
				}
				// line breaks are not allowed in the forward text
				if (text.contains("\n")) {
					text = text.replaceAll("\\n", "");
					// setText fires this watcher again with the cleaned text, which then has no
					// newline and passes straight through.
					editText.setText(text);
				}
				// Counts the text after newline removal, e.g. 150 characters gives -10 shown in
				// red, and 140 or fewer shows gray.
				int l = 140 - text.length();
				remainCount.setText("" + l);
				if (l >= 0) {
					remainCount.setTextColor(Color.GRAY);
				} else {
					remainCount.setTextColor(0xFFEA0000);
				}
				EmotionView.renderEmotions(editText, editable);
			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-up sends the text, and the event is consumed so no line break is
				// typed.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					sendTrack();
					return true;
				}
				return false;
			}
		});
		if(!StringUtils.isEmpty(originalMsg)){
			editText.setText(originalMsg);
		}
		// Cursor starts at 0 so new text goes before any quoted original message.
		editText.setSelection(0);
		// One-shot timer shows the keyboard after 300 ms, and cancels itself in finally so its
		// thread ends even if the call throws.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					((InputMethodManager) (NeteaseMusicApplication.getInstance())
							.getSystemService(INPUT_METHOD_SERVICE))
							.showSoftInput(editText, 0);
				} finally {
					timer.cancel();
				}
			}
		}, 300);
		editText.requestFocus();
	}
	   private String buildAtText(List<AtSomebodyEntry> persionList){
	    	StringBuilder atText=new StringBuilder();
	    	for(AtSomebodyEntry e:persionList){
	    		atText.append("@"+e.getNickname()+" ");
	    	}
	    	return atText.toString();
	    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 &&resultCode==RESULT_OK) {
			// A null list leaves the text untouched.
			List<AtSomebodyEntry> selectedPersons=(List<AtSomebodyEntry>)data.getSerializableExtra("selectedPersons");
			if(selectedPersons!=null){
				// insert the mentions at the cursor
				int cursorPosition=editText.getSelectionStart();
				String curContent=editText.getText().toString();
				// The text is split at the cursor and rebuilt around the mentions; setText also
				// reruns the counter through the watcher.
				String header=curContent.substring(0,cursorPosition);
				String footer=curContent.substring(cursorPosition,curContent.length());
				editText.setText(header+buildAtText(selectedPersons)+footer);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is what onOptionsItemSelected matches to send.
		MenuItem menuItem = menu.add(0, 1, 0, getText(R.string.send));
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result = true;

		switch (itemId) {
		case 1:
			sendTrack();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	final void sendTrack() {
		StatUtils.logEvent("e154");
		// Trimmed before the 140 check, so 141 characters ending in a space still pass here while
		// the counter shows -1.
		String msg = editText.getText().toString().trim();
		NeteaseMusicUtils.logMessageEvent(msg, "n141");
		if (msg.length() > 140) {
			ToastUtils.show(this, R.string.commentTooLong);
			return;
		}
		// Any earlier task is cancelled before a new one starts, so only the newest send goes on.
		if (sendTask != null) {
			sendTask.cancel(true);
		}
		sendTask = new SendTrackTask(this, this);
		sendTask.executeTask();
	}

	@Override
	public void onNavigateBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before leaving the screen.
		imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
		super.onNavigateBack();
	}

	public static void start(Context context, UserTrack track) {
		Intent intent = new Intent(context, ForwardTrackActivity.class);
		intent.putExtra("trackId", track.getId());
		intent.putExtra("trackUserId", track.getUser().getUserId());
		String originalMsg="";
		// Other track types get an empty string, which onCreate treats as no prefilled text.
		if(track.getType()==22){
			originalMsg="//@"+track.getUser().getNickname()+" :"+track.getMsg();
		}
		intent.putExtra("originalMsg", originalMsg);
		context.startActivity(intent);
	}
}
