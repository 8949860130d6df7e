/*
 * Runs one request at a time through a framed exchange of request, ACK and response with a device.
 * Requests wait in fifo. processHead takes the next one, sets its timeouts and calls doProcess,
 * which sends the frame again on each attempt. The onEventBackgroundThread handlers react to write
 * results and incoming frames by pushing LocalEvent values into subject, and doNext turns those
 * values into writes and timing. A request ends by dispatching a RespondData, which is empty on
 * failure or timeout, and then processHead moves to the next request. The pid is shared across
 * requests, must match byte 7 of each incoming frame, and advances after each good ACK sent and
 * each failed request.
 */
package com.melvelia.mposbasesdk.oaf.datahub.session;

import com.melvelia.mposbasesdk.oaf.datahub.aio.RSSI;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RequestData;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RespondData;
import com.melvelia.mposbasesdk.org.scf4a.EventRSSI;
import com.melvelia.mposbasesdk.org.scf4a.EventRead;
import com.melvelia.mposbasesdk.org.scf4a.EventWrite;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.c;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.c_2;
import rx.j;
import rx.subjects.a_2;
import rx.subjects.b;

public class Session {
	
	/**
	 * Passed with TimeUnit.SECONDS in the response branch, so the 30 is taken as seconds.
	 */
	private final int SESSION_TIMEOUT_MS = 30;
	/**
	 * Recomputed by processHead for every request; 2000 holds only until the first one.
	 */
	private int REQUEST_ACK_TIMEOUT_MS = 2000;
	/**
	 * The fourth doProcess call for one request reports failure instead of sending.
	 */
	private final int TRY_TIMES = 3;
	
	private LinkedList<RequestData> fifo;
	private byte[] instruction;
	private byte[] params;
	private byte[] respond;
	private byte[] respondcode;	
	private long ack_time;
	private long data_time;
	private int has_try_send;
	/**
	 * Recreated after every data write, and completed by the ACK branch of L1ReadDone as soon as a
	 * matching ACK arrives, whatever its status.
	 */
	private a_2<LocalEvent> receive_ack_timeout = a_2.h();
	/**
	 * Runs 0..255 and wraps, so it fits the single pid byte of a frame.
	 */
	private int pid = 0;
	private volatile boolean processing = false;
	private int insovertime;
	private j subscription;

	private enum LocalEvent {START, WAIT_ACK, WAIT_DATA, WAIT_ACK_ERROR, SEND_ACK_ERROR, SEND_ACK};
		
	private b<LocalEvent> subject;
	private PackageUtils packageUtils;
	private RSSI rssi;
	
	private int step;
	/**
	 * Incremented per completed data write and decremented per matching ACK.
	 */
	private int request_reentered;
	
	public Session() {
		super();
		fifo = new LinkedList<RequestData>();
	}

	/**
	 * Wraps at 0xff: 254 becomes 255 and 255 becomes 0.
	 */
	private synchronized void addPid() {
		if(pid >= 0xff){
			pid = 0;
		}else{
			pid++;
		}
	}
	
	private void doInit() {
		has_try_send = 0;
		step = 0;
		request_reentered = 0;
		this.instruction = new byte[0];
		this.params = new byte[0];
	}
	
	private void doNext(LocalEvent status) {
		LogUtils.debug("doNext:{}", status);
		switch (status) {
		case START:
			// Clears the last attempt's respond and respondcode so a retry never reports stale
			// data; the frame carries the current pid.
			respond = null;
			respondcode = null;
			byte[] frame = packageUtils.genRequestData(getPid(), instruction, params);
			LogUtils.debug("[{}]. send data: {}", step++, ByteUtils.byteArray2HexString(frame));
			c.a().d(new EventWrite.Data2Write(frame, EventWrite.TYPE.Data));
			break;
			
		case SEND_ACK:
			sendACK(true);
			break;
			
		case SEND_ACK_ERROR:
			sendACK(false);
			break;
			
		case WAIT_ACK:
			// Start time of the ACK round trip, read by WAIT_DATA.
			ack_time = System.currentTimeMillis();
			break;
			
		case WAIT_DATA:
			// Turns ack_time into the elapsed milliseconds until the good ACK, e.g. a start at
			// 1000 and an ACK at 1250 leave 250, which onEventMainThread logs; without rssi it
			// keeps the raw start time.
			if(rssi!= null) {
				ack_time = System.currentTimeMillis() - ack_time;
				this.rssi.getRSSI();
			}
			break;

		default:
			break;
		}
	}
	
