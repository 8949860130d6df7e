// Stand-in for the bank-card OCR engine's JNI class (dalravex.bankcard.EXBankCardReco), a native library.
package dalravex.bankcard;

/**
 * No native engine here: no version, and its BIN table is empty (the buffer stays zero, which
 * BankManager reads as "no such card").
 */
public final class EXBankCardReco {

    private EXBankCardReco() {
    }

    public static int nativeGetVersion(byte[] out) {
        return -1;
    }

    public static int nativeQueryBankInfo(byte[] number, int length, byte[] out, int outLength) {
        return -1;
    }
}
