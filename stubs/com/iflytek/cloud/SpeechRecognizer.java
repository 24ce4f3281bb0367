// Stand-in for iFlytek MSC cloud speech (com.iflytek.cloud.SpeechRecognizer): recognition runs on iFlytek's servers,
// which cannot be reached here. The recognizer starts, takes audio, and when the audio ends reports the error a
// recogniser without network reports; it never returns text.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        // Audio is dropped and only whether a listener is set is checked, unlike iFlytek, which
        // recognises it.
        return listener == null ? SpeechError.NO_NETWORK : ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l != null) {
            l.onEndOfSpeech();
            l.onError(new SpeechError(SpeechError.NO_NETWORK, "cloud speech recognition is not reachable"));
        }
    }

    public void cancel() {
        listener = null;
    }
}