	private void doProcess() {
		has_try_send++;
		// On the fourth attempt the request fails with an empty RespondData, and the pid moves on
		// so that late frames from the old exchange no longer match.
		if (has_try_send > TRY_TIMES) {
			addPid();
			LogUtils.debug("通知Mpos类失败数据");
			c.a().d(new RespondData(instruction, new byte[0], new byte[0]));
			
			if(subject != null)	subject.onCompleted();
			
			processHead();
			has_try_send = 0;
			return;
		}
		
		// Each attempt builds a fresh subject starting at START, so doNext writes the frame again;
		// insovertime is given to it in milliseconds.
		subject = b.d(LocalEvent.START);
		subject.d()
				.c(insovertime, TimeUnit.MILLISECONDS)
				.a(other -> {
						LogUtils.trace("[{}].doNext:{}", step++, other);
						doNext(other);
					},
					e -> {
						LogUtils.error("[{}].onError {}", step++, e.toString());
						// Only a TimeoutException ends the request here; errors raised by the ACK,
						// ACK-timer and write-failure handlers fall through, since those handlers
						// call doProcess themselves.
						if(e instanceof TimeoutException) {
							has_try_send = 0;
							
							addPid();
							LogUtils.debug("通知Mpos类超时");
							c.a().d(new RespondData(instruction, new byte[0], new byte[0]));
							
							if(subject != null)
								subject.onCompleted();
							
							processHead();
						}
					},
					() -> {
						LogUtils.debug("[{}].Session instruction={}, respond={}", step++, ByteUtils.byteArray2HexString(instruction), ByteUtils.byteArray2HexString(respond));
						
						LogUtils.debug("通知Mpos类正常数据");
						c.a().d(new RespondData(instruction, respond, respondcode));
						
						processHead();
					}
				);
	}
	
	/**
	 * Cast to byte, so pid 200 goes out as 0xC8; incoming pids are masked with 0xff before
	 * comparing.
	 */
	private synchronized byte getPid() {
		return (byte) pid;
	};

	/**
	 * Synchronized with the RequestData handler so the queue and processing change together; an
	 * empty queue leaves processing false so the next request starts at once.
	 */
	private synchronized void processHead() {
		RequestData request = fifo.poll();
		if (request == null){
			processing = false;
			return;
		}
		processing = true;
		this.doInit();
		this.instruction = request.getInstruction();
		this.params = request.getParams();
		// The session timeout is the request's timeout plus 3000 ms, and the ACK timeout is a
		// third of it inside (3000, 10000], else all of it: 6000 gives 9000 and 3000, 0 gives 3000
		// and 3000, 10000 gives 13000 and 13000.
		this.insovertime = request.getInsovertime()+3000;
		LogUtils.debug("超时时间-->"+this.insovertime);
		this.REQUEST_ACK_TIMEOUT_MS = this.insovertime > 3000 && this.insovertime <=10000 ? this.insovertime/3 : this.insovertime;
		LogUtils.debug("REQUEST_ACK_TIMEOUT_MS-->"+this.REQUEST_ACK_TIMEOUT_MS);
		this.doProcess();
		
	}
	
	private void saveRespondCode(byte[] data)  {
		LogUtils.debug("saveRespondCode = {}", ByteUtils.byteArray2HexStringWithSpace(data));
		respondcode = data;
	}
	
	private void saveRespondData(byte[] data)  {
		LogUtils.debug("saveRespondData = {}", ByteUtils.byteArray2HexStringWithSpace(data));
		respond = data;
	}
	
