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

  private int counter;
  private int countdown;
  private int secondContdown;

  private Boolean isContinue;
  private Handler objHandler = new Handler();

  private HashMap<String, DoctorList> docList;
  private ShutienGetClinicHourTable getClinicHourTable;
  private ShutienGetRegisterClinicHourTable getRegisterClinicHourTable;
  private GetRegisterTable getRegisterData;
  private ShutienGetRestTable getRestTable;
  private ShuitenGetNews getNewsTable;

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
    secondContdown = 3;
    // Register the receiver;
    IntentFilter filter = new IntentFilter(
        "com.dradetor.mobile.Shutien.sned.to.service");
    this.getMessageFromUserInterface = new GetMessageFromUserInterface();
    ContextCompat.registerReceiver(this, this.getMessageFromUserInterface, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    InputStream inDoctor = getResources()
        .openRawResource(R.raw.teamlist);

    // Read the whole stream as one string and split it into lines
    String[] doctorA = new Scanner(inDoctor, "UTF-8").useDelimiter("\\A")
        .next().split("\n");
    docList = new HashMap<String, DoctorList>();
    for (int i = 0; i < doctorA.length; i++) {
      DoctorList doc = new DoctorList(doctorA[i]);
      docList.put(doc.getName(), doc);
    }

    getRegisterData = new GetRegisterTable(this, docList);
    sendMessageToActivity(100); // Initizalizing
                                // command

    // AD data
    adHelper = new ADHelper(context, "shutien");

    // Set the timer to update data
    objHandler.postDelayed(mTask, 1000);
    objHandler.postDelayed(adTask, 1000);

    counter = 0;
    countdown = 420;
    getMemoList = new GetMemoList(context);
    getMemoList.loadMemoFromWeb();

    getClinicHourTable = new ShutienGetClinicHourTable(context);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stopped before its own countdown ended: the timer stops and the receiver goes.
    objHandler.removeCallbacksAndMessages(null);
    if (secondContdown > 0) unregisterReceiver(getMessageFromUserInterface);
  }

  public void nslog(String msg) {
    if (msg == null) {
      Log.d(this.getClass().getSimpleName(), "Get null string");
    } else {
      Log.d(this.getClass().getSimpleName(), msg);
    }
  }

  private Runnable mTask = new Runnable() {
    public void run() {
      nslog(String.valueOf(countdown) + "," + String.valueOf(secondContdown));
      if (!isContinue) {
        secondContdown--;
      }
      if (secondContdown <= 0) {
        stopSelf();
        unregisterReceiver(getMessageFromUserInterface);
      } else {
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
      if (countdown < 0) {
        if (countdown == -1) {
          sendMessageToActivity(1902);
        }
        isContinue = false;
      }
    }
  };

  private Runnable adTask = new Runnable() {
    public void run() {
      nslog(String.format("adTask %d", countdown));
      adHelper.startToGetAD();
    }
  };

  @Override
  public void getMessageFromSubClass(int flag) {
    // Helpers call back from their worker threads, possibly before the field that holds the new
    // helper is set; the answer is made on the main thread, after the request that made it.
    objHandler.post(() -> answerSubClass(flag));
  }

  private void answerSubClass(int flag) {
    // Send Message back to activity;
    nslog(String.valueOf(flag));
    Bundle toSendData;
    switch (flag) {
    case 10033:
      this.sendNewRegisterListBack();
      break;
    case 10043:
      this.sendNewClinicHourListBack();
      break;
    case 10073:
      this.sendNewClinicHourRestListBack();
      break;
    case 10083:
      toSendData = new Bundle();
      toSendData.putInt("Intent.Flag", 10081);
      toSendData.putString("new News list", this.getNewsTable.getNewNews());
      this.sendMessageToActivity(toSendData);
      break;
    case 10113:
      toSendData = new Bundle();
      toSendData.putInt("Intent.Flag", 10111);
      toSendData.putInt("new Register Clinic Hour List maxDate",
          this.getRegisterClinicHourTable.getMaxDate());
      toSendData.putInt("new Register Clinic Hour List Year",
          this.getRegisterClinicHourTable.getYear());
      toSendData.putInt("new Register Clinic Hour List Month",
          this.getRegisterClinicHourTable.getMonth());
      toSendData.putInt("new Register Clinic Hour List Day",
          this.getRegisterClinicHourTable.getDay());
      toSendData.putParcelableArrayList("new Register Clinic Hour List",
          this.getRegisterClinicHourTable.getClinicRegisterList());
      this.sendMessageToActivity(toSendData);
      break;
    case 10082:
    case 10121:
    case 10122:
    case 10124:
      this.sendMessageToActivity(flag);
      break;
    case 10131:
    case 10132:
      this.sendOnLineBookingResultBack(flag);
      break;
    case 10141:
    case 10142:
      this.sendOnLineBookingReaderResultBack(flag);
      break;
    case 10146:
    case 10147:
      this.sendMessageToActivity(flag);
      break;
    case 10151:
    case 10152:
      this.sendOnLineBookingCancalResultBack(flag);
      break;
    case 99013:
      // The banner (ADView) reads the ads from the message itself.
      toSendData = new Bundle();
      toSendData.putInt("Intent.Flag", 99013);
      toSendData.putInt("First show ad index", adHelper.getFirstShowIndex());
      toSendData.putIntegerArrayList("show ad percent array list", adHelper.getPercentArray());
      toSendData.putInt("Normal AD show Time", adHelper.getNormalShowTime());
      toSendData.putParcelableArrayList("all ad item", adHelper.getAllADItems());
      this.sendMessageToActivity(toSendData);
      break;
    }
  }

  private void sendMessageToActivity(int flag) {
    nslog(String.valueOf(flag));
    Intent intent = new Intent("com.dradetor.mobile.Shutien.send.to.userinterface");
    intent.setPackage(getPackageName());
    intent.putExtra("Intent.Flag", flag);
    sendBroadcast(intent);
  }

  private void sendMessageToActivity(Bundle data) {
    Intent intent = new Intent("com.dradetor.mobile.Shutien.send.to.userinterface");
    intent.setPackage(getPackageName());
    intent.putExtras(data);
    sendBroadcast(intent);
  }

  public class GetMessageFromUserInterface extends BroadcastReceiver {

    @Override
    // The helpers made here get the service's own context (the field), which they call back.
    public void onReceive(Context receiverContext, Intent intent) {
      Bundle extra_data = intent.getExtras();
      System.gc();
      int flagValue = extra_data.getInt("Intent.Flag");
      nslog("Service Get Intent Flag is " + String.valueOf(flagValue));
      switch (flagValue) {
      case 1002:
        isContinue = true;
        countdown = 3000;
        secondContdown = 3;
        break;
      case 1003:
        if (getRegisterData == null) {
          sendMessageToActivity(10032);
        } else if (getRegisterData.isGetInternetData()) {
          sendMessageToActivity(10031);
        } else {
          sendMessageToActivity(10032);
        }
        break;
      case 1004:
        if (getClinicHourTable != null) {
          if (getClinicHourTable.isGetInternetData()) {
            sendMessageToActivity(10041);
          } else {
            sendMessageToActivity(10042);
          }
        } else {
          sendMessageToActivity(10042);
        }
        break;
      case 1001: // Pause the timeout.
        nslog("touch down");
        isContinue = false;
        break;
      case 9902:
        sendMessageToActivity(9902);
        break;
      case 4004:
      case 4005:
        if (getRegisterClinicHourTable == null) {
          getRegisterClinicHourTable = new ShutienGetRegisterClinicHourTable(
              context);
        } else {
          getRegisterClinicHourTable.startToGetRegisterData();
        }

        break;
      case 1008:
        int newsType = extra_data.getInt("Get News type");
        if (getNewsTable == null) {
          getNewsTable = new ShuitenGetNews(context, newsType);
        } else {
          getNewsTable.startToGetNewsData(newsType);
        }
        break;
      case 4001:
        if (getClinicHourTable == null) {
          getClinicHourTable = new ShutienGetClinicHourTable(context);
        } else if (getClinicHourTable.isGetInternetData()) {
          sendNewClinicHourListBack();
        } else {
          getClinicHourTable.startToGetClinicHourTable();
        }
        break;
      case 4003:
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
      case 3004:
        if (onLineBookingHelper == null) {
          onLineBookingHelper = new ShutienOnLineBookingHelper(context,
              extra_data.getString("Online booking UrlString"),
              extra_data.getStringArrayList("Online booking Para Value"));
        } else {
          onLineBookingHelper.startToOnLineBookingStep1Data(
              extra_data.getString("Online booking UrlString"),
              extra_data.getStringArrayList("Online booking Para Value"));
        }
        break;
      case 3005:
        if (onLineBookingHelper == null) {
          sendMessageToActivity(10121);
        } else {
          onLineBookingHelper.startToOnLineBookingStep2Data(extra_data
              .getStringArrayList("Online booking Para Value"));
        }

        break;
      case 3006:
        if (onLineBookingReaderHelper == null) {
          onLineBookingReaderHelper = new ShutienOnLineBookingReaderHelper(
              context,
              extra_data.getStringArrayList("On Line query paramemter"));
        } else {
          onLineBookingReaderHelper
              .startToOnLineBookingReader(extra_data
                  .getStringArrayList("On Line query paramemter"));
        }

        break;
      case 30061:
        if (onLineBookingReaderHelper == null) {
          sendMessageToActivity(10147);
        } else {
          onLineBookingReaderHelper
              .startToOnLineBookingReaderAfterDataInput(extra_data
                  .getStringArrayList("On Line query paramemter"));
        }
        break;
      case 3007:
        if (onLineBookingReaderHelper == null) {
          sendMessageToActivity(10153);
        } else {
          onLineBookingReaderHelper.startToOnLineBookingCancel(extra_data
              .getString("On line booking cancal id"));
        }
        break;
      case 9901:
        if (adHelper == null) {
          sendMessageToActivity(99012);
        } else if (adHelper.isReady()) {
          sendDataToADClient();
        } else {
          sendMessageToActivity(99012);
        }

        break;
      case 4002:
        sendNewRegisterListBack();
        break;
      }
    }
  }

  // Send Message back to Activity
  private void sendNewRegisterListBack() {
    if (getRegisterData != null) {
      Bundle newData = new Bundle();
      newData.putSerializable(CommandPool.newRegisterList,
          getRegisterData.getRegisterByDept());
      newData.putStringArrayList(CommandPool.newRegisterDeptList,
          getRegisterData.getDeptList());
      newData.putInt("Intent.Flag", 4002);
      sendMessageToActivity(newData);
    }
  }

  public void sendNewClinicHourListBack() {
    if (getClinicHourTable.getClinicHourLst().size() > 0) {
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("new Clinic Hour list",
          getClinicHourTable.getClinicHourLst());
      bundle.putInt("Intent.Flag", 4001);
      sendMessageToActivity(bundle);
    }
  }
  
  public void sendNewClinicHourRestListBack() {
    if (getRestTable.isGetInternetData()) {
      Bundle toSendData = new Bundle();
      toSendData.putInt("Intent.Flag", 4003);
      toSendData.putParcelableArrayList("new Clinic Hour Rest list",
          this.getRestTable.getClinicRest());
      this.sendMessageToActivity(toSendData);
    }
  }

  private void sendOnLineBookingResultBack(int flag) {
    Bundle toSendData = new Bundle();
    toSendData.putStringArrayList("OnLine booking result",
        this.onLineBookingHelper.getBackResult());
    toSendData.putInt("Intent.Flag", flag);
    this.sendMessageToActivity(toSendData);
  }

  // can be 10141 or 10142
  private void sendOnLineBookingReaderResultBack(int status) {
    Bundle toSendData = new Bundle();
    toSendData.putStringArrayList("On Line booking result",
        this.onLineBookingReaderHelper.getBackResult());
    toSendData.putInt("Intent.Flag", status);
    this.sendMessageToActivity(toSendData);
  }

  // Can be 10151 or 10152
  private void sendOnLineBookingCancalResultBack(int status) {
    Bundle toSendData = new Bundle();
    toSendData.putStringArrayList("On line booking cancal result",
        this.onLineBookingReaderHelper.getCancalResult());
    toSendData.putInt("Intent.Flag", status);
    this.sendMessageToActivity(toSendData);
  }

  public void sendDataToADClient() {
    Bundle toSendData = new Bundle();
    toSendData.putParcelableArrayList("all ad item",
        this.adHelper.getAllADItems());
    toSendData.putInt("Intent.Flag", 99013);
    toSendData.putInt("First show ad index",
        adHelper.getFirstShowIndex());
    toSendData.putInt("Normal AD show Time",
        adHelper.getNormalShowTime());
    toSendData.putIntegerArrayList("show ad percent array list", adHelper.getPercentArray());
    this.sendMessageToActivity(toSendData);
  }

}
