/*
 * Singleton that builds the payload for each device command and passes it to c.a().d as a
 * RequestData, paired with the command's instruction bytes from PackageUtils. Commands without
 * arguments send an empty payload.
 */
package com.melvelia.mposbasesdk.oaf.datahub.protocol;

import de.greenrobot.event.c;

public class CmdMgr {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static CmdMgr ourInstance = new CmdMgr();

    public static CmdMgr getInstance() {
        return ourInstance;
    }

    private CmdMgr() {
    }

    private void writeData(byte[] instruction, byte[] data) {
        c.a().d(new RequestData(instruction, data));
    }

    public void getMacName() {
        writeData(PackageUtils.CMD_MANAGE_GETMACADDRNAME, new byte[]{});
    }

    public void setSN(String sn) {
        // getBytes uses the platform default charset, so the payload length of a non-ASCII serial
        // number depends on it; a null sn throws NullPointerException.
        writeData(PackageUtils.CMD_MANAGE_SETSN, sn.getBytes());
    }

    public void getManageMposReset() {
        writeData(PackageUtils.CMD_MANAGE_MPOSRESET, new byte[]{});
    }

    public void getManageMposHome() {
        writeData(PackageUtils.CMD_MANAGE_MPOSHOME, new byte[]{});
    }

    public void getDeviceRandom() {
        writeData(PackageUtils.CMD_DEVICE_RANDOM, new byte[]{});
    }

    public void getDevInfo() {
        writeData(PackageUtils.CMD_DEVICE_INFO, new byte[]{});
    }

    public void getCloseDevice() {
        writeData(PackageUtils.CMD_MANAGE_CLOSEDEVICE, new byte[]{});
    }

    public void getPbocStart() {
        writeData(PackageUtils.CMD_PBOC_OPTION_START, new byte[]{});
    }

    public void getPbocSecAuthor() {
        writeData(PackageUtils.CMD_PBOC_SECOND_AUTHORIZE, new byte[]{});
    }

    public void getPbocEnd(byte status) {
        writeData(PackageUtils.CMD_PBOC_OPTION_END, new byte[]{status});
    }

    public void getICState() {
        writeData(PackageUtils.CMD_ICCARD_QUERY, new byte[]{});
    }

    public void getICPowerON(byte slotNo, byte VCC, byte[] cardType) {
        // slot, VCC and 4 bytes of card type
        byte[] data = new byte[6];
        data[0] = slotNo;
        data[1] = VCC;
        // cardType must hold at least 4 bytes or this loop throws ArrayIndexOutOfBoundsException;
        // any bytes beyond the fourth are ignored.
        for (int i = 2; i < data.length; i++) {
            data[i] = cardType[i - 2];
        }
        writeData(PackageUtils.CMD_ICCARD_POWER_ON, data);
    }

    public void getICPowerOFF(byte slotNo) {
        writeData(PackageUtils.CMD_ICCARD_POWER_OFF, new byte[]{slotNo});
    }

    /**
     * Same instruction as getICPowerOFF, but with an empty payload instead of a slot number.
     */
    public void powerOffIC() {
        writeData(PackageUtils.CMD_ICCARD_POWER_OFF, new byte[]{});
    }

    public void getICSendApdu(byte slotNo, byte[] len, byte[] apdu) {
        // The payload is slot, then len, then apdu, with no separators. A 2-byte len and a 5-byte
        // apdu give 8 bytes, with the apdu starting at index 3. len is copied as given and is not
        // checked against apdu.length.
        int index = 1;
        byte[] data = new byte[index + len.length + apdu.length];
        data[0] = slotNo;
        for (int i = 0; i < len.length; i++) {
            data[index] = len[i];
            index++;
        }
        for (int i = 0; i < apdu.length; i++) {
            data[index] = apdu[i];
            index++;
        }
        writeData(PackageUtils.CMD_ICCARD_SEND_APDU, data);
    }

    public void getBat() {
        writeData(PackageUtils.CMD_GET_BAT, new byte[]{});
    }
}
