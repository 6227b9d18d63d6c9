/*
 * Passes connection callbacks to the owning OnlineTtsEngine. Audio bytes go to its player, if
 * there is one, and are posted as message 16. A result code of 0 finishes the player; any other
 * code releases it and posts message 13 with that code.
 */
package cn.gardario.tts.online;

/**
 * Connection audio relay
 */
class AudioRelay implements AudioListener {

	final OnlineTtsEngine owner;

	AudioRelay(OnlineTtsEngine owner) {
		this.owner = owner;
	}

	@Override
	public void onEnd() {
		// stop message
		this.owner.sendEvent(4);
	}

	@Override
	public void onResult(int code) {
		if (code == 0) {
			if (this.owner.player != null) {
				this.owner.player.finish();
			}
		} else {
			this.owner.stopPlayer();
			// error message
			this.owner.postMessage(13, code);
		}
	}

	@Override
	public void onAudioData(byte[] audio, int length, int audioLength) {
		if (this.owner.player != null) {
			this.owner.player.write(audio);
		}
		// audio data message
		this.owner.postMessage(16, audio);
	}

}
