// Stand-in for iFlytek's RecognizerResult (the SDK can't be had here): one piece of recognised text.
package com.iflytek.speech;

public class RecognizerResult {

    /** The recognised text. */
    public String text;
}
