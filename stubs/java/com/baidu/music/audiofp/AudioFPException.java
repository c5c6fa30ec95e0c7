/*
 * Stand-in for the audio fingerprint vendor library's error (com.baidu.music.audiofp), which no
 * registry serves.
 */
package com.baidu.music.audiofp;

public class AudioFPException extends Exception {
    public AudioFPException(String message) {
        super(message);
    }
}
