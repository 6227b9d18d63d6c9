package cn.gardario.tts.online;

/**
 * Player event relay
 */
class EventRelay implements EventListener {

	final OnlineTtsEngine owner;

	EventRelay(OnlineTtsEngine owner) {
		this.owner = owner;
	}

	/**
	 * onStop sends the pause code (MSG_PAUSE), not MSG_STOP; only onEnd sends MSG_STOP.
	 */
	@Override
	public void onStart() {
		// start message
		this.owner.sendEvent(1);
	}

	@Override
	public void onProgress(int progress) {
		// progress message
		this.owner.postMessage(5, progress);
	}

	@Override
	public void onStop() {
		// pause message
		this.owner.sendEvent(2);
	}

	@Override
	public void onEnd() {
		// stop message
		this.owner.sendEvent(4);
	}

}
