/*
 * Maintains one RFCOMM connection to a Bluetooth device and exchanges request and reply frames
 * over it. doConnect opens the socket while a watchdog thread aborts it on timeout, then starts
 * ReceiveThread, which reads the input stream and assembles frames that begin with 'L','K' and a
 * two-byte length into the shared buffer. sendData writes a request, resets that buffer and stamps
 * sendTime. receiveData then polls pendingBytes until the receive thread publishes a complete
 * frame, or until the timeout or stopReceive ends the wait. The two sides coordinate through the
 * sendLock and receiveLock flags taken by acquire and cleared by release, and close2 tears the
 * connection down.
 */
package app.bluetooth;

import app.common.CommStatus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.zaldalia.ldlib.util.DataUtils;
import com.zaldalia.ldlib.util.LogUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BlueCom
{
  public static final int sdkVersion = Build.VERSION.SDK_INT;
  public String macAddress;
  public BluetoothDevice device;
  /**
   * Frame assembly buffer, filled from index 0 by ReceiveThread and replaced with a fresh
   * 3072-byte array after each send and after each frame is taken.
   */
  public byte[] buffer = new byte[BlueCom.bufferSize];

  /**
   * Length of a complete frame waiting in buffer; 0 means none, and ReceiveThread stores new bytes
   * only while it is 0.
   */
  public int pendingBytes = 0;
  public boolean connected = false;//mbConectOk

  public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

  public BluetoothSocket socket = null;  //mbsSocket

  public InputStream inputStream = null;   //misIn

  public OutputStream outputStream = null;

  public long readTotal = 0L;

  public long sentBytes = 0;

  public long connectTime = 0L;

  public long lastCloseTime = 0L;

  /**
   * Set by the receive thread when it starts and cleared when its read fails; receiveData checks
   * it before starting another thread.
   */
  public boolean receiving = false;

  public boolean sendLock = false;

  public boolean receiveLock = false;

  public boolean closing = false;

  public boolean receiveKilled = false;    //mbKillReceiveData_StopFlg,停止循环接收数据

  public BlueCom.ReceiveThread receiveThread = new BlueCom.ReceiveThread();

  /**
   * Read as milliseconds by the connect watchdog but as seconds by receiveData; 0 disables either
   * limit.
   */
  public int timeout;   //outTime

  public long connectStartTime = 0L;

  /**
   * Start point of the receiveData timeout.
   */
  public long sendTime = 0;

  public long checkTime = 0;

  public boolean packetComplete = false;//表明这一帧数据是否完整

  public boolean errorFlag = false;  //errortag

  public boolean pendingStop = false;

  /**
   * Bytes accumulated in buffer for the frame being assembled.
   */
  public int readCount = 0;  //iReadCnt

  /**
   * Payload length parsed from the frame header; 0 means the header is not parsed yet.
   */
  public int dataLength = 0;

  /**
   * Static, so it is shared by every instance; grows by 1024 when a frame overflows the buffer and
   * is reset to 3072 after each send and each taken frame.
   */
  public static int bufferSize = 3072;

  public boolean timedOut;    //isTimeOut


  public static BlueCom instance = null;

  public static BlueCom getInstance()
  {
    if(instance == null){

      synchronized (BlueCom.class){
        if(instance == null){

          instance = new BlueCom();
        }
      }
    }
    return instance;
  }


  public BlueCom(final String macAddress, final Context context)
  {
    this.timeout = 0;

    this.sendTime = 0L;

    this.checkTime = 0L;

    LogUtils2.logDebug("BlueCom::");

    this.macAddress = macAddress;

  }

  public BlueCom()
  {
  }


  /**
   * @param data 发送的数据
   * @param outTime    最大超时，不保证能准确返回
   * @return 返回发送的字节数，如果返回小于0则过程中出错
   */
  public int sendData(final byte[] data, final int outTime)
  {
    if (this.connected)
    {
      try
      {
        // Discards any partial or unread frame, so the next receiveData returns only the reply to
        // this request.
        this.pendingBytes = 0;
        this.readCount = 0;
        this.dataLength = 0;
        BlueCom.bufferSize = 3072;
        this.buffer = new byte[BlueCom.bufferSize];
        this.timeout = outTime;
        this.sendTime = System.currentTimeMillis();
        LogUtils2.logDebug(("sendTime.in.SendData::" + this.sendTime));
        this.timedOut = false;
        this.packetComplete = false;

        SystemClock.sleep(100L);

        if (this.outputStream != null)
        {

          CommStatus.lastSendTime = System.currentTimeMillis();
          this.outputStream.flush();
          this.outputStream.write(data);
          this.outputStream.flush();
          this.sentBytes += data.length;
          return data.length;
        }
        else
        {
          return -2;
        }
      }
      catch (IOException e)
      {
        LogUtils2.logDebug("senddate失败关闭前");
        // A failed write tears down the connection, so later calls see connected false and return
        // -2.
        close2();
        LogUtils2.logDebug("senddate失败关闭后");
        return -3;
      }
    }
    else
    {
      return -2;
    }
  }

  /**
   * Spin-waits in 2 ms steps: code 1, used by receiveData, waits until receiveLock is clear and
   * then takes sendLock; code 3, used by ReceiveThread, waits on sendLock and then takes
   * receiveLock. Any other code does nothing.
   */
  public final void acquire(final byte relacode)
  {
    if (1 == relacode)
    {
      while (this.receiveLock)
      {
        SystemClock.sleep(2L);
      }
      this.sendLock = true;
    }
    else if (3 == relacode)
    {
      while (this.sendLock)
      {
        SystemClock.sleep(2L);
      }
      this.receiveLock = true;
    }
  }

  /**
   * Sets socket to an insecure RFCOMM socket on SDK above 10, or to a secure one on SDK 10 and
   * below and on one device model at SDK 19. If creation throws, socket keeps its previous value
   * and the error is only logged.
   */
  public final void createSocket(final UUID uuid)
  {
    try
    {
      if (Build.MODEL.trim().equals("MI4LTE") && BlueCom.sdkVersion == 19) {
        this.socket = this.device.createRfcommSocketToServiceRecord(uuid);
      } else if (BlueCom.sdkVersion > 10) {
        this.socket = this.device.createInsecureRfcommSocketToServiceRecord(uuid);
      } else {
        this.socket = this.device.createRfcommSocketToServiceRecord(uuid);
      }
    }
    catch (IOException e)
    {
      LogUtils2.logDebug("创建bluetoothSocket失败：" + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * 连接到蓝牙设备
   *
   * @param outTime 超时时间
   * @return 如果连接成功，则返回true。否则返回false
   */
  public final boolean connect(final long outTime)
  {
    // doConnect's watchdog compares this value directly against elapsed milliseconds.
    this.timeout = (int) outTime;
    return doConnect();
  }

  /**
   * Pairs with acquire: 2 clears sendLock and 4 clears receiveLock; any other value does nothing.
   */
  public final void release(final byte flag)
  {
    if (2 == flag)
    {
      this.sendLock = false;
    }
    else if (4 == flag)
    {
      this.receiveLock = false;
    }
  }

  /**
   * Does nothing unless connected. Closes input, output and socket in that order; if one close
   * throws, the rest are skipped and all three references are nulled, and lastCloseTime is stamped
   * either way.
   */
  public void close2()
  {
    LogUtils2.logDebug("closeConn");
    if (this.connected)
    {
      this.timeout = 0;
      this.sendTime = 0L;
      this.checkTime = 0L;
      try
      {
        this.closing = true;
        if (this.inputStream != null)
        {
          this.inputStream.close();
          LogUtils2.logDebug("closeConn::this.misIn.close()");
        }
        if (this.outputStream != null)
        {
          this.outputStream.close();
        }
        if (this.socket != null)
        {
          this.socket.close();
        }
        this.connected = false;
      }
      catch (Exception e)
      {
        this.inputStream = null;
        this.outputStream = null;
        this.socket = null;
        this.connected = false;
      }
      finally
      {
        this.lastCloseTime = System.currentTimeMillis();
      }
    }
  }

  public boolean isConnected()
  {
    LogUtils2.logDebug("mbConectOk：" + this.connected);
    return this.connected;
  }

  /**
   * 设备接收数据
   *
   * @return 返回获取的数据。
   * 如果超时，返回如下：
   * <code>byte[] temp = new byte[]{'0', '7'};</code>
   * 如果取消接收数据，返回如下：
   * <code>byte[] temp = new byte[]{'3', '4'};</code>
   */
  public final byte[] receiveData()
  {
    if (this.connected)
    {
      LogUtils2.logDebug("mbReceiveThread::" + this.receiving);

      if (!this.receiving && !this.receiveThread.isAlive())
      {
        // A Thread can be started only once, so a terminated receive thread is replaced first;
        // below SDK 11 no thread is started here.
        if (this.receiveThread.getState() == Thread.State.TERMINATED) this.receiveThread = new BlueCom.ReceiveThread();
        if (BlueCom.sdkVersion >= 11) this.receiveThread.start();//启动接收线程

        SystemClock.sleep(Long.valueOf(50L));
      }

      LogUtils2.logDebug("outTime* 1000::" + this.timeout * 1000);
      // Clears a stop request left over from an earlier call, so only a stopReceive made during
      // this wait ends it.
      this.receiveKilled = false;

      // Polls every 500 ms, and with timeout 0 waits until a frame arrives or stopReceive is
      // called. Example: timeout 5 ends the wait once more than 5000 ms have passed since
      // sendTime.
      while (this.pendingBytes <= 0)
      {
        SystemClock.sleep(500L);

        long curTime = System.currentTimeMillis();
        if (this.timeout > 0 && curTime - this.sendTime > this.timeout * 1000)
        {
          LogUtils2.logDebug("超时(curTime - sendTime)>outTime * 1000::" + (curTime - this.sendTime) + ">" + this.timeout * 1000);
          LogUtils2.logDebug("outTime::" + this.timeout);
          LogUtils2.logDebug("curTime::" + curTime);
          LogUtils2.logDebug("sendTime.in.while::" + this.sendTime);
          this.timedOut = true;
          break;
        }

        if (receiveKilled) { //停止接收数据
          LogUtils2.logDebug("while.break.because (mbKillReceiveData_StopFlg == true)");
          break;
        }
      }
      LogUtils2.logDebug("isTimeOut::" + this.timedOut);
      if (this.timedOut)
        return new byte[]{'0', '7'};

      if(this.receiveKilled)
        return new byte[]{'3', '4'};

      while (this.connected)
      {
        if (this.pendingBytes > 0)
        {
          LogUtils2.logDebug("miBufDataSite::" + this.pendingBytes);
          // Holding sendLock keeps the receive thread from publishing while the frame is copied
          // and the buffer reset.
          acquire((byte) 1);
          byte[] data = new byte[this.pendingBytes];
          System.arraycopy(this.buffer, 0, data, 0, this.pendingBytes);
          this.pendingBytes = 0;

          this.readCount = 0;
          this.dataLength = 0;
          BlueCom.bufferSize = 3072;
          this.buffer = new byte[BlueCom.bufferSize];
          release((byte) 2);
          LogUtils2.logDebug("set outTime = 0");
          // A later receiveData without a new sendData therefore waits without a time limit.
          this.timeout = 0;
          return data;
        }
        if(this.receiveKilled)
          return  null;

        SystemClock.sleep(100L);
      }
    }
    return null;
  }

  public void stopReceive()
  {
    LogUtils2.logDebug("killReceiveData_StopFlg");
    this.receiveKilled = true;
  }

  public String getDeviceName()
  {
    String name = null;
    if (isConnected())
    {
      name = this.device.getName();
    }
    return name;
  }

  public String getDeviceAddress()
  {
    String address = null;
    if (isConnected())
    {
      address = this.device.getAddress();
    }
    return address;
  }

  public String getDeviceLabel()
  {
    return null;
  }

  public final boolean doConnect()
  {

    //如果蓝牙适配器被关闭，直接返回
    if (!this.adapter.isEnabled()) return false;

    if (this.connected)
    {
      //并且还保持已连接,则关闭连接
      LogUtils2.logDebug("createConn－>已经存在连接关闭前");
      close2();
      LogUtils2.logDebug("createConn－>已经存在连接关闭后");
    }

    LogUtils2.logDebug("outTime::" + this.timeout);
    LogUtils2.logDebug("MAC::" + this.macAddress);

    this.device = this.adapter.getRemoteDevice(this.macAddress);
    LogUtils2.logError("==============================");
    LogUtils2.logDebug("是否为" + this.device);
    // Standard Serial Port Profile service UUID, used to create the RFCOMM socket.
    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    LogUtils2.logDebug("UUID_SPP::" + "00001101-0000-1000-8000-00805F9B34FB");

    if (this.device.getUuids() != null){
      for (ParcelUuid uu : this.device.getUuids())
      {
        LogUtils2.logDebug("UUID_SPP::" + uu.getUuid());
      }
    }
    try
    {
      LogUtils2.logDebug("start outTimetask...");
      this.connectStartTime = System.currentTimeMillis();
      // Watchdog that polls every 100 ms until connected is set, until more than timeout ms have
      // passed since connectStartTime, or until a failed connect sets errorFlag. On timeout it
      // closes the socket, which makes the blocking socket.connect() below throw, so doConnect
      // returns false.
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          LogUtils2.logDebug("set errortag = false");
          errorFlag = false;
          while (!connected)
          {
            SystemClock.sleep(100L);

            checkTime = System.currentTimeMillis();
            if ((timeout > 0 && checkTime - connectStartTime > timeout) || errorFlag)
            {
              LogUtils2.logDebug("break");
              break;
            }
          }
          LogUtils2.logDebug("mbConectOk::" + connected);

          if (errorFlag)
          {
            LogUtils2.logDebug("errortag == true");
          }
          else if (!connected)
            //如果蓝牙没有连接上或连接超时
          {
            try
            {
              LogUtils2.logDebug("超时");
              closing = true;
              if (inputStream != null) inputStream.close();
              if (outputStream != null)
                outputStream.close();
              if (socket != null) socket.close();
              connected = false;
            }
            catch (IOException e)
            {
              inputStream = null;
              outputStream = null;
              socket = null;
              connected = false;
            }
            finally
            {
              lastCloseTime = System.currentTimeMillis();
            }
          }
        }
      }).start();

      LogUtils2.logDebug("SDK_VER::" + BlueCom.sdkVersion);

      // An active discovery scan slows an RFCOMM connect, so it is cancelled first.
      this.adapter.cancelDiscovery();
      LogUtils2.logDebug("版本：" + Build.MODEL + " SDK:" + BlueCom.sdkVersion);
      createSocket(uuid);
      LogUtils2.logDebug("mbsSocket.connect()...");
      if (this.socket != null)
      {
        // Blocks until the link is up or the watchdog closes the socket.
        this.socket.connect();
      }
      else
      {
        // Socket creation is retried once when the first attempt left socket null.
        createSocket(uuid);
        if (this.socket == null) throw new IOException("bluetoothSocket null");
        this.socket.connect();
      }
      this.closing = false;

      this.outputStream = this.socket.getOutputStream();
      this.inputStream = this.socket.getInputStream();

      // Setting connected also ends the watchdog loop without closing anything.
      this.connected = true;
      this.connectTime = System.currentTimeMillis();
      // A Thread can be started only once, so a fresh receive thread is made when the current one
      // was already started.
      if (this.receiveThread.getState() != Thread.State.NEW) this.receiveThread = new BlueCom.ReceiveThread();
      this.receiveThread.start();
      this.outputStream.flush();
    }
    catch (IOException e)
    {
      LogUtils2.logDebug("mbsSocket.connect().异常啦.."+e.getMessage());
      LogUtils2.logDebug("异常关闭前");
      close2();
      LogUtils2.logDebug("异常关闭后");
      // Ends the watchdog if it is still polling.
      this.errorFlag = true;
      return false;
    }
    finally
    {
      // Runs on success and on failure, overwriting the stamp close2 sets in the catch.
      this.lastCloseTime = 0L;
    }

    return true;
  }

  /**
   * Background reader that assembles frames, sharing buffer, readCount, dataLength and
   * pendingBytes with the outer object.
   */
  private class ReceiveThread extends Thread
  {

    public byte[] readBuffer = new byte[1024];

    public ReceiveThread()
    {
      // 10 is Thread.MAX_PRIORITY.
      setPriority(10);
    }



    /**
     * A frame is 'L','K', a high and a low length byte, dataLength bytes and two more, so it is
     * whole at dataLength + 6 bytes. Example: length bytes 0x01 and 0x02 give dataLength 258,
     * complete at 264 bytes. Any other start discards what was read by resetting readCount.
     */
    public final void parseHeader(){
      byte b0 = buffer[0];
      byte b1 = buffer[1];
      if ((DataUtils.toChar(b0) == 'L') && (DataUtils.toChar(b1) == 'K'))
      {
        byte b2 = buffer[2];
        byte b3 = buffer[3];
        LogUtils2.logDebug("lenH::" + (int) DataUtils.toChar(b2) + ">>>lenL::" + (int) DataUtils.toChar(b3));

        int len = (DataUtils.toChar(b2) << 8) + DataUtils.toChar(b3);
        dataLength = len;
        LogUtils2.logDebug("dataLen::" + dataLength);

        //如果缓存已读出字节数大于等于数据长度+头长度，则认为已经全部读出
        packetComplete = readCount >= (dataLength + 6);
      }
      else
      {
        dataLength = 0;
        readCount = 0;      //认为是垃圾数据
      }
    }

    @Override
    public void run()
    {
      receiving = true;

      pendingBytes = 0;

      readCount = 0;
      dataLength = 0;
      int len;
      try
      {
        // the connection state is only re-checked after a complete packet was handed over
        receiveLoop:
        while (connected && receiving)
        {
          while (true)
          {
            LogUtils2.logDebug("开始接收数据...");
            // Blocks until bytes arrive; bytes read while a frame is still pending (pendingBytes
            // above 0) are not stored.
            len = inputStream.read(readBuffer, 0, 1024);


            LogUtils2.logDebug("len::" + len + ">>>miBufDataSite::" + pendingBytes);
            if (len > 0 && pendingBytes == 0)
            {
              readCount = readCount + len;
              // One read adds at most 1024 bytes, so a single 1024-byte growth suffices. Example:
              // readCount 3000 plus len 200 gives 3200, which exceeds 3072, so buffer becomes 4096
              // bytes and the new bytes go at offset 3000.
              if (readCount > bufferSize)
              {
                byte[] olddata = new byte[bufferSize];
                System.arraycopy(buffer, 0, olddata, 0, bufferSize);
                bufferSize = bufferSize + 1024;
                buffer = new byte[bufferSize];
                System.arraycopy(olddata, 0, buffer, 0,olddata.length);
              }
              System.arraycopy(readBuffer, 0, buffer, readCount - len, len);


              // The header is parsed once at least 5 bytes are in, and only while dataLength is
              // still 0.
              if (readCount >= 5) {
                if (dataLength == 0) {
                  parseHeader();
                }
                if (packetComplete) {
                  packetComplete = false;
                } else {
                  // Keeps reading until the frame is whole; data reset as garbage by parseHeader
                  // also loops back here.
                  if ((dataLength == 0) || (readCount < (dataLength + 6))) {
                    continue;
                  }
                  dataLength = 0;
                }
                // Publishes the frame under receiveLock, so receiveData sees pendingBytes set only
                // together with the reset counters.
                acquire((byte) 3);
                readTotal = readTotal + readCount;
                if (buffer != null) {
                  LogUtils2.logDebug("iReadCnt::" + readCount);
                  pendingBytes = readCount;
                  readCount = 0;
                  dataLength = 0;
                  release((byte) 4);
                }
                continue receiveLoop;
              }
            }
          }
        }
      }
      catch (IOException e)
      {
        // A failed read, including one caused by close2 closing the stream, marks the connection
        // lost and ends the thread.
        LogUtils2.logError("IOException e " + e.toString());
        inputStream = null;
        outputStream = null;
        socket = null;
        connected = false;
        receiving = false;
      }
    }
  }
}
