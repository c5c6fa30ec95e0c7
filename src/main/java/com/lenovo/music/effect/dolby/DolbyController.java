/*
 * Two-call contract, start and stop, that every controller here implements.
 */
package com.lenovo.music.effect.dolby;

public interface DolbyController {
	void start();

	void stop();
}
