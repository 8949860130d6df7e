/*
 * Turns received chunks, which may split or join frames, into whole frames. Each L0ReadDone is
 * queued in a FIFO, and processHead drains that queue. A chunk that starts with the STX marker and
 * is at least 10 bytes long opens a frame sized from its length field, later chunks fill it, and
 * the completed frame is posted as L1ReadDone. Bytes past the end of a frame are pushed back to
 * the front of the queue to start the next one.
 */
package com.melvelia.mposbasesdk.oaf.datahub.aio;

import com.melvelia.mposbasesdk.org.scf4a.EventRead;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * Reassembles received chunks into frames using the frame length field
 *
 */
public class FieldLengthReadL1 {

  public static final byte[] STX = new byte[] { 0x4c, 0x4b, 0x04 };

  public static final byte[] ETX = new byte[] { (byte) 0x03 };
  
  private static final byte TRANSACTION_MODE_INSTRUCTION = 0x00; 

  private byte[] mResponseData;

  private int mResponseDataOffset;

  /**
   * -1 means no frame is in progress; otherwise it is the full size of the frame being filled.
   */
  private int mAdjustedFrameLength = -1;

  /**
   * True while processHead is draining the queue, so a new event only appends and does not start a
   * second drain.
   */
  private volatile boolean processing = false;

  /**
   * fifo List
   */
  private LinkedList<EventRead.L0ReadDone> fifo = new LinkedList<>();  
  

  private int getAdjustedFrameLength(byte[] data) {
    // Example: if byte2int returns 5 for bytes 2 and 3, the frame buffer is 11 bytes.
    int frameLength = ByteUtils.byte2int(data[2],data[3]);
    frameLength += 6;
    return frameLength;
  }

  private void processHead() {
    EventRead.L0ReadDone e = fifo.poll();
    // An empty queue ends the drain, and null or empty chunks are skipped by moving on to the next
    // entry.
    if (e == null) {
      processing = false;
      return;
    }
    processing = true;
    byte[] data = e.getData();
    
    if (data == null) {
      processHead();
      return;
    }
    if (data.length == 0) {
      processHead();
      return;
    }
    // start a new frame when a header beginning with STX arrives
    if (data.length >= 10 && data[0] == STX[0] && data[1] == STX[1]) {
      if (mAdjustedFrameLength == -1) {
        mAdjustedFrameLength = getAdjustedFrameLength(data);
        mResponseDataOffset = 0;
        mResponseData = new byte[mAdjustedFrameLength];
      }
    }
    // 0 <= mResponseDataOffset <= mAdjustedFrameLength
    if (mAdjustedFrameLength == -1) {
      LogUtils.error("Received Error Data = \n{}",ByteUtils.byteArray2HexString(data));
    } else {
      // Example: with a frame of 11, 8 bytes already copied and a 6-byte chunk, 3 bytes finish
      // this frame and the other 3 go back to the queue head as a new chunk.
      int copyLength = Math.min(data.length, mAdjustedFrameLength - mResponseDataOffset);
      if (copyLength < data.length) {
        byte[] rest = new byte[data.length - copyLength];
        System.arraycopy(data, copyLength, rest, 0, rest.length);
        fifo.addFirst(new EventRead.L0ReadDone(rest));
      }
      System.arraycopy(data, 0, mResponseData, mResponseDataOffset, copyLength);
      mResponseDataOffset += copyLength;
      // A fresh buffer is allocated for each frame, so the posted array is not overwritten by the
      // next frame.
      if (mAdjustedFrameLength == mResponseDataOffset) {
        mAdjustedFrameLength = -1;
        mResponseDataOffset = 0;
        EventBus.getDefault().post(new EventRead.L1ReadDone(mResponseData));
      }
    }
    // Recursion continues until the queue is empty, and each step consumes one queued chunk.
    processHead();
  }
  

  
  public void onEventBackgroundThread(EventRead.L0ReadDone event) {
    if (event == null) {
      return;
    }
    byte[] data = event.getData();
    // A chunk longer than 12 bytes that starts with STX and has 0x6f at offset 4 is split after
    // byte 12; for example, 20 bytes become 12 and 8, queued in that order.
    if(data.length > 12)
    {
    	if(data.length > 12)
    	{
    		if(data[0] == STX[0] &&data[1] == STX[1] & data[4] == 0x6f)  // data 含有两个完整数据包，分包处理
    		{
    			byte[] data1 = new byte[12];
    			byte[] data2 = new byte[data.length - 12];
    			System.arraycopy(data, 0, data1, 0, 12);
    			System.arraycopy(data, 12,  data2, 0, data.length - 12);
    			
    			 fifo.add(new EventRead.L0ReadDone(data1));
    			 fifo.add(new EventRead.L0ReadDone(data2));
    		}
    		else
    		{
        		 fifo.add(event);
    		}
    	}
    }
    else
    {
      fifo.add(event);
    }
    if (!processing) {
      processHead();
    }
  }

}