	private void sendACK(boolean allRight) {
		// The ACK carries the current pid, and for a good ACK the pid is advanced only after the
		// frame is built.
		byte[] ack = packageUtils.newRespondFrameACK_waitcmd(instruction, getPid(), allRight);
		if(allRight)
			addPid();
		LogUtils.debug("[{}].send ACK:{}", step++, ByteUtils.byteArray2HexStringWithSpace(ack));
		c.a().d(new EventWrite.Data2Write(ack, EventWrite.TYPE.Ack));
	}	
	
	/* -----------------Event Handler -------------------------------------------- */
	public synchronized void onEventBackgroundThread(RequestData request) {
		// A new request starts at once only when nothing is in flight; otherwise processHead
		// reaches it when the current one ends.
		fifo.add(request);
		if (this.subject == null || !processing) {
			processHead();
		}
	}
	
	/*
	 *	@Receive Event: L1读数据取消.
	 */
	public void onEventBackgroundThread(EventRead.L1ReadCancel other) {
		subject.onCompleted();
	}
	
	/*
	 *	@Receive Event: L1读数据完成
	 */
	public void onEventBackgroundThread(EventRead.L1ReadDone frame){
		byte[] data = frame.getData();
		LogUtils.debug("[{}]receive msg={}", step++, ByteUtils.byteArray2HexStringWithSpace(data));
		// Bytes 4 to 9 are read below: 4 is the frame kind, 5 and 6 the instruction, 7 the pid, 8
		// and 9 the status.
		if(data.length < 10) return;
		if(this.pid != (data[7] & 0x0ff)){
			LogUtils.debug("pid {},recv pid {},recv err pid",this.pid,data[7]);
			return;
		}
		switch (data[4]) {
			case 0x6F:					//小写’o’Response
				//Receive ACK
				if (instruction == null) return;
				if(instruction[0] != data[5] || instruction[1] != data[6]) return;
				 LogUtils.debug("[{}]. receive ack: {}", step++, ByteUtils.byteArray2HexStringWithSpace(data));
				 LogUtils.debug("[{}]. end receive ack timer completed", step++);
				 receive_ack_timeout.onCompleted();
				 c.a().d(new EventWrite.CancelWrite());
				 request_reentered--;
				 // A bad status errors the subject and resends through doProcess, which counts it
				 // as another attempt.
				 if(data[8] != PackageUtils.ERROR_SUCCESS[0] || data[9] != PackageUtils.ERROR_SUCCESS[1]) {
					 //<!!>收到失败ACK重新写入
					 this.subject.onError(new RuntimeException("Receive ACK Error Status, try send again:" + has_try_send));
					 doProcess();
					 return;
				 }
				 // At 3, any later doProcess call for this request exceeds TRY_TIMES and reports
				 // failure rather than sending again.
				 has_try_send = 3;
				// Cancels a resend still pending from an earlier L2WriteFail.
				if(this.subscription!= null && !this.subscription.isUnsubscribed())
					this.subscription.unsubscribe();
				 
				 // For the close-device command the good ACK alone completes the request, without
				 // waiting for a data frame.
				 if(instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
					 this.subject.onCompleted();return;
				 }
				 this.subject.onNext(LocalEvent.WAIT_DATA);
				 	break;
			case 0x4F:					//大写’O’Response
				//receive ack & data
				if(instruction == null) return;
				LogUtils.debug("Received Response instruction:"+data[5]+" "+data[6]);
				if(data[5] != instruction[0] ||data[6] != instruction[1]) return;
				// Failed verification sends an error ACK and keeps waiting; the Ack branch of
				// L2WriteDone leaves the subject open in that state.
				if(!packageUtils.verifyFrame_new(data)) {
					this.subject.onNext(LocalEvent.SEND_ACK_ERROR);
					break;
				}
				
				LogUtils.debug("[{}]start send ack {},{},{}", step++,this.subject.j(),this.subject.k(),this.subject.h());
				// When j() holds, a new subject starting at SEND_ACK replaces the current one, and
				// its error handler resends through doProcess on a TimeoutException; otherwise
				// SEND_ACK is pushed into the current subject.
				if(this.subject.j()){
					this.subject = b.d(LocalEvent.SEND_ACK);
					this.subject.d()
						.c(SESSION_TIMEOUT_MS, TimeUnit.SECONDS)
						.a(other->{
							LogUtils.debug("doNext:{}.", other);
							doNext(other);
						},e->{
							LogUtils.error("onError {}.", e.toString());
							if(e instanceof TimeoutException)
								this.doProcess();
						},()->{
							LogUtils.debug("onComplete.");
							LogUtils.debug("Session instruction={},", instruction);
							LogUtils.debug("Session respond={},", respond);
							LogUtils.debug("通知Mpos类正常数据1");
							c.a().d(new RespondData(instruction, respond, respondcode));
							processHead();
							});
					}else{
						this.subject.onNext(LocalEvent.SEND_ACK);
					}
				// Kept for the completion handlers, which dispatch respond and respondcode once
				// the ACK write is done.
				this.saveRespondData(packageUtils.extractRespondData(data));
				this.saveRespondCode(packageUtils.extractRespondcode(data));
 				break;
			default:
				break;
		}
	}
	
