// Stand-in for the cloud speech SDK's text-to-speech (called members only): playback events.
package cn.gardario.tts.online.basic;

import cn.gardario.common.USCError;

public interface TTSPlayerListener {

    void onBuffer();

    void onPlayBegin();

    void onPlayEnd();

    void onEnd(USCError error);
}
