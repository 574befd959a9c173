// Stand-in for iFlytek's SpeechError (the SDK can't be had here): a failed recognition
// (onEnd gets null on success).
package com.iflytek.speech;

public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;
}
