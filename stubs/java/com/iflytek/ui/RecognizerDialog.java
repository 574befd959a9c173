// Stand-in for iFlytek's RecognizerDialog (the SDK, the microphone and the recognizer can't be had here):
// show() asks for the words the user would say in a text field; 完成 hands them on as the recognised text.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog {

    private final Context context;
    private RecognizerDialogListener listener;

    /** @param params the SDK's init parameters (appid); there is no service to give them to here. */
    public RecognizerDialog(Context context, String params) {
        this.context = context;
    }

    /** The engine and grammar choice; the typed text needs none. */
    public void setEngine(String engine, String params, String grammar) {
    }

    /** The microphone's sample rate; there is no microphone here. */
    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText speech = new EditText(context);
        speech.setHint("输入要说的话");
        new AlertDialog.Builder(context)
                .setTitle("语音输入")
                .setView(speech)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }
                        RecognizerResult result = new RecognizerResult();
                        result.text = speech.getText().toString();
                        ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
                        results.add(result);
                        listener.onResults(results, true);
                        listener.onEnd(null);
                    }
                })
                .show();
    }
}
