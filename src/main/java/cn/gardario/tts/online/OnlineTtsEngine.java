/*
 * Runs one online speech synthesis at a time. startSpeaking closes any open connection and tells
 * the previous player to stop later. It then builds a new TtsPlayer from the speaker, offline
 * flag, thread count and timeout, and opens a TtsConnection from the shared TtsConfig with a
 * session from TtsSetup. Connection audio and player events come back through AudioRelay and
 * EventRelay, which turn them into the message codes below and hand them to the static
 * EventHandler. Call init first: postMessage and sendEvent drop every message while that handler
 * is null.
 */
package cn.gardario.tts.online;

import android.content.Context;

import java.util.List;

/**
 * 云知声在线合成播放类
 */
public class OnlineTtsEngine {

	/**
	 * These are the message codes the handler receives. The relays pass the same numbers as
	 * literals, so a change here must also be made there.
	 */
	private static final int MSG_START = 1;
	private static final int MSG_PAUSE = 2;
	private static final int MSG_STOP = 4;
	private static final int MSG_PROGRESS = 5;
	private static final int MSG_ERROR = 13;
	private static final int MSG_DONE = 14;
	private static final int MSG_DATA = 16;

	TtsConnection connection = null;
	TtsPlayer player = null;
	ResultListener resultListener = null;

	private String speaker;
	private TtsConfig config = TtsConfig.getDefault();

	String resultText = "";
	private int threadCount = 3;
	public boolean enabled = true;

	private boolean offline = false;

	/**
	 * Copied into each new player in startSpeaking, so a later change only affects players created
	 * after it.
	 */
	private int timeout = 500;

	public String getVersion() {
		return "1.0.18";
	}

	public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

	public void init(Context context) {
		// ttsContext is set by a field initializer when the object is constructed, so it is
		// already non-null here. The handler field is static, so the last init call on any engine
		// instance decides where every instance's messages go.
		handler = new EventHandler(ttsContext);
		TtsSetup.init(context);
	}

	/**
	 * 设置结果监听
	 * 
	 * @param l
	 *            结果监听
	 */
	public void setResultListener(ResultListener l) {
		resultListener = l;
	}

	// 设置合成参数
	/**
	 * 
	 * @param speaker
	 *            设置发音人
	 */
	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	/**
	 * 添加一段文本
	 * 
	 * @param str
	 *            文字
	 * @param type
	 *            类型
	 */
	public void addText(String str, short type) {
		config.addText(new String(str), type);
	}

	/**
	 * 通过设置一个短串流播放
	 */
	public void startStream(List<byte[]> list) {
		this.resultText = "";
		// startStream does not touch the player, so AudioRelay keeps writing into whatever player
		// the last startSpeaking left behind.
		config.session = TtsSetup.getSession();
		stopConnection();
		connection = new TtsConnection(config);
		connection.setAudioListener(audioListener);
		connection.start();
	}

	/**
	 * 切换成本地合成
	 * 
	 * @param isOffline
	 *            是否是本地合成
	 */
	public void setOffline(boolean isOffline) {
		this.offline = isOffline;
	}

	/**
	 * 停止合成
	 */
	public void stop() {
		// Cancels the player but keeps the reference, so AudioRelay can still call write or finish
		// on it.
		if (this.player != null) {
			player.cancel();
		}
		stopConnection();
	}

	public void setSpeed(int speed) {
		config.speed = speed;
	}

	private boolean isOffline() {
		return this.offline;
	}

	/**
	 * 合成接口
	 * 
	 * @param text
	 *            文本
	 */
	public void startSpeaking(String text) {
		resultText = "";
		// The old connection is closed before the new player exists, so late audio from it cannot
		// reach the new player.
		stopConnection();
		stopPlayerWithTimeout();
		// The player is created and started before the connection speaks, because AudioRelay
		// writes audio only when player is non-null.
		player = new TtsPlayer(isOffline(), threadCount);
		player.setSpeaker(speaker);
		player.setOffline(offline);
		player.setTimeout(timeout);
		player.setEventListener(this.eventListener);
		player.start();

		// A session is fetched on every call, so each new connection carries the session TtsSetup
		// returns at that moment.
		config.session = TtsSetup.getSession();
		connection = new TtsConnection(config);
		connection.setAudioListener(this.audioListener);
		connection.speak(text);
	}

	/**
	 * 取消所有合成
	 */
	public void stopAll() {
		stopPlayer();
		stopConnection();
	}

	/**
	 * 拆分线程接口
	 * 
	 * @param threadCount
	 *            合成线程个数
	 */
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	/**
	 * 添加合成内容
	 * 
	 * @param contentString
	 *            文本
	 */
	public void addContent(String contentString) {
		config.addContent(contentString);
	}

	public TtsConfig getConfig() {
		return config;
	}

	public String getResultText() {
		return this.resultText;
	}

	/**
	 * Send message to UI handler thread
	 * 
	 * @param what
	 *            message code
	 * @param obj
	 *            message payload
	 */
	void postMessage(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * Send empty message to UI handler thread
	 * 
	 * @param what
	 *            message code
	 */
	final void sendEvent(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	private void stopPlayerWithTimeout() {
		if (this.player != null) {
			player.stopAfter(10 * 1000);
		}
	}

	/**
	 * Releases the player but leaves the field set; onResult calls this path for any non-zero
	 * result code.
	 */
	final void stopPlayer() {
		if (this.player != null) {
			player.release();
		}
	}

	final void stopConnection() {
		// Closes only a connection that is still open. The reference stays, so the checks in later
		// calls keep working.
		if (connection != null && !connection.isClosed()) {
			connection.close();
		}
	}

	/**
	 * UI handler
	 */
	private static EventHandler handler = null;
	private EventListener eventListener = new EventRelay(this);
	private AudioListener audioListener = new AudioRelay(this);

	public TtsContext ttsContext = new OnlineTtsContext(this);

}
