/*
 * Sends one block of bytes to the lower device in segments of at most L1_PACK_SIZE bytes through
 * WriteL1, one segment per L1WriteDone. A Data2Write resets offset, stores the data and subscribes
 * three callbacks to a new subject. Each L1WriteDone then advances offset and either pushes NEXT
 * for the next segment or completes the subject, which sends L2WriteDone. CancelWrite and
 * L1WriteFail both end the subject with an error, but only the L1 failure is reported as
 * L2WriteFail.
 */
package com.melvelia.mposbasesdk.oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import com.melvelia.mposbasesdk.org.scf4a.EventWrite;

import de.greenrobot.event.c;

import java.util.Arrays;

import rx.b.a_2;
import rx.subjects.b;

/**
 * 下行写
 * 逐段（每段最多 L1_PACK_SIZE 字节）调用WriteL1接口发给下位机；
 * 最后一段写完时结束本次写入，发送 L2WriteDone。
 */
public class WriteL2 {
    private WriteL1 l1;

    /**
     * Static, so setConnectionType on any instance changes the segment size for every WriteL2.
     */
    public static int L1_PACK_SIZE = 20;

    private b<LocalEvent> subject;

    static public int prefix = 2;

    private int step;

    private int count = 0;

    private int offset = 0;

    private byte[] data;

    private enum LocalEvent {
        START,
        NEXT,
    }

    // 初始化
    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    // 下一個封包
    private void doWrite() {
        // Clamps the last segment to the end of the data: 45 bytes with size 20 give segments
        // 0-20, 20-40 and 40-45.
        int end = offset + L1_PACK_SIZE;
        if (end > data.length) {
            end = data.length;
        }

        byte[] send = Arrays.copyOfRange(data, offset, end);

        l1.write(send);
    }

    private EventWrite.TYPE type;

    public WriteL2() {
        subject = b.d(LocalEvent.START);
    }

    public void setL1(WriteL1 l1) {
        this.l1 = l1;
    }

    public void setConnectionType(boolean isBle) {
        L1_PACK_SIZE = isBle ? 20 : 270;
    }

    // 寫入資料入口
    private void write(byte[] data) {
        subject.onCompleted(); // 防呆
        doInit();

        this.data = data;

        subject = b.d(LocalEvent.START);

        subject.d().a(new rx.b.b<LocalEvent>() {
            @Override
            public void call(LocalEvent event) {
                doWrite();
            }
        }, new rx.b.b<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A cancel ends the write silently; any other error is reported through c.a().d.
                if (throwable instanceof OperationCanceledException) {
                    return;
                }
                c.a().d(new EventWrite.L2WriteFail());
            }
        }, new a_2() {
            @Override
            public void call() {
                c.a().d(new EventWrite.L2WriteDone(type));
            }
        });
    }

    public void onEventBackgroundThread(EventWrite.CancelWrite event) {
        subject.onError(new OperationCanceledException("CancelWrite"));
    }

    // 啟動
    public void onEventBackgroundThread(EventWrite.Data2Write event) {
        type = event.type;
        write(event.data);
    }

    // 一段寫完: 還有資料就寫下一段, 否則結束本次寫入
    public void onEventBackgroundThread(EventWrite.L1WriteDone event) {
        // When k() or j() on the subject is true, the acknowledgement is ignored and offset stays
        // unchanged.
        if (subject.k() || subject.j()) {
            // 已經結束
        } else {
            // offset steps by the full segment size even after the short last segment. In the
            // 45-byte case the third acknowledgement moves it to 60, which is not below 45, so the
            // write completes.
            offset += L1_PACK_SIZE;
            if (offset < data.length) {
                subject.onNext(LocalEvent.NEXT);
            } else {
                subject.onCompleted();
            }
        }
    }

    public void onEventBackgroundThread(EventWrite.L1WriteFail event) {
        subject.onError(new RuntimeException("L1WriteFail"));
    }
}
