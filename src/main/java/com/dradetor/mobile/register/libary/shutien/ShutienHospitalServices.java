/*
 * Runs as a started Android service that fetches hospital data in the background and relays it to
 * the app's screens through broadcasts limited to this package. Screens send commands to
 * GetMessageFromUserInterface. Each command either reports a status, sends cached data back, or
 * creates or reruns a fetching helper. Helpers later report completion through
 * getMessageFromSubClass, which hands the flag to answerSubClass on the main thread to build the
 * reply. A one-second main-thread tick refreshes the register table every sixty ticks and runs two
 * countdowns, shared through countdown, secondCountdown and isContinue, that stop the service
 * unless keepAlive commands keep resetting them; every reply leaves through the two
 * sendMessageToActivity overloads.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.data.DoctorList;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.adhelper.ADHelper;
import com.dradetor.mobile.register.libary.adhelper.GetADDataCallBack;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

public class ShutienHospitalServices extends Service implements
    GetInternetDataCallBack, GetADDataCallBack {

  private Context context;

  /**
   * Ticks run by mTask since onCreate; only its remainder modulo 60 is used, to refresh register
   * data on ticks 0, 60, 120 and so on.
   */
  private int counter;
  /**
   * Seconds left in the first stage, taken down by one each tick; starts at 420 and is reset by
   * keepAlive. The tick that moves it from 0 to -1 ends the first stage.
   */
  private int countdown;
  /**
   * Grace ticks left once isContinue is false; each such tick takes one, and at zero the service
   * stops. With no keepAlive, tick 421 ends the first stage and ticks 422, 423 and 424 take this
   * from 3 to 0, so the service stops on tick 424.
   */
  private int secondCountdown;

  /**
   * True while the grace countdown is held; cleared by the first timeout or by a stopService
   * command, and set again only by keepAlive.
   */
  private Boolean isContinue;
  /**
   * Built on the thread that constructs the service, the main thread, so ticks, the ad task and
   * every helper answer run there one at a time.
   */
  private Handler objHandler = new Handler();

  /**
   * Doctors from the raw team list keyed by name; filled once in onCreate and handed to
   * GetRegisterTable.
   */
  private HashMap<String, DoctorList> docList;
  private ShutienGetClinicHourTable getClinicHourTable;
  private ShutienGetRegisterClinicHourTable getRegisterClinicHourTable;
  private GetRegisterTable getRegisterData;
  private ShutienGetRestTable getRestTable;
  private ShuitenGetNews getNewsTable;

  /**
   * Kept so it can be unregistered, either by mTask when the grace countdown ends or, if the
   * service is destroyed earlier, by onDestroy.
   */
  private GetMessageFromUserInterface getMessageFromUserInterface;

  private ShutienOnLineBookingHelper onLineBookingHelper;
  private ShutienOnLineBookingReaderHelper onLineBookingReaderHelper;

  private ADHelper adHelper;

  private GetMemoList getMemoList;

  @Override
  public IBinder onBind(Intent arg0) {
    Log.d("Kim", "Here");
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d("Kim", "OnClick");
    isContinue = true;
    context = this;
    secondCountdown = 3;
    // Register the receiver;
    IntentFilter filter = new IntentFilter(
        CommandPool.callShutienService);
    this.getMessageFromUserInterface = new GetMessageFromUserInterface();
    // Registered as not exported, so only broadcasts from this app reach the receiver.
    ContextCompat.registerReceiver(this, this.getMessageFromUserInterface, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    InputStream inDoctor = getResources()
        .openRawResource(R.raw.teamlist);

    // Read the whole stream as one string and split it into lines
    String[] doctorA = new Scanner(inDoctor, "UTF-8").useDelimiter("\\A")
        .next().split("\n");
    docList = new HashMap<String, DoctorList>();
    // The \A delimiter makes next() return the whole stream as one token, and an empty resource
    // makes next() throw. split drops trailing empty strings, so a final newline adds no entry,
    // but a blank line in the middle still builds a DoctorList from an empty string.
    for (int i = 0; i < doctorA.length; i++) {
      DoctorList doc = new DoctorList(doctorA[i]);
      // A later line with the same name replaces the earlier entry.
      docList.put(doc.getName(), doc);
    }

    // Only the register table gets the doctor map, and it is the one helper that mTask refreshes
    // rather than a command.
    getRegisterData = new GetRegisterTable(this, docList);
    sendMessageToActivity(100); // Initizalizing
                                // command

    // AD data
    adHelper = new ADHelper(context, "shutien");

    // Set the timer to update data
    objHandler.postDelayed(mTask, 1000);
    // Both tasks first run one second after onCreate; mTask re-posts itself each second, while
    // adTask is not re-posted and calls startToGetAD once.
    objHandler.postDelayed(adTask, 1000);

    // Safe to set after the posts because the tasks run on this same main thread, and only after
    // onCreate returns.
    counter = 0;
    countdown = 420;
    getMemoList = new GetMemoList(context);
    getMemoList.loadMemoFromWeb();

    // Unlike the other helpers, the clinic-hour table is made up front, so getClinicHourListData
    // finds it and either replies with cached data or refetches.
    getClinicHourTable = new ShutienGetClinicHourTable(context);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stopped before its own countdown ended: the timer stops and the receiver goes.
    objHandler.removeCallbacksAndMessages(null);
    // The guard avoids a second unregister, which throws IllegalArgumentException: when mTask
    // stopped the service it had already unregistered and left secondCountdown at zero or below.
    if (secondCountdown > 0) unregisterReceiver(getMessageFromUserInterface);
  }

  /**
   * Logs under the runtime class's simple name; a null message is replaced by a fixed text.
   */
  public void nslog(String msg) {
    if (msg == null) {
      Log.d(this.getClass().getSimpleName(), "Get null string");
    } else {
      Log.d(this.getClass().getSimpleName(), msg);
    }
  }

  /**
   * One tick of the service clock. The grace decrement and stop check come before the countdown
   * update, so the tick that first clears isContinue does not also spend a grace tick.
   */
  private Runnable mTask = new Runnable() {
    public void run() {
      nslog(String.valueOf(countdown) + "," + String.valueOf(secondCountdown));
      if (!isContinue) {
        secondCountdown--;
      }
      if (secondCountdown <= 0) {
        stopSelf();
        // This branch does not re-post, so this tick is the last; stopSelf only requests the stop,
        // and onDestroy follows later.
        unregisterReceiver(getMessageFromUserInterface);
      } else {
        // True on the first tick (counter 0) and every sixtieth after, so register data is
        // requested about 1 s, 61 s and 121 s after creation.
        if ((counter % 60) == 0) {
          // Get the register data only once every min.
          if (getRegisterData != null) {
            getRegisterData.startToGetRegisterData();
          }
        }
        objHandler.postDelayed(mTask, 1000);
      }
      counter++;
      countdown--;
      // Only the tick that lands on exactly -1 sends the restart message; every later tick clears
      // isContinue again, so only a keepAlive that also resets countdown can hold the grace
      // countdown.
      if (countdown < 0) {
        if (countdown == -1) {
          sendMessageToActivity(CommandPool.SericeStopAndRestart);
        }
        isContinue = false;
      }
    }
  };

  private Runnable adTask = new Runnable() {
    public void run() {
      nslog(String.format("adTask %d", countdown));
      // adHelper exists here because onCreate creates it before posting this task.
      adHelper.startToGetAD();
    }
  };

  @Override
  public void getMessageFromSubClass(int flag) {
    // Helpers call back from their worker threads, possibly before the field that holds the new
    // helper is set; the answer is made on the main thread, after the request that made it.
    objHandler.post(() -> answerSubClass(flag));
  }

  /**
   * Turns a helper's completion flag into the broadcast the screens expect: some flags are
   * forwarded as bare ints, others are replaced by a bundle read from the finished helper. A flag
   * with no case sends nothing.
   */
  private void answerSubClass(int flag) {
    // Send Message back to activity;
    nslog(String.valueOf(flag));
    Bundle toSendData;
    switch (flag) {
    case CommandPool.isGetRegisterListData_Finsh:
      this.sendNewRegisterListBack();
      break;
    case CommandPool.isGetClinicHourListDataReturn_Finsh:
      this.sendNewClinicHourListBack();
      break;
    case CommandPool.isGetClinicHourRestListDataReturn_Finsh:
      this.sendNewClinicHourRestListBack();
      break;
    case CommandPool.isGetNewsList_Finish:
      toSendData = new Bundle();
      toSendData.putInt(CommandPool.intenType, CommandPool.isGetNewsList_Yes);
      toSendData.putString(CommandPool.newNewsList, this.getNewsTable.getNewNews());
      this.sendMessageToActivity(toSendData);
      break;
    case CommandPool.isGetRegisterClinicList_Finish:
      toSendData = new Bundle();
      toSendData.putInt(CommandPool.intenType, CommandPool.isGetRegisterClinicList_Yes);
      toSendData.putInt(CommandPool.newRegisterClinicHourList_maxDate,
          this.getRegisterClinicHourTable.getMaxDate());
      toSendData.putInt(CommandPool.newRegisterClinicHourList_Year,
          this.getRegisterClinicHourTable.getYear());
      toSendData.putInt(CommandPool.newRegisterClinicHourList_Month,
          this.getRegisterClinicHourTable.getMonth());
      toSendData.putInt(CommandPool.newRegisterClinicHourList_Day,
          this.getRegisterClinicHourTable.getDay());
      toSendData.putParcelableArrayList(CommandPool.newRegisterClinicHourList,
          this.getRegisterClinicHourTable.getClinicRegisterList());
      this.sendMessageToActivity(toSendData);
      break;
    case CommandPool.isGetNewsList_No:
    case CommandPool.isGetStartOnlineBookingStep1_Error:
    case CommandPool.isGetStartOnlineBookingStep1_Finish:
    case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
      this.sendMessageToActivity(flag);
      break;
    case CommandPool.isGetStartOnlineBookingStep2_Error:
    case CommandPool.isGetStartOnlineBookingStep2_Finish:
      // Both step-2 outcomes, the error one included, carry the helper's result list.
      this.sendOnLineBookingResultBack(flag);
      break;
    case CommandPool.isGetStartOnlineBookingReader_Error:
    case CommandPool.isGetStartOnlineBookingReader_Finish:
      this.sendOnLineBookingReaderResultBack(flag);
      break;
    case CommandPool.isGetStartOnlineBookingReader_step1_Finish:
    case CommandPool.isGetStartOnlineBookingReader_step1_Error:
      this.sendMessageToActivity(flag);
      break;
    case CommandPool.isGetStartOnlineBookingCancal_Error:
    case CommandPool.isGetStartOnlineBookingCancal_Finish:
      this.sendOnLineBookingCancalResultBack(flag);
      break;
    case CommandPool.ADisReady:
      // The banner (ADView) reads the ads from the message itself.
      toSendData = new Bundle();
      toSendData.putInt(CommandPool.intenType, CommandPool.ADisReady);
      toSendData.putInt(CommandPool.firstShowIndex, adHelper.getFirstShowIndex());
      toSendData.putIntegerArrayList(CommandPool.percentArray, adHelper.getPercentArray());
      toSendData.putInt(CommandPool.normalTime, adHelper.getNormalShowTime());
      toSendData.putParcelableArrayList(CommandPool.allADItem, adHelper.getAllADItems());
      this.sendMessageToActivity(toSendData);
      break;
    }
  }

  /**
   * Status reply: only the int flag is sent under intenType, and setPackage keeps the broadcast
   * inside this app.
   */
  private void sendMessageToActivity(int flag) {
    nslog(String.valueOf(flag));
    Intent intent = new Intent(CommandPool.callShutienActivity);
    intent.setPackage(getPackageName());
    intent.putExtra(CommandPool.intenType, flag);
    sendBroadcast(intent);
  }

  /**
   * Bundle reply: every key in data becomes an extra, so the caller must put intenType itself.
   */
  private void sendMessageToActivity(Bundle data) {
    Intent intent = new Intent(CommandPool.callShutienActivity);
    intent.setPackage(getPackageName());
    intent.putExtras(data);
    sendBroadcast(intent);
  }

  /**
   * Handles every command the screens send to the service action. A receiver registered without a
   * handler runs on the main thread, so it shares fields with mTask and answerSubClass without
   * locking.
   */
  public class GetMessageFromUserInterface extends BroadcastReceiver {

    @Override
    // The helpers made here get the service's own context (the field), which they call back.
    public void onReceive(Context receiverContext, Intent intent) {
      Bundle extra_data = intent.getExtras();
      System.gc();
      // Bundle.getInt returns 0 when the key is absent.
      int flagValue = extra_data.getInt(CommandPool.intenType);
      nslog("Service Get Intent Flag is " + String.valueOf(flagValue));
      switch (flagValue) {
      // Restarts both stages from CommandPool's values, even after the first timeout or a
      // stopService has started the grace countdown.
      case CommandPool.keepAlive:
        isContinue = true;
        countdown = CommandPool.keepAliveFirstCountdown;
        secondCountdown = CommandPool.keepAliveSecondCountdown;
        break;
      // Only reports whether the register table holds data; the data itself goes out on
      // getRegisterListData.
      case CommandPool.isGetRegisterListData:
        if (getRegisterData == null) {
          sendMessageToActivity(CommandPool.isGetRegisterListData_No);
        } else if (getRegisterData.isGetInternetData()) {
          sendMessageToActivity(CommandPool.isGetRegisterListData_Yes);
        } else {
          sendMessageToActivity(CommandPool.isGetRegisterListData_No);
        }
        break;
      case CommandPool.isGetClinicHourListData:
        if (getClinicHourTable != null) {
          if (getClinicHourTable.isGetInternetData()) {
            sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_Yes);
          } else {
            sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_No);
          }
        } else {
          sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_No);
        }
        break;
      // Starts the grace countdown at once from secondCountdown's current value, 3 after onCreate,
      // so the service stops within that many ticks unless keepAlive arrives.
      case CommandPool.stopService: // Pause the timeout.
        nslog("touch down");
        isContinue = false;
        break;
      // Echoes the flag straight back to the screens without touching the ad helper.
      case CommandPool.ChangeNextAD:
        sendMessageToActivity(CommandPool.ChangeNextAD);
        break;
      // Both commands share one fetch: the first request only constructs the helper, later ones
      // refetch, and answerSubClass turns its finish flag into the clinic list bundle.
      case CommandPool.getRemindListData:
      case CommandPool.getRegisterClinicList:
        if (getRegisterClinicHourTable == null) {
          getRegisterClinicHourTable = new ShutienGetRegisterClinicHourTable(
              context);
        } else {
          getRegisterClinicHourTable.startToGetRegisterData();
        }

        break;
      case CommandPool.isGetNewsList:
        // Goes to the constructor or to the refetch, whichever runs.
        int newsType = extra_data.getInt(CommandPool.newsType);
        if (getNewsTable == null) {
          getNewsTable = new ShuitenGetNews(context, newsType);
        } else {
          getNewsTable.startToGetNewsData(newsType);
        }
        break;
      // Cached data is sent at once; only a table with no data yet is fetched again.
      case CommandPool.getClinicHourListData:
        if (getClinicHourTable == null) {
          getClinicHourTable = new ShutienGetClinicHourTable(context);
        } else if (getClinicHourTable.isGetInternetData()) {
          sendNewClinicHourListBack();
        } else {
          getClinicHourTable.startToGetClinicHourTable();
        }
        break;
      case CommandPool.getClinicHourRestListData:
        // A newly made helper replies only through its finish flag; an existing one sends cached
        // data or refetches.
        if (getRestTable == null) {
          getRestTable = new ShutienGetRestTable(context);
        } else {
          if (getRestTable.isGetInternetData()) {
            sendNewClinicHourRestListBack();
          } else {
            getRestTable.startToGetRestData();
          }
        }

        break;
      case CommandPool.AsyncTask_OnlineBooking_Step1:
        // The first step-1 request builds the helper with the URL and parameters; later ones reuse
        // it with new values.
        if (onLineBookingHelper == null) {
          onLineBookingHelper = new ShutienOnLineBookingHelper(context,
              extra_data.getString(CommandPool.onLineBookingURL),
              extra_data.getStringArrayList(CommandPool.onLineBookingParaValue));
        } else {
          onLineBookingHelper.startToOnLineBookingStep1Data(
              extra_data.getString(CommandPool.onLineBookingURL),
              extra_data.getStringArrayList(CommandPool.onLineBookingParaValue));
        }
        break;
      case CommandPool.AsyncTask_OnlineBooking_Step2:
        // Step 2 needs the helper from step 1; without it the step-1 error flag is sent instead.
        if (onLineBookingHelper == null) {
          sendMessageToActivity(CommandPool.isGetStartOnlineBookingStep1_Error);
        } else {
          onLineBookingHelper.startToOnLineBookingStep2Data(extra_data
              .getStringArrayList(CommandPool.onLineBookingParaValue));
        }

        break;
      case CommandPool.AsyncTask_OnlineBookingReader:
        if (onLineBookingReaderHelper == null) {
          onLineBookingReaderHelper = new ShutienOnLineBookingReaderHelper(
              context,
              extra_data.getStringArrayList(CommandPool.onLinebookingReaderParams));
        } else {
          onLineBookingReaderHelper
              .startToOnLineBookingReader(extra_data
                  .getStringArrayList(CommandPool.onLinebookingReaderParams));
        }

        break;
      case CommandPool.AsyncTask_OnlineBookingReader_AfterGetDataInput:
        // Needs the reader helper from an earlier reader request; otherwise the reader step-1
        // error flag is sent.
        if (onLineBookingReaderHelper == null) {
          sendMessageToActivity(CommandPool.isGetStartOnlineBookingReader_step1_Error);
        } else {
          onLineBookingReaderHelper
              .startToOnLineBookingReaderAfterDataInput(extra_data
                  .getStringArrayList(CommandPool.onLinebookingReaderParams));
        }
        break;
      case CommandPool.AsyncTask_OnlineBookingReaderCancal:
        // A cancel also needs the reader helper; without it an internal-error flag is sent.
        if (onLineBookingReaderHelper == null) {
          sendMessageToActivity(CommandPool.isGetStartOnlineBookingCancal_InternalError);
        } else {
          onLineBookingReaderHelper.startToOnLineBookingCancel(extra_data
              .getString(CommandPool.onLineBookingReaderCancelID));
        }
        break;
      case CommandPool.isADReady:
        // Pull form of the ad data: the full ad bundle goes out only when the helper reports
        // ready.
        if (adHelper == null) {
          sendMessageToActivity(CommandPool.isADReady_No);
        } else if (adHelper.isReady()) {
          sendDataToADClient();
        } else {
          sendMessageToActivity(CommandPool.isADReady_No);
        }

        break;
      case CommandPool.getRegisterListData:
        // Sends the register data as it stands, whether or not the latest fetch has finished.
        sendNewRegisterListBack();
        break;
      }
    }
  }

  // Send Message back to Activity
  private void sendNewRegisterListBack() {
    // Nothing is sent when getRegisterData is null; otherwise the per-department register map and
    // the department list go out together.
    if (getRegisterData != null) {
      Bundle newData = new Bundle();
      newData.putSerializable(CommandPool.newRegisterList,
          getRegisterData.getRegisterByDept());
      newData.putStringArrayList(CommandPool.newRegisterDeptList,
          getRegisterData.getDeptList());
      newData.putInt(CommandPool.intenType, CommandPool.getRegisterListData);
      sendMessageToActivity(newData);
    }
  }

  public void sendNewClinicHourListBack() {
    // An empty clinic-hour list sends nothing, so the screen gets no reply.
    if (getClinicHourTable.getClinicHourLst().size() > 0) {
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList(CommandPool.newClinicHourList,
          getClinicHourTable.getClinicHourLst());
      bundle.putInt(CommandPool.intenType, CommandPool.getClinicHourListData);
      sendMessageToActivity(bundle);
    }
  }
  
  public void sendNewClinicHourRestListBack() {
    // Checks isGetInternetData again, so a finish flag that arrives without data sends nothing.
    if (getRestTable.isGetInternetData()) {
      Bundle toSendData = new Bundle();
      toSendData.putInt(CommandPool.intenType, CommandPool.getClinicHourRestListData);
      toSendData.putParcelableArrayList(CommandPool.newClinicHourRestList,
          this.getRestTable.getClinicRest());
      this.sendMessageToActivity(toSendData);
    }
  }

  private void sendOnLineBookingResultBack(int flag) {
    Bundle toSendData = new Bundle();
    toSendData.putStringArrayList(CommandPool.onLineBookingResult,
        this.onLineBookingHelper.getBackResult());
    toSendData.putInt(CommandPool.intenType, flag);
    this.sendMessageToActivity(toSendData);
  }

  // can be 10141 or 10142
  private void sendOnLineBookingReaderResultBack(int status) {
    Bundle toSendData = new Bundle();
    toSendData.putStringArrayList(CommandPool.onLinebookingReaderResult,
        this.onLineBookingReaderHelper.getBackResult());
    toSendData.putInt(CommandPool.intenType, status);
    this.sendMessageToActivity(toSendData);
  }

  // Can be 10151 or 10152
  private void sendOnLineBookingCancalResultBack(int status) {
    Bundle toSendData = new Bundle();
    toSendData.putStringArrayList(CommandPool.onLineBookingReaderCancelResult,
        this.onLineBookingReaderHelper.getCancalResult());
    toSendData.putInt(CommandPool.intenType, status);
    this.sendMessageToActivity(toSendData);
  }

  /**
   * Puts the same five keys as the ADisReady case in answerSubClass, so screens handle pushed and
   * pulled ad data alike.
   */
  public void sendDataToADClient() {
    Bundle toSendData = new Bundle();
    toSendData.putParcelableArrayList(CommandPool.allADItem,
        this.adHelper.getAllADItems());
    toSendData.putInt(CommandPool.intenType, CommandPool.ADisReady);
    toSendData.putInt(CommandPool.firstShowIndex,
        adHelper.getFirstShowIndex());
    toSendData.putInt(CommandPool.normalTime,
        adHelper.getNormalShowTime());
    toSendData.putIntegerArrayList(CommandPool.percentArray, adHelper.getPercentArray());
    this.sendMessageToActivity(toSendData);
  }

}
