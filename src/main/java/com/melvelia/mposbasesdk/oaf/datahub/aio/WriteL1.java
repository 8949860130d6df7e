/*
 * Drives one L0 write with a timeout and up to three attempts, reporting the outcome as
 * L1WriteDone or L1WriteFail.
 */
package com.melvelia.mposbasesdk.oaf.datahub.aio;

import com.melvelia.mposbasesdk.org.scf4a.EventWrite;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Writes data through L0 with a timeout and retries
 * **/


public class WriteL1 {

  // timeout of L0 write
  private static final long WRITE_TIMEOUT = 2000;

  private static final int TRY_TIMES = 3;

  // event of local
  private enum LocalEvent {
    START, NEXT,
  }

  /**
   * A BehaviorSubject replays its latest value, so subscribing in doWrite immediately triggers the
   * first l0.write().
   */
  private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);

  private WriteL0 l0;

  // index of try
  private int hastry;

  // index of step
  private int step;

  public static int prefix = 1;
  // init local state
  private void doInit() {
    step = 0;
    hastry = 0;
  }

  private void doWrite() {
    subject = BehaviorSubject.create(LocalEvent.START);
    // timeout raises an error if no next item or completion arrives within 2000 ms of the last
    // one; that error, like the one after the last retry, posts L1WriteFail.
    subject.asObservable().timeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
        .subscribe(new Action1<LocalEvent>() {
          @Override public void call(LocalEvent event) {

            l0.write();

          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            EventBus.getDefault().post(new EventWrite.L1WriteFail());
          };

        });
  }

  public WriteL1() {

  }

  public void onEventBackgroundThread(EventWrite.L0WriteDone event) {
    // rxjava observable complete, finish
    subject.onCompleted();
    LogUtils.debug("[{}-{}]. send Event: L1WriteDone", prefix , step++);
    EventBus.getDefault().post(new EventWrite.L1WriteDone());
  }

  public void onEventBackgroundThread(EventWrite.L0WriteFail event) {
    
    // Attempts are counted from the first write: failures 1 and 2 emit NEXT and write again, and
    // failure 3 ends with an error, so l0.write() runs at most three times.
    hastry++;
    
    if (hastry >= TRY_TIMES) {
      RuntimeException e = new RuntimeException("had tried " + TRY_TIMES + " times");
      subject.onError(e);
    } else {
      subject.onNext(LocalEvent.NEXT);
    }
    
  }

  public void setL0(WriteL0 l0) {
    this.l0 = l0;
  }

  /**
   * Must be called after setL0; each call resets the counters and replaces the subject, so a new
   * write stops tracking the previous one.
   */
  public void write(byte[] data) {
    doInit();
    l0.setData(data);
    doWrite();
  }


}
