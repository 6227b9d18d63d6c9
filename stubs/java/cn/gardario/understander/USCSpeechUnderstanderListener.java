// Stand-in for the cloud speech SDK (called members only): the events of one listening session.
package cn.gardario.understander;

import cn.gardario.common.USCError;

public interface USCSpeechUnderstanderListener {

    void onRecordingStart();

    void onSpeechStart();

    void onUpdateVolume(int volume);

    void onVADTimeout();

    void onRecordingStop();

    void onRecognizerResult(String result, boolean isLast);

    void onUnderstanderResult(USCUnderstanderResult result);

    void onEnd(USCError error);
}
