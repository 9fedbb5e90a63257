package com.evnetro.app;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * One TextToSpeech engine for the whole app. It speaks only while sound is on in the settings.
 */
public class TTSManager {

	private static TextToSpeech tts = null;

	public static void speak(Context context, final String text) {
		if (!StorageHelper.getSoundEnabled(context)) {
			return;
		}

		if (tts == null) {
			// The engine starts asynchronously, so the first text is spoken once it is ready.
			tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS && tts != null) {
						tts.speak(text, TextToSpeech.QUEUE_ADD, null);
					}
				}
			});
		} else {
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	public static void shutdown() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}
}
