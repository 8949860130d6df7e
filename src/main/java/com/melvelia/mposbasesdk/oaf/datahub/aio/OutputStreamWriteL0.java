/*
 * Sends bytes to the terminal over a stream, used for SPP links. On the pipeline path, setData
 * stores the bytes and write() sends all of them, posting L0WriteDone or L0WriteFail on the
 * EventBus and returning the matching result. Four maintenance methods each start a thread that
 * writes one fixed frame straight to the stream and posts the same pair of events. setOut must
 * supply the stream before any send.
 */
package com.melvelia.mposbasesdk.oaf.datahub.aio;

import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.org.scf4a.EventWrite;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamWriteL0 implements WriteL0 {

    private OutputStream out;

    /**
     * Holds the caller's array reference until the next setData; write() sends whatever it points
     * to at that time, so a retry resends the same bytes.
     */
    private byte[] data;

    public OutputStreamWriteL0() {
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    public void clearKey() {
        // Runs on its own thread and returns at once; the outcome arrives only as an event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = {0x02, 0x00, 0x00, 0x05, (byte) 0xff, 0x05, 0x00, 0x01, 0x05, (byte) 0xfb, 0x40};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                    System.out.println("发送：" + ByteUtils.byteArray2HexStringWithSpace(data));
                    out.write(data);
                    // Unlike the GATT writer, success here posts L0WriteDone, which WriteL1 takes
                    // as completion of its current write while it is registered.
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();


    }


    public void clearSN() {
        // Same threaded send and report as clearKey, with its own fixed frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = {0x4c, 0x4b, 0x00, 0x04, 0x2f, 0x1d, (byte) 0xff, 0x00, 0x03, (byte) 0xca};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                    System.out.println("发送：" + ByteUtils.byteArray2HexStringWithSpace(data));
                    out.write(data);
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();

    }


    public void resetMpos(byte[] instruction) {

        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(instruction));
        // instruction must hold at least two bytes; only the close-device command prefix leads to
        // a send, and anything else is just logged.
        if ((instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0]) && (instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1])) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] data = {0x4c, 0x4b, 0x00, 0x05, 0x2f, (byte) 0xd1, (byte) 0xa0, 0x07, 0x07, 0x03, 0x58};
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                        out.write(data);
                        EventBus.getDefault().post(new EventWrite.L0WriteDone());
                    } catch (Exception e) {
                        LogUtils.error("write data fail");
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void update21(){
        // Writes the whole fixed frame in a single stream write on a new thread.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    byte[] data = {0x4c, 0x4b, 0x00, 0x1a, 0x2f, (byte) 0xf8, 0x01, 0x01, 0x00, 0x0a,(byte) 0xc6, (byte) 0xfa, (byte) 0x9c, (byte) 0xab, 0x1e, 0x73,(byte) 0xc5,
                            0x48, 0x5a, (byte) 0x88, (byte) 0xbe, (byte) 0xf6,(byte) 0xe9, 0x38, 0x10, 0x32, 0x21, 0x19, 0x44, (byte) 0xae, 0x03,(byte) 0x94};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                    out.write(data);
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                }catch (Exception e){
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }}).start();
    }


    /*
     * (non-Javadoc)
     *
     * @see com.melvelia.mposbasesdk.oaf.datahub.aio.WriteL0#write()
     */
    @Override
    public boolean write() {

        // Only IOException is caught here; a null stream or null data throws out of write()
        // without posting an event.
        try {
            LogUtils.debug("post data:{}", ByteUtils.byteArray2HexString(data));
            out.write(data);
            EventBus.getDefault().post(new EventWrite.L0WriteDone());
        } catch (IOException e) {
            LogUtils.error("OutputStreamWriteL0", e);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            return false;
        }
        return true;
    }


    /**
     * Replaced on each SPP init; the maintenance threads read this field when they run, not when
     * they are started.
     */
    public void setOut(OutputStream out) {
        this.out = out;
    }

}
