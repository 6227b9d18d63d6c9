// Stand-in for the cloud speech SDK (called members only). It hears and recognises nothing by
// itself: the text a session returns is only the one given beforehand with feedText. start()
// reports the recording started; stop() reports it stopped and then, on the main thread, the
// result (or an error when no text was given) and the end; cancel() drops that pending answer.
package cn.gardario.nlu.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCSpeechUnderstanderListener;
import cn.gardario.understander.USCUnderstanderResult;

public class USCSpeechUnderstander {

    private static String nextText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private USCSpeechUnderstanderListener listener;

    public USCSpeechUnderstander(Context context, String appKey, String secret) {
    }

    /** The text the next session returns (for tests). */
    public static void feedText(String text) {
        nextText = text;
    }

    public void setListener(USCSpeechUnderstanderListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onRecordingStart();
    }

    public void stop() {
        listener.onRecordingStop();
        final String text = nextText;
        nextText = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (text == null) {
                    listener.onEnd(new USCError("no speech recognised"));
                    return;
                }
                listener.onRecognizerResult(text, true);
                listener.onUnderstanderResult(new USCUnderstanderResult(text));
                listener.onEnd(null);
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
