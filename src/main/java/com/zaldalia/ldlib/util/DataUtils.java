/*
 * Byte, hex and character conversions plus parsers for device response buffers. Bytes are read as
 * unsigned through toChar or 0xFF masks, and hex output uses two upper-case digits per byte. Both
 * parsers turn a raw response into item lists whose values are hex strings, return null on
 * malformed input and log through LogUtils.
 */
package com.zaldalia.ldlib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;

import pos.sdk.core.model.TagItem;
import pos.sdk.core.model.TlvItem;

public class DataUtils {

    /**
     * Masking drops sign extension: byte 0x80 (-128) becomes char 0x80, not 0xFF80.
     */
    public static char toChar(byte b) {
        return (char) ((char) b & 0xff);
    }

    public static boolean isLocationEnabled(Context context) {
        // API 19 and above read the LOCATION_MODE setting, and a missing setting counts as off.
        // Older releases read the allowed-providers string, where any non-empty value means on.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static byte[] stringToBytes(String string) {
        int len = string.length();
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Keeps only the low 8 bits of each char, so it reverses bytesToChars only for chars
            // up to 0xFF.
            b[i] = (byte) string.charAt(i);
        }
        return b;
    }

    public static char[] bytesToChars(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = toChar(bytes[i]);
        }
        return chars;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        String tmp = "";
        for (byte b : bytes) {
            // 0xFF & b gives 0..255, so 0x0A prints as "a" and is padded to "0A", while 0xFF gives
            // "FF".
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() < 2) {
                sb.append(0);
            }
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // Null or odd-length input returns null, and a non-hex pair makes parseInt throw. "FF"
        // parses to 255, and the cast stores -1.
        if (hex == null)
            return null;
        int len = hex.length();
        if (len % 2 != 0)
            return null;
        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String temp = hex.substring(i, i + 2);
            buffer[i / 2] = (byte) Integer.parseInt(temp, 16);
        }
        return buffer;
    }

    public static String bytesToHexCompact(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (byte b : bytes) {
            // Without a mask, a negative byte gives eight digits; -128 gives "ffffff80". Only the
            // last two digits are kept, so the output matches bytesToHex, except that null gives
            // "".
            tmp = Integer.toHexString(b);
            int len = tmp.length();
            if (len > 2) {
                tmp = tmp.substring(len - 2);
                tmp = tmp.toUpperCase();
            } else if (len == 1) {
                tmp = "0" + tmp.toUpperCase();
            } else {
                tmp = tmp.toUpperCase();
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * 校验异或校验码是否正确
     */
    public static boolean checkXorTail(String strHex) {
        // The last char is the checksum and the rest is the body. The XOR runs over chars, not
        // over hex pairs, so "ab" followed by char 0x03 passes, since 'a'^'b' is 3. Strings
        // shorter than 3 chars pass unchecked.
        int len = strHex.length();
        if (len < 3) {
            return true;
        }
        String bodyStr = strHex.substring(0, len - 1);
        String tail = strHex.substring(len - 1, len);
        char tor = 0;
        char[] handlerChars = bodyStr.toCharArray();
        // The loop covers every body char, so all of them are included in the XOR.
        for (int i = 0; i < len - 1; i++) {
            tor = (char) (tor ^ handlerChars[i]); //异或校验
        }
        System.out.println("tor::" + tor + ">>>int(tor)::" + (int) tor);
        // Returns true when the tail char equals the computed XOR and false when it differs.
        return tail.charAt(0) == tor ? true : false;
    }

    /**
     * 异或校验码生成
     */
    public static char xorChecksum(byte[] bytes) {
        // Each byte is masked first, so the result stays in 0..255; {0x01, 0x03} gives 0x02, and
        // an empty array gives 0.
        char tor = 0;
        for (byte chart : bytes) {
            tor = (char) (tor ^ toChar(chart)); //异或校验
        }
        return tor;
    }

    public static String formatAmount(String res) {
        String amount = "";
        // Builds a 12-digit field: the integer part is left-padded with zeros to 10 digits, then
        // two decimals follow. "7" gives "000000000700" and "12.5" gives "000000001250".
        String[] moneyPart = res.split("\\.");
        // split drops trailing empty strings, so "5." takes the one-part branch; input with two or
        // more dots returns "".
        int split = moneyPart.length;
        StringBuilder sb = new StringBuilder();
        if (split == 1) {
            for (int i = 0, len = 10 - moneyPart[0].length(); i < len; i++) {
                sb.append("0");
            }
            sb.append(moneyPart[0]);
            sb.append("00");
        } else if (split == 2) {
            for (int i = 0, len = 10 - moneyPart[0].length(); i < len; i++) {
                sb.append("0");
            }
            sb.append(moneyPart[0]);
            String afterPoint = "";
            // Extra decimals are cut, not rounded: "1.999" yields "99".
            if (moneyPart[1].length() > 2) {
                afterPoint = moneyPart[1].substring(0, 2);
            } else if (moneyPart[1].length() == 1) {
                afterPoint = moneyPart[1] + "0";
            } else if (moneyPart[1].length() == 2) {
                afterPoint = moneyPart[1];
            }
            sb.append(afterPoint);
        } else {
            return amount;
        }
        return sb.toString();
    }

    public static String lengthPrefix(String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            return "";
        }
        // Returns only the value's length as at least three digits, not the value itself: "abcd"
        // gives "004", and lengths of 1000 or more give four digits.
        int strLen = strValue.length();
        String lenStr = strLen + "";
        for (int i = 0, len = lenStr.length(); i < 3 - len; i++) {
            lenStr = "0" + lenStr;
        }
        return lenStr;
    }

    public static ArrayList<TlvItem> parseTlvItems(byte[] respBytes) {
        try {
            ArrayList<TlvItem> items = new ArrayList<>();
            int respLen = respBytes.length;
            int curIndex = 0;
            // second tag byte is kept from the last two-byte tag
            char t2 = 0x00;
            // Walks tag, length, value triples, where a first tag byte of 5F, 9F or DF marks a
            // two-byte tag. For 9F 02 06 00 00 00 00 01 00 this gives tag 9F, extra 02, length 6
            // and value "000000000100".
            while (curIndex < respLen) {
                int tagSize = 1;
                int len;
                char t = toChar(respBytes[curIndex]);
                curIndex++;
                if (t == 0x5f || t == 0x9f || t == 0xdf) {
                    t2 = toChar(respBytes[curIndex]);
                    curIndex++;
                    tagSize = 2;
                }

                // Guards only the length byte. An overrun while reading the second tag byte or a
                // long-form length throws and is caught below, which also returns null.
                if (curIndex >= respLen) {
                    LogUtils.logError("strLen::" + respLen + ">>>curIndex::" + curIndex);
                    return null;
                }
                char temp = toChar(respBytes[curIndex]);
                curIndex++;
                // 0x81 means the next byte is the length, and 0x82 means the next two bytes
                // big-endian (82 01 00 is 256). Any other byte, even 0x80 or above, is the length
                // itself.
                if (temp == 0x81) {
                    len = toChar(respBytes[curIndex]);
                    curIndex++;
                } else if (temp == 0x82) {
                    temp = toChar(respBytes[curIndex]);
                    len = temp << 8;
                    curIndex++;
                    len += toChar(respBytes[curIndex]);
                    curIndex++;
                } else {
                    len = temp;
                }
                LogUtils.logDebug("t::" + Integer.toHexString(t) + ">>>l::" + len);
                curIndex += len;
                // A value running past the buffer end returns null rather than a partial list.
                if (curIndex > respLen) {
                    LogUtils.logError("strLen::" + respLen + ">>>curIndex::" + (curIndex - len) + ">>>len::" + len);
                    return null;
                }
                byte[] vBytes = new byte[len];
                System.arraycopy(respBytes, curIndex - len, vBytes, 0, len);
                String v = DataUtils.bytesToHexCompact(vBytes);
                LogUtils.logDebug("v::" + v);
                TlvItem item = new TlvItem();
                item.setTagSize(tagSize);
                item.setTag(t);
                item.setTagExtra(t2);
                item.setLength(len);
                item.setValue(v);
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<TagItem> parseTagItems(byte[] respBytes) {
        if(null == respBytes) {
            return null;
        }
        try {
            ArrayList<TagItem> items = new ArrayList<>();
            String respData = DataUtils.bytesToHex(respBytes);
            int respLen = respData.length();
            int curIndex = 0;
            // Each item is length, type, value, and the length counts the type byte: 03 01 AB CD
            // gives type "01", length 3, value "ABCD".
            while (curIndex < respLen) {
                String temp = respData.substring(curIndex, curIndex + 2);
                curIndex += 2;
                // length byte counts the type byte plus the value bytes
                int len = Integer.valueOf(temp, 16);
                // A zero length byte ends parsing early and returns the items read so far, so
                // trailing zero padding is ignored.
                if (len == 0) {
                    return items;
                }
                String type = respData.substring(curIndex, curIndex + 2);
                String value = respData.substring(curIndex + 2, curIndex + (len - 1) * 2 + 2);
                curIndex += 2 + (len - 1) * 2;
                LogUtils.logError("type::" + type + ",len::" + len + ",value::" + value);
                TagItem item = new TagItem();
                item.setTag(type);
                item.setLength(len);
                item.setValue(value);
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            // An item whose length runs past the end makes substring throw, and the whole result
            // becomes null.
            e.printStackTrace();
            return null;
        }
    }
}
