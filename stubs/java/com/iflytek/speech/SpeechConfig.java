// Stand-in for iFlytek's SpeechConfig (the SDK can't be had here): the sample rate the app names.
package com.iflytek.speech;

public class SpeechConfig {

    public enum RATE {
        rate16k
    }
}
