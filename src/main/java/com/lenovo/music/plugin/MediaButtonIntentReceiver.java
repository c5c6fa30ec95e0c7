/*
 * Turns one press of a media key into a startService call whose action string names the command.
 * When the broadcast is ordered, it then keeps the broadcast from reaching other receivers.
 */
package com.lenovo.music.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.business.service.RadioService;

/**
 * Headset and media keys (MEDIA_BUTTON) become the player's service commands: play/pause (and the
 * headset button), play, pause, stop, next and previous. They go to RadioService while the radio
 * runs, else to MusicService. Nothing happens while line control is switched off in the settings.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first key-down counts: key-up events and auto-repeats while the key is held are
        // dropped, so one press gives one command.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        if (!MusicApp.getSettings().isLineControlOn()) {
            return;
        }
        String command;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            command = "togglepause";
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            command = "play";
            break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
        // Stop has no command of its own here and only pauses playback.
        case KeyEvent.KEYCODE_MEDIA_STOP:
            command = "pause";
            break;
        case KeyEvent.KEYCODE_MEDIA_NEXT:
            command = "next";
            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            command = "previous";
            break;
        default:
            return;
        }
        boolean radio = RadioService.isServiceRunning;
        // Example: NEXT while the radio runs gives the action
        // com.lenovo.music.radioServicecommand.next, sent explicitly to RadioService.
        Intent service = new Intent((radio ? "com.lenovo.music.radioServicecommand."
                : "com.lenovo.music.musicservicecommand.") + command);
        service.setClass(context, radio ? RadioService.class : MusicService.class);
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            // The headset button also carries this extra, which sets it apart from a PLAY_PAUSE
            // key sending the same togglepause action.
            service.putExtra("command", "headerset_click");
        }
        context.startService(service);
        // Only ordered broadcasts can be aborted.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