	/*
	 * @Receive Event: L2  写数据完成.
	 */
	public void onEventBackgroundThread(EventWrite.L2WriteDone event) {
		LogUtils.debug("[{}]. receive Event: L2WriteDone", step++);
		switch (event.type) {
		case Data:
			request_reentered++;
			// WAIT_DATA is pushed only by the good-ACK branch, so if l() already reports it, the
			// ACK arrived before this event and no ACK timer is started.
			if(subject.i() && subject.l() == LocalEvent.WAIT_DATA)
				return;
			subject.onNext(LocalEvent.WAIT_ACK); 
			//write done, again, wait_ack
			if(has_try_send > TRY_TIMES) {
				LogUtils.debug("[{}]. had receive ack ok, or last try!", step++);
				break;
			}
			//send try again	
			LogUtils.debug("[{}]. start receive ack timer: {}ms", step++, REQUEST_ACK_TIMEOUT_MS);
			// A fresh timer per write: its error path errors the subject and resends, unless a
			// matching ACK completes it first.
			receive_ack_timeout = a_2.h();
			receive_ack_timeout.d().c(REQUEST_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.a(s -> {}, e -> {
					this.subject.onError(new RuntimeException("Receive ACK timeout, try send again:" + has_try_send));
					doProcess();
				});
			break;

		case Ack:
			// After an error ACK the subject stays open so that the resent frame can be received.
			if(!(subject.i() && subject.l() == LocalEvent.SEND_ACK_ERROR))
				subject.onCompleted(); 
			break;
			
		default:
			break;
		}
	}
	
	/*
	 * @Receive Event: L2  写数据失败
	 */
	public void onEventBackgroundThread(EventWrite.L2WriteFail event) {
		LogUtils.debug("[{}]. receive Event: L2WriteFail, onCompleted", step++);
		// After the subject is errored, doProcess runs in the callback given 200 ms; keeping the
		// handle in subscription lets a good ACK cancel that resend.
		this.subject.onError(new RuntimeException("L2WriteFail, try send again:" + has_try_send));
		subscription = c_2.a(200, TimeUnit.MILLISECONDS).b(e->{
			doProcess();//L2WriteFail
		});
	}
	
	/*--------------------- 硬件信息 ---------------------*/
	public void onEventMainThread(EventRSSI ss) {
		// Scales RSSI for the log: -60 gives 80 and -100 gives 0.
		int x = (ss.getRssi() + 100) * 2;
		LogUtils.debug("{}/{}", this.ack_time, x);
	}
	
	/**
	 * Resets pid, queue and processing; subject and the attempt counters keep their values.
	 */
	public void reSetMpos(){
		this.pid = 0;
		this.processing = false;
		this.fifo = new LinkedList<RequestData>();
		LogUtils.debug(" Mpos start!");
	}
	
	public void setPackageUtils(PackageUtils packageUtils) {
		this.packageUtils = packageUtils;
	}
	
	public void setRssi(RSSI rssi) {
		this.rssi = rssi;
	}


}
