// Stand-in for the cloud speech SDK's text-to-speech (called members only): the app only creates
// one and sets its listener; nothing is ever spoken.
package cn.gardario.tts.online.basic;

import android.content.Context;

public class OnlineTTS {

    public OnlineTTS(Context context, String appKey) {
    }

    public void setTTSListener(TTSPlayerListener listener) {
    }
}
