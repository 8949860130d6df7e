package standin.reader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Bluetooth card reader; every brand's stand-in runs on it.
 * It reports its serial, loads the working keys under its master key, reads StandInReader.card,
 * takes its PIN and computes the PIN block and MAC. Each call reports at once through the
 * protected hooks, which the brand stand-ins turn into their SDK's callbacks.
 */
public class StandInReader {
    /** Set by the test or the start command; with no card the read times out. */
    public static StandInCard card;
    public static String serial = "SI00000001";
    /** Terminal master key (double-length 3DES, hex) the server encrypts the working keys under. */
    public static String masterKey = "0123456789ABCDEFFEDCBA9876543210";

    /** Key slots in the order of the sign-in key string; slot 2, the track key, goes unused. */
    public static final int PIN_KEY = 0, MAC_KEY = 1;
    protected final byte[][] keys = new byte[3][];

    public void connect() {
        onConnected();
    }

    public void readDeviceInfo() {
        onDeviceInfo(serial);
    }

    /**
     * The key string holds three 48-digit slots (PIN, MAC, track key), each the key encrypted under
     * the master key (32 digits), its check value (8) and 8 unused digits.
     */
    public boolean importWorkKeys(String workKey) {
        boolean ok = workKey != null && workKey.length() >= 136;
        for (int i = 0; ok && i < 3; i++) {
            ok = loadKey(i, bytes(workKey.substring(i * 48, i * 48 + 32)), bytes(workKey.substring(i * 48 + 32, i * 48 + 40)));
        }
        onKeysLoaded(ok);
        return ok;
    }

    public void readCard() {
        onWaitingForCard();
        if (card == null) onError(1009, "读卡超时");
        else onCardRead(card);
    }

    public void inputPin() {
        onPinBlock(pinBlock(card.pan));
    }

    /** The app hands the MAC source as hex. */
    public String calcMac(String hexData) {
        String mac = hex(mac(keys[MAC_KEY], bytes(hexData)));
        onMac(mac);
        return mac;
    }

    /** The key is kept only when the check value (its encryption of zeros, first 4 bytes) matches. */
    protected boolean loadKey(int slot, byte[] encrypted, byte[] check) {
        byte[] key = des3(bytes(masterKey), encrypted, Cipher.DECRYPT_MODE);
        if (!Arrays.equals(check, kcv(key))) return false;
        keys[slot] = key;
        return true;
    }

    /** ISO 9564 format 0 under the PIN key, as hex; "" when the card has no PIN. */
    protected String pinBlock(String pan) {
        if (card.pin == null || card.pin.isEmpty()) return "";
        String pinField = ("0" + Integer.toHexString(card.pin.length()) + card.pin + "FFFFFFFFFFFFFF").substring(0, 16);
        String digits = "000000000000" + pan.substring(0, pan.length() - 1);
        byte[] block = bytes(pinField);
        byte[] panField = bytes("0000" + digits.substring(digits.length() - 12));
        for (int i = 0; i < 8; i++) block[i] ^= panField[i];
        return hex(des3(keys[PIN_KEY], block, Cipher.ENCRYPT_MODE));
    }

    /** The field map most readers report a card in; brands add their own type flags. */
    protected static Map<String, String> cardMap(StandInCard card) {
        Map<String, String> map = new HashMap<>();
        map.put("CARDNUMBER", card.pan);
        map.put("TRACK2", card.track2);
        map.put("TRACK3", card.track3 == null ? "" : card.track3);
        map.put("EXPIRED", card.expiry);
        map.put("ICDATA", card.icData);
        map.put("CRDSQN", card.seqNo);
        return map;
    }

    protected void onConnected() {}
    protected void onDeviceInfo(String serial) {}
    protected void onKeysLoaded(boolean ok) {}
    protected void onWaitingForCard() {}
    protected void onCardRead(StandInCard card) {}
    protected void onPinBlock(String pinBlock) {}
    protected void onMac(String mac) {}
    protected void onError(int code, String message) {}

    /**
     * ECB MAC: the data, zero padded, XORed in 8-byte blocks; the 16 hex digits of that, first half
     * encrypted, XORed with the second half and encrypted again under the MAC key.
     */
    public static byte[] mac(byte[] key, byte[] data) {
        byte[] x = new byte[8];
        for (int i = 0; i < data.length; i++) x[i % 8] ^= data[i];
        byte[] h = hex(x).getBytes();
        byte[] e = des3(key, Arrays.copyOf(h, 8), Cipher.ENCRYPT_MODE);
        for (int i = 0; i < 8; i++) e[i] ^= h[8 + i];
        return des3(key, e, Cipher.ENCRYPT_MODE);
    }

    public static byte[] kcv(byte[] key) {
        return Arrays.copyOf(des3(key, new byte[8], Cipher.ENCRYPT_MODE), 4);
    }

    /** Double-length 3DES (K1 K2 K1), ECB, no padding. */
    public static byte[] des3(byte[] key, byte[] data, int mode) {
        try {
            byte[] k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
