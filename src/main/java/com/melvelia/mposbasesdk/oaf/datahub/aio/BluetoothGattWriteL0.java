/*
 * Sends bytes to the terminal by writing a GATT characteristic. On the pipeline path, setData
 * loads the bytes into the characteristic value, and write() then issues the write and posts
 * L0WriteFail if Android refuses to start it. Four maintenance methods bypass that path: each
 * starts its own thread, loads a fixed frame into the same characteristic, writes it and posts
 * L2WriteDone or L0WriteFail. setBluetoothGatt and setWriteChara must be called before any send,
 * because every send dereferences both.
 */
package com.melvelia.mposbasesdk.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.org.scf4a.EventWrite;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class BluetoothGattWriteL0 implements WriteL0 {

  private BluetoothGatt mBluetoothGatt;

  private BluetoothGattCharacteristic mWriteChara;

  /**
   * Machine type from the BLE init; it is 0 until set, and only the value 1 keeps the
   * characteristic's existing write type.
   */
  private int connectedMachine;

  public BluetoothGattWriteL0() {}

  /* (non-Javadoc)
   * @see com.melvelia.mposbasesdk.oaf.datahub.aio.WriteL0#setData(byte[])
   */
  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public void setData(final byte[] data) {
    // Only stores the value on the characteristic; nothing is transmitted until write() runs.
    mWriteChara.setValue(data);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public void clearKey(){
    // Runs off the caller's thread, so the request returns at once and the outcome arrives only as
    // an EventBus event.
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          byte[] data = {0x02, 0x00, 0x00, 0x05, (byte) 0xff, 0x05, 0x00, 0x01, 0x05, (byte) 0xfb, 0x40};
          mWriteChara.setValue(data);
          LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
          // writeCharacteristic returns false when the write cannot be started; success posts
          // L2WriteDone rather than L0WriteDone, so WriteL1 does not treat it as the end of its
          // own write.
          if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
          } else {
            EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
          }
        }catch (Exception e){
          LogUtils.error("write data fail");
          EventBus.getDefault().post(new EventWrite.L0WriteFail());
          e.printStackTrace();
        }
      }}).start();


  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public void clearSN(){
    // Same threaded send-and-report steps as clearKey, with a different fixed frame.
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          byte[] data = {0x4c, 0x4b, 0x00, 0x04, 0x2f, 0x1d, (byte) 0xff, 0x00, 0x03, (byte) 0xca};
          mWriteChara.setValue(data);
          LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
          if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
          } else {
            EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
          }
        }catch (Exception e){
          LogUtils.error("write data fail");
          EventBus.getDefault().post(new EventWrite.L0WriteFail());
          e.printStackTrace();
        }
      }}).start();

  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public void resetMpos(byte[] instruction){

    LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(instruction));
    // Reads instruction[0] and instruction[1] directly, so the array must hold at least two bytes;
    // any other command is only logged and nothing is sent.
    if((instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0]) && (instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1])) {

      new Thread(new Runnable() {
        @Override public void run() {
          try {
            byte[] data = {0x4c, 0x4b, 0x00, 0x05, 0x2f, (byte) 0xd1, (byte) 0xa0, 0x01, 0x01, 0x03, 0x58};
            mWriteChara.setValue(data);
            LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
            if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
              EventBus.getDefault().post(new EventWrite.L0WriteFail());
            } else {
              EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
            }
          }catch (Exception e){
            LogUtils.error("write data fail");
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            e.printStackTrace();
          }
        }}).start();
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public void update21(){
    // Same threaded send as clearKey, with a longer fixed frame written in a single characteristic
    // write.
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          byte[] data = {0x4c, 0x4b, 0x00, 0x1a, 0x2f, (byte) 0xf8, 0x01, 0x01, 0x00, 0x0a,(byte) 0xc6, (byte) 0xfa, (byte) 0x9c, (byte) 0xab, 0x1e, 0x73,(byte) 0xc5,
                             0x48, 0x5a, (byte) 0x88, (byte) 0xbe, (byte) 0xf6,(byte) 0xe9, 0x38, 0x10, 0x32, 0x21, 0x19, 0x44, (byte) 0xae, 0x03,(byte) 0x94};
          mWriteChara.setValue(data);
          LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
          if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
          } else {
            EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
          }
        }catch (Exception e){
          LogUtils.error("write data fail");
          EventBus.getDefault().post(new EventWrite.L0WriteFail());
          e.printStackTrace();
        }
      }}).start();

  }

  /* (non-Javadoc)
   * @see com.melvelia.mposbasesdk.oaf.datahub.aio.WriteL0#write()
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) @Override public boolean write() {
    // Setting no-response changes the characteristic object itself, so it stays in effect for
    // later writes; for machine 1 the characteristic keeps whatever type it already had.
    if(connectedMachine != 1) {
      mWriteChara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }
    // A true result only means the write was started; no done event is posted here, and a refusal
    // is reported both by the event and by the false return.
    if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
      EventBus.getDefault().post(new EventWrite.L0WriteFail());
      return false;
    }
    return true;
  }

  public void setBluetoothGatt(BluetoothGatt gatt) {
    mBluetoothGatt = gatt;
  }

  public void setWriteChara(BluetoothGattCharacteristic c) {
    mWriteChara = c;
  }

  /**
   * Only stores the type; it takes effect on the next write().
   */
  public void setIsD101Connect(int connectedType){
    LogUtils.debug("connect to machine is : {}", connectedType);
    this.connectedMachine = connectedType;
  }

}
