/*
 * Decodes the reply to a magnetic card read into card number, KSN, random value, expiry, track
 * data and service code. The byte constructor first asks ParseRespondCode whether the command
 * succeeded and stops at once if not. It then marks null, empty, failed or short replies by
 * setting state to 0xff. A fixed 33-byte header is read next, then the card type byte chooses the
 * track layout, and each read is bounds-checked, so a truncated reply ends parsing with the fields
 * read so far. The copy constructor and setters let callers build or adjust an instance by hand.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class magcardinfonew implements Serializable {
    /**
     * state is 0 both by default and when stateCommand is non-zero, so getStateCommand tells a
     * failed command apart from a real state byte of 0.
     */
    private int state = 0;
    private String cardNumber = ""; //卡号
    private String random = "";
    private int track1len = 0; //磁道1长
    private int track2len = 0; //磁道2长
    private int track3len = 0; //磁道3长
    private String track1 = "";    //磁道1数据
    private String track2 = "";    //磁道2数据
    private String track3 = "";    //磁道3数据
    private int len2 = 0;
    private int len3 = 0;
    private int len1 = 0;
    private int type;
    private String servicecode = "";
    private String yymm;
    private String ksn;
    private int stateCommand;

    /**
     * Copies the listed fields from card; ksn, stateCommand and len1 are not copied and keep their
     * defaults, and a null card throws.
     */
    public magcardinfonew(magcardinfonew card) {
        this.state = card.getState();
        this.type = card.getType();
        this.cardNumber = card.getCardNumber();
        this.track1len = card.getTrack1len();
        this.track2len = card.getTrack2len();
        this.track3len = card.getTrack3len();
        this.track1 = card.getTrack1();
        this.track2 = card.getTrack2();
        this.track3 = card.getTrack3();
        this.len2 = card.getLen2();
        this.len3 = card.getLen3();
        this.servicecode = card.getservicecode();
        this.random = card.getRandom();
        this.yymm = card.getYymm();
    }

    // 卡状态(Byte)+卡类型(Byte)+KSN（8字节）+随机数(8字节)+卡号(10字节)
    // +卡有效期(2字节)+卡1磁道长度（1 字节）+卡2磁道长度（1 字节）+卡3磁道长度（1 字节）
    // +磁道数据及服务代码，格式随卡类型而定
    public magcardinfonew(byte[] recvBuff, byte[] sendBuff) {
        // Any non-zero result returns before the null checks, so the fields keep their initial
        // values and state stays 0.
        stateCommand = ParseRespondCode.isRespondSuccess(sendBuff, recvBuff);
        if (stateCommand != 0) {
            //异常返回
            return;
        }

        if (recvBuff == null) {
            //data数据为空
            this.state = 0xff;
            return;
        }

        if (recvBuff.length == 0) {
            //data数据长度为0
            this.state = 0xff;
            return;
        }

        if ((((int) recvBuff[0] & 0xff)) == 0xff) {
            //卡状态为0xff
            this.state = 0xff;
            return;
        }

        if (recvBuff.length < 19) {
            //数据长度不足19字节
            this.state = 0xff;
            return;
        }

        // 33 bytes is the fixed header: state, type, 8-byte KSN, 8-byte random value, 10-byte card
        // number, 2-byte expiry and the three track lengths at offsets 30 to 32.
        if (recvBuff.length < 33) {
            //数据长度不足33字节
            this.state = 0xff;
            return;
        }
        byte[] bTmp = new byte[8];
        byte[] bcard = new byte[10];
        byte[] bPan = new byte[20];
        byte[] btype = new byte[1];
        byte[] bRandom = new byte[8];
        // recvBuff[0] is cast without masking, so a state byte of 0x80 or above becomes negative,
        // while 0xff has already been turned away.
        this.state = (int) recvBuff[0];
        System.arraycopy(recvBuff, 1, btype, 0, 1);
        this.type = (int) btype[0];
        System.arraycopy(recvBuff, 2, bTmp, 0, 8);
        this.ksn = ByteUtils.byteArray2HexString(bTmp);
        System.arraycopy(recvBuff, 10, bRandom, 0, 8);
        this.random = ByteUtils.byteArray2HexString(bRandom);
        System.arraycopy(recvBuff, 18, bcard, 0, 10);

        // Each byte holds two digits. Nibbles 0 to 9 become '0' to '9', a low nibble of A to F
        // becomes 'A' to 'F', and a high nibble of F also becomes 'F'. The 20 characters are then
        // cut at the first F, so bytes 12 34 5F FF FF FF FF FF FF FF give "12345".
        for (int i = 0; i < bcard.length; i++) {
            if (((((int) bcard[i] & 0xff) & 0xf0) >> 4) <= 9)
                bPan[i * 2] = (byte) (((((int) bcard[i] & 0xff) >> 4) & 0x0f) + 0x30);
            else
                bPan[i * 2] = (byte) ((((int) bcard[i]) >> 4) & 0x46);
            if ((((int) bcard[i] & 0xff) & 0x0f) <= 9)
                bPan[i * 2 + 1] = (byte) ((((int) bcard[i] & 0xff) & 0x0f) + 0x30);
            else
                bPan[i * 2 + 1] = (byte) ((((int) bcard[i] & 0xff) & 0x0f) + 0x37);
        }
        this.cardNumber = ByteUtils.asciiByteArray2String(bPan);
        int iFIndex = cardNumber.indexOf("F");
        if (iFIndex >= 0) {
            cardNumber = cardNumber.substring(0, iFIndex);
        }

        int iFFIndex = cardNumber.indexOf("f");
        if (iFFIndex >= 0) {
            cardNumber = cardNumber.substring(0, iFFIndex);
        }

        byte[] bYymm = new byte[2];
        System.arraycopy(recvBuff, 28, bYymm, 0, 2);
        this.yymm = ByteUtils.asciiByteArray2String(ByteUtils.bcd2Ascii(bYymm));

        // The lengths are signed bytes, so a length byte of 0x80 or above is negative and fails
        // the range check below.
        this.track1len = recvBuff[30];
        this.track2len = recvBuff[31];
        this.track3len = recvBuff[32];

        // On an out-of-range length the header fields are kept, but every track and the service
        // code stay empty.
        if (track1len < 0 || track2len < 0 || track3len < 0
                || track1len > 79 || track2len > 39 || track3len > 107) {
            return;
        }


        // This check runs for every type and uses the packed type 0 size, so other layouts also
        // stop here when the reply cannot hold that many bytes.
        if ((33 + ((track2len + 1) >> 1)) > recvBuff.length)
            return;
        if (this.type == 0) {
            // Type 0 packs two track digits per byte: a track2len of 37 needs (37+1)>>1 = 19
            // bytes, giving 38 hex characters.
            byte[] bTrack2Tmp = new byte[(track2len + 1) >> 1];
            System.arraycopy(recvBuff, 33, bTrack2Tmp, 0, (track2len + 1) >> 1);
            this.track2 = ByteUtils.byteArray2HexString(bTrack2Tmp);
            // When the hex string ends in f, it is cut to track2len characters and a 0 is
            // appended; with a track2len of 37, the 38 characters become the first 37 plus 0.
            if (track2.endsWith("f")) {
                track2 = track2.substring(0, track2len) + "0";
            }
            int LenTmp = 33 + ((track2len + 1) >> 1);
            if ((LenTmp + ((track3len + 1) >> 1)) > recvBuff.length)
                return;

            byte[] bTrack3Tmp = new byte[(track3len + 1) >> 1];
            System.arraycopy(recvBuff, LenTmp, bTrack3Tmp, 0, (track3len + 1) >> 1);
            this.track3 = ByteUtils.byteArray2HexString(bTrack3Tmp);
            if (track3.endsWith("f")) {
                track3 = track3.substring(0, track3len) + "0";
            }

            // This steps over the track 3 data, then skips 2 bytes. The cryption bytes read below
            // come from this offset.
            LenTmp = LenTmp + ((track3len + 1) >> 1);
            LenTmp += 2;
            if ((LenTmp + 4) > recvBuff.length)
                return;

            byte[] cryptionByte = new byte[4];
            System.arraycopy(recvBuff, LenTmp, cryptionByte, 0, 4);
            LenTmp += 4;

            // The service code follows the 4 cryption bytes.
            if ((LenTmp + 3) > recvBuff.length)
                return;
            byte[] bservicecodeTmp = new byte[3];
            System.arraycopy(recvBuff, LenTmp, bservicecodeTmp, 0, 3);
            // The service code is 3 ASCII bytes read after the 2 skipped bytes and the 4 cryption
            // bytes that follow track 3.
            this.servicecode = ByteUtils.asciiByteArray2String(bservicecodeTmp);
        } else if (this.type == 3) {
            // Types 3, 4 and 5 carry explicit one-byte lengths instead: len2 at offset 33, the
            // track 2 bytes, then len3, the track 3 bytes, 6 skipped bytes and a 3-byte service
            // code.
            if (!inRange(recvBuff, 33, 1))
                return;
            // len2 is a signed byte, so a value of 0x80 or above is negative and inRange rejects
            // it.
            this.len2 = recvBuff[33];
            if (!inRange(recvBuff, 34, len2))
                return;
            byte[] bTrack2Tmp = new byte[len2];
            System.arraycopy(recvBuff, 34, bTrack2Tmp, 0, len2);
            this.track2 = ByteUtils.byteArray2HexString(bTrack2Tmp);
            // For example, a len2 of 19 puts len3 at offset 53 and track 3 from offset 54.
            int LenTmp = 34 + len2;
            if (!inRange(recvBuff, LenTmp, 1))
                return;
            this.len3 = recvBuff[LenTmp++];
            if (!inRange(recvBuff, LenTmp, len3))
                return;
            byte[] bTrack3Tmp = new byte[len3];
            System.arraycopy(recvBuff, LenTmp, bTrack3Tmp, 0, len3);
            this.track3 = ByteUtils.byteArray2HexString(bTrack3Tmp);
            // After track 3, the same 2 + 4 bytes as in type 0 are skipped before the service
            // code.
            LenTmp += len3;
            LenTmp += 2;
            LenTmp += 4;
            if (!inRange(recvBuff, LenTmp, 3))
                return;
            byte[] bservicecodeTmp = new byte[3];
            System.arraycopy(recvBuff, LenTmp, bservicecodeTmp, 0, 3);
            this.servicecode = ByteUtils.asciiByteArray2String(bservicecodeTmp);
        } else if (this.type == 4 || this.type == 5) {
            if (!inRange(recvBuff, 33, 1))
                return;
            this.len2 = recvBuff[33];
            if (!inRange(recvBuff, 34, len2))
                return;
            byte[] bTrack2Tmp = new byte[len2];
            System.arraycopy(recvBuff, 34, bTrack2Tmp, 0, len2);
            this.track2 = ByteUtils.byteArray2HexString(bTrack2Tmp);
            int LenTmp = 34 + len2;
            if (!inRange(recvBuff, LenTmp, 1))
                return;
            this.len3 = recvBuff[LenTmp++];
            if (!inRange(recvBuff, LenTmp, len3))
                return;
            byte[] bTrack3Tmp = new byte[len3];
            System.arraycopy(recvBuff, LenTmp, bTrack3Tmp, 0, len3);
            this.track3 = ByteUtils.byteArray2HexString(bTrack3Tmp);
            LenTmp += len3;
            LenTmp += 2;
            LenTmp += 4;
            if (!inRange(recvBuff, LenTmp, 3))
                return;
            byte[] bservicecodeTmp = new byte[3];
            System.arraycopy(recvBuff, LenTmp, bservicecodeTmp, 0, 3);
            this.servicecode = ByteUtils.asciiByteArray2String(bservicecodeTmp);
        } else if (this.type == 7) {
            // 只有磁道2数据
            if (!inRange(recvBuff, 33, 1))
                return;
            // Types 7 and 8 have no len3 byte, so the 6 skipped bytes follow track 2 directly.
            this.len2 = (int) recvBuff[33];
            if (!inRange(recvBuff, 34, len2))
                return;
            byte[] bTrack2Tmp = new byte[len2];
            System.arraycopy(recvBuff, 34, bTrack2Tmp, 0, len2);
            this.track2 = ByteUtils.byteArray2HexString(bTrack2Tmp);
            // A len2 of 19 gives LenTmp 53, then 59, so the service code is read from offsets 59
            // to 61 and the reply must be at least 62 bytes long.
            int LenTmp = 34 + len2;
            LenTmp += 2;
            LenTmp += 4;
            if (!inRange(recvBuff, LenTmp, 3))
                return;
            byte[] bservicecodeTmp = new byte[3];
            System.arraycopy(recvBuff, LenTmp, bservicecodeTmp, 0, 3);
            this.servicecode = ByteUtils.asciiByteArray2String(bservicecodeTmp);
        } else if (this.type == 8) {
            // 只有磁道2数据
            if (!inRange(recvBuff, 33, 1))
                return;
            this.len2 = (int) recvBuff[33];
            if (!inRange(recvBuff, 34, len2))
                return;
            byte[] bTrack2Tmp = new byte[len2];
            System.arraycopy(recvBuff, 34, bTrack2Tmp, 0, len2);
            this.track2 = ByteUtils.byteArray2HexString(bTrack2Tmp);
            int LenTmp = 34 + len2;
            LenTmp += 2;
            LenTmp += 4;
            if (!inRange(recvBuff, LenTmp, 3))
                return;
            byte[] bservicecodeTmp = new byte[3];
            System.arraycopy(recvBuff, LenTmp, bservicecodeTmp, 0, 3);
            this.servicecode = ByteUtils.asciiByteArray2String(bservicecodeTmp);
        } else {
            // Any type not matched above is read with the same layout as types 3, 4 and 5.
            if (!inRange(recvBuff, 33, 1))
                return;
            this.len2 = (int) recvBuff[33];
            if (!inRange(recvBuff, 34, len2))
                return;
            byte[] bTrack2Tmp = new byte[len2];
            System.arraycopy(recvBuff, 34, bTrack2Tmp, 0, len2);
            this.track2 = ByteUtils.byteArray2HexString(bTrack2Tmp);
            int LenTmp = 34 + len2;
            if (!inRange(recvBuff, LenTmp, 1))
                return;
            this.len3 = (int) recvBuff[LenTmp++];
            if (!inRange(recvBuff, LenTmp, len3))
                return;
            byte[] bTrack3Tmp = new byte[len3];
            System.arraycopy(recvBuff, LenTmp, bTrack3Tmp, 0, len3);
            this.track3 = ByteUtils.byteArray2HexString(bTrack3Tmp);
            LenTmp += len3;

            LenTmp += 2;
            LenTmp += 4;
            if (!inRange(recvBuff, LenTmp, 3))
                return;
            byte[] bservicecodeTmp = new byte[3];
            System.arraycopy(recvBuff, LenTmp, bservicecodeTmp, 0, 3);
            this.servicecode = ByteUtils.asciiByteArray2String(bservicecodeTmp);
        }
    }

    /**
     * True only when offset and len are non-negative and the span ends within buf; for example, a
     * 62-byte buffer allows offset 59 with length 3 but not with length 4.
     */
    private static boolean inRange(byte[] buf, int offset, int len) {
        return offset >= 0 && len >= 0 && offset + len <= buf.length;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getLen2() {
        return len2;
    }

    public int getLen3() {
        return len3;
    }

    public String getRandom() {
        return random;
    }

    public int getState() {
        return state;
    }

    public int getStateCommand() {
        return stateCommand;
    }

    public String getTrack1() {
        return track1;
    }

    public int getTrack1len() {
        return track1len;
    }

    public String getTrack2() {
        return track2;
    }

    public int getTrack2len() {
        return track2len;
    }

    public String getTrack3() {
        return track3;
    }

    public int getTrack3len() {
        return track3len;
    }

    public int getType() {
        return type;
    }

    public String getYymm() {
        return yymm;
    }

    public String getservicecode() {
        return servicecode;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setservicecode(String servicecode) {
        this.servicecode = servicecode;
    }
}
