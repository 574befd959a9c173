// Stand-in for the Urovo PDA's android.device.ScanManager (the device can't be had here): it only keeps
// the scanner's state; the device's answer is the broadcast urovo.rcv.message, which a test sends itself.
package android.device;

public class ScanManager {

    private boolean open;
    private boolean decoding;
    private int outputMode;

    public boolean openScanner() {
        open = true;
        return true;
    }

    /** 0: codes come as the urovo.rcv.message broadcast; 1: typed into the focused field. */
    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public boolean startDecode() {
        decoding = open;
        return decoding;
    }

    public boolean stopDecode() {
        decoding = false;
        return true;
    }
}
