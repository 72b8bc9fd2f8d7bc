/*
 * Drives one purchase through the configured payment channels. prepare parses the order JSON for
 * payCode and orderNumber, finds the good, indexes the channels from the static configuration and
 * groups their codes by pay method. pay then routes the chosen PayMethod to a channel code, and
 * payByCode builds a JSON request for that channel's SDK or screen. Results come back as messages
 * on the handler created in prepare, and notifyFromHandler turns each one into a reported state
 * and a PayManager callback. reportPayState uploads the outcome with stored records when a network
 * is connected and stores it otherwise; clearRecords marks the uploaded ones when given "0000".
 * prepare must run before pay, because it creates the handler and the maps that pay reads.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.Encoder;
import com.qualatec.common.NumberSaver;
import com.qualatec.common.Operator;
import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.alipay.AlipayStarter;
import com.qualatec.securitypay.bean.ChannelInfo;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.GoodsDetail;
import com.qualatec.securitypay.bean.PayInfo;
import com.qualatec.securitypay.cmpay.GamePayHolder;
import com.qualatec.securitypay.ctpay.CtPayListener;
import com.qualatec.securitypay.cupay.CuPayCallback;
import com.qualatec.securitypay.cupay.CuPayHolder;
import com.qualatec.securitypay.cupay.CuPhoneInfo;
import com.qualatec.securitypay.mmpay.MmPayListener;
import com.qualatec.securitypay.mmpay.SmsOrderInfo;
import com.qualatec.securitypay.record.PayRecordStore;
import com.qualatec.securitypay.ui.SelectOperatorActivity;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;
import com.unicom.dcLoader.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state for one order lives in these fields. init, prepare and payByCode fill them, and the
 * handler callbacks read them later through reportPayState and clearRecords.
 */
public final class PayHandler
{
  /**
   * True routes work through a MainHandler on the activity's main looper. False uses a
   * WorkerHandler, runs payByMethod on the calling thread, and finishes the activity after
   * notifying.
   */
  boolean useMainThread;
  /**
   * Created in prepare, so it is null until prepare runs. Every error and SDK result for this
   * order is sent here.
   */
  private Handler handler;
  private String orderJson;
  private Goods goodInfo;
  /**
   * Good id read from the order JSON. Once the good is found, selectedPayCode copies it and is
   * used as the key into each channel's goods map.
   */
  private String payCode;
  private String orderNumber;
  /**
   * Maps each channel code to its ChannelInfo, built by indexChannels from the static
   * configuration. payByCode and reportPayState look channels up here.
   */
  HashMap channelMap;
  /**
   * Maps each PayMethod to an ArrayList of channel codes filtered for the stored operator and
   * channel. Its keys are what getPayMethods offers.
   */
  private HashMap payMethodMap;
  private String selectedPayCode;
  /**
   * The code last passed to payByCode. reportPayState uses it to find the channel whose goods
   * entry is recorded.
   */
  private String payTypeId;
  /**
   * Stored records loaded by the last online reportPayState. They are kept so that clearRecords
   * marks exactly those entries.
   */
  private HashMap recordMap = new HashMap();
  /**
   * Carrier code taken from PaySettings or from the number prefix in detectOperator. When it is
   * null or empty, PHONEPAY opens the operator picker instead of paying.
   */
  private String operatorName;
  /**
   * Holds PaySettings' channel value or the int returned by NumberSaver. It is matched by
   * substring against ChannelInfo.provinces.
   */
  private String phoneNumber;
  PaySettings settings;
  /**
   * Read once when the class is initialised. findGood, indexChannels, getPayPrice and payByCode
   * all read this same PayInfo reference.
   */
  private static PayInfo appConfig = PaySettings.getInstance().getPayInfo();

  Activity activity;

  /**
   * Defaults to main-thread mode.
   */
  public PayHandler(String orderJson, Activity activity)
  {
    init(orderJson, activity, true);
  }

  public PayHandler(String orderJson, Activity activity, boolean uiThread)
  {
    init(orderJson, activity, uiThread);
  }

  private void init(String orderJson, Activity activity, boolean useMainThread)
  {
    this.orderJson = orderJson;
    this.activity = activity;
    this.useMainThread = useMainThread;
    // With a null number, detectOperator only copies the operator and channel from PaySettings
    // into operatorName and phoneNumber.
    detectOperator(null);
  }

  public final Handler getHandler()
  {
    return this.handler;
  }

  public final boolean prepare()
  {
    boolean prepared = false;

    // The handler is created before any parsing so that each failure below can already be reported
    // through it.
    if (this.useMainThread)
      this.handler = new MainHandler(this, this.activity.getMainLooper());
    else
      this.handler = new WorkerHandler(this);

    String message;
    try
    {
      // getString throws if either key is missing, which sends 1014 and returns false before any
      // lookup runs.
      JSONObject order = new JSONObject(this.orderJson);
      this.payCode = order.getString("payCode");
      this.orderNumber = order.getString("orderNumber");
    }
    catch (JSONException e)
    {
      PayMessenger.sendMessage(this.handler, 1014, PayMessenger.getResString(this.activity, "tw_err_pay_invalidpayinfo"));
      System.out.println("JSONException;");
      return prepared;
    }

    // No matching good sends 1001 and leaves prepared false, so payMethodMap stays unset.
    this.goodInfo = findGood(this.payCode);
    if (null == this.goodInfo)
    {
      message = PayMessenger.getResString(this.activity, "tw_err_pay_invalidgood");
      PayMessenger.sendMessage(this.handler, 1001, message);
      System.out.println("null == jGood");
    }
    else
    {
      this.selectedPayCode = this.payCode;
      // Channels must be indexed before buildPayMethodMap, because that method iterates
      // channelMap.
      this.channelMap = indexChannels();
      if (null == this.channelMap)
      {
        message = PayMessenger.getResString(this.activity, "tw_err_pay_nopaymethod");
        PayMessenger.sendMessage(this.handler, 1003, message);
        System.out.println("null == mapPayMethod");
      }
      else
      {
        this.payMethodMap = buildPayMethodMap();
        prepared = true;
      }
    }

    return prepared;
  }

  /**
   * In main-thread mode the work is queued on the handler's looper and this call returns at once.
   * Otherwise payByMethod runs synchronously on the caller's thread.
   */
  public final void pay(PayMethod payMethod)
  {
    if (this.useMainThread)
      this.handler.post(new PayMethodRunnable(this, payMethod));
    else
      payByMethod(payMethod);
  }

  /**
   * Static entry that lets code outside this instance run the private payByMethod on a given
   * handler.
   */
  static void payByMethodFromRunnable(PayHandler payHandler, PayMethod payMethod)
  {
    payHandler.payByMethod(payMethod);
  }

  /**
   * Chooses a channel code for the method and hands it to payByCode. Each rejection is reported as
   * a handler message rather than thrown.
   */
  private void payByMethod(PayMethod payMethod)
  {
    if (this.payMethodMap == null)
    {
      String message = PayMessenger.getResString(this.activity, "tw_err_paymethod_notsupport");
      PayMessenger.sendMessage(this.handler, 1003, message);
    }
    else
    {
      // Null when the method has no key in the map. A key can also hold an empty list when no
      // channel passed the filters in buildPayMethodMap.
      ArrayList codes = (ArrayList)this.payMethodMap.get(payMethod);
      String message;

      // carrier methods may be chosen without a configured channel list
      if ((codes == null) &&
              (payMethod != PayMethod.CMCC) && (payMethod != PayMethod.MM) && (payMethod != PayMethod.CUCC) && (
              payMethod != PayMethod.CTCC) && (payMethod != PayMethod.CUBROADBAND) && (payMethod != PayMethod.CMCARTOON)) {
        message = PayMessenger.getResString(this.activity, "tw_err_paymethod_notsupport");
        PayMessenger.sendMessage(this.handler, 1003, message);
      }
      else
      {
        switch (payMethod)
        {
          case ALIPAY:
            // Alipay uses the first code in its list, in the order the HashMap iteration added the
            // codes.
            payByCode((String) codes.get(0));
            break;
          case PHONEPAY:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if ((this.operatorName != null) && (this.operatorName.length() != 0))
            {
              String matchedCode = null;
              Iterator iterator = codes.iterator();
              // The list was sorted by GoodsOrderComparator in buildPayMethodMap. The first
              // channel whose operator matches, and whose provinces either contain phoneNumber or
              // equal the UNKNOWN code, wins.
              while (iterator.hasNext()) {
                String code = (String)iterator.next();
                ChannelInfo channel = (ChannelInfo)this.channelMap.get(code);
                if (!this.operatorName.equals(channel.operator))
                  continue;
                String provinces = channel.provinces;
                // Example: provinces "11,21" with phoneNumber "21" match. Because contains is a
                // substring test, phoneNumber "1" also matches that channel.
                if ((provinces.contains(this.phoneNumber)) || (Operator.UNKNOWN.getCode().equals(provinces)))
                {
                  matchedCode = code;
                  break;
                }
              }
              if (matchedCode == null)
              {
                message = PayMessenger.getResString(this.activity, "tw_err_paymethod_notsupport");
                PayMessenger.sendMessage(this.handler, 1003, message);
              }
              else
              {
                payByCode(matchedCode);
              }
            }
            else
            {
              // operator still unknown: let the user pick one
              Intent intent = new Intent(this.activity, SelectOperatorActivity.class);
              // The picker receives the raw order JSON and type 2000, not this instance.
              // isVertical follows the current screen orientation.
              int orientation = this.activity.getResources().getConfiguration().orientation;
              intent.putExtra("isVertical", orientation == Configuration.ORIENTATION_PORTRAIT);
              intent.putExtra("isNoUi", true);

              intent.putExtra("order", this.orderJson);
              intent.putExtra("type", 2000);
              this.activity.startActivity(intent);
            }
            break;
          // The carrier branches from here on do not use codes. Each first checks for a SIM (1027
          // otherwise), then checks that the SIM's carrier code equals the expected operator (1030
          // with a fixed text otherwise), then pays with a fixed PayType code.
          case MM:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAMOBILE.getCode()))
            {
              message = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, message);
            }
            else
            {
              payByCode(PayType.MMPAY.toString());
            }
            break;
          case CMCC:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAMOBILE.getCode()))
            {
              message = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, message);
            }
            else
            {
              payByCode(PayType.CMPAY.toString());
            }
            break;
          case CUCC:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAUNICOM.getCode()))
            {
              message = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, message);
            }
            else
            {
              payByCode(PayType.CUPAY.toString());
            }
            break;
          case CTCC:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINATELECOM.getCode()))
            {
              message = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, message);
            }
            else
            {
              payByCode(PayType.CTPAY.toString());
            }
            break;
          case CMCARTOON:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAMOBILE.getCode()))
            {
              message = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, message);
            }
            else
            {
              payByCode(PayType.CMCARTOONPAY.toString());
            }
            break;
          case CUBROADBAND:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              message = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, message);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAUNICOM.getCode()))
            {
              message = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, message);
            }
            else
            {
              payByCode(PayType.CUPHONEPAY.toString());
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Refreshes operatorName and phoneNumber from PaySettings. It derives them from the number only
   * when a number of at least three characters is given and no operator is stored.
   */
  public final void detectOperator(String number)
  {
    PaySettings settings = PaySettings.getInstance();

    this.operatorName = settings.getOp();
    this.phoneNumber = settings.getChannel();
    if ((number != null) && (!number.equals("")) &&
            ((this.operatorName == null) || (this.operatorName.length() == 0)) &&
            (number.length() >= 3))
    {
      try
      {
        // NumberSaver stores the number under the app's files directory and returns an int. That
        // int becomes both phoneNumber and the stored channel. Any exception here is printed, and
        // the prefix step below still runs.
        int segment = new NumberSaver().save(number, this.activity.getFilesDir().getPath() + "/number.text");
        this.phoneNumber = String.valueOf(segment);
        settings.setChannel(String.valueOf(segment));

        // This rebuild reads the operator from PaySettings, not from operatorName. It also runs
        // before the prefix switch below sets operatorName.
        this.payMethodMap = buildPayMethodMap();
      } catch (Exception e) {
        System.out.println(e.toString());
      }

      // the number prefix tells the carrier
      int prefix = Integer.parseInt(number.substring(0, 3));
      // The first three characters must be digits, or Integer.parseInt throws. Example:
      // "13912345678" gives 139, so operatorName becomes CHINAMOBILE's code. Only the instance
      // field changes; the operator in PaySettings is not written. A prefix not listed leaves the
      // value read from PaySettings.
      switch (prefix)
      {
        case 133:
        case 153:
        case 180:
        case 181:
        case 189:
          this.operatorName = Operator.CHINATELECOM.getCode();

          break;
        case 134:
        case 135:
        case 136:
        case 137:
        case 138:
        case 139:
        case 147:
        case 150:
        case 151:
        case 152:
        case 157:
        case 158:
        case 159:
        case 182:
        case 183:
        case 184:
        case 187:
        case 188:
          this.operatorName = Operator.CHINAMOBILE.getCode();

          break;
        case 130:
        case 131:
        case 132:
        case 145:
        case 155:
        case 156:
        case 185:
        case 186:
          this.operatorName = Operator.CHINAUNICOM.getCode();
          break;
        default:
          break;
      }
    }
  }

  /**
   * payMethodMap must have been built by prepare. The array follows HashMap key order, not the
   * order of PayMethod.
   */
  public final PayMethod[] getPayMethods()
  {
    return (PayMethod[])this.payMethodMap.keySet().toArray(new PayMethod[0]);
  }

  public final String getGoodName()
  {
    return null == this.goodInfo ? null : this.goodInfo.goodsName;
  }

  /**
   * The price comes from the first configured channel's entry for the selected good, whichever
   * channel is later used to pay. It returns null when there are no channels or that channel lacks
   * the good.
   */
  public final String getPayPrice()
  {
    String price = null;
    if ((this.channelMap != null) && (!this.channelMap.isEmpty()))
    {
      GoodsDetail detail = appConfig.channels.get(0).goods.get(this.selectedPayCode);
      if (detail != null)
        price = detail.money;
    }
    return price;
  }

  /**
   * Linear search that returns the first good with an equal id, or null when there is no
   * configuration or no match. goodsId must be non-null.
   */
  protected static Goods findGood(String goodsId)
  {
    Goods found = null;
    if (null != appConfig)
    {
      List<Goods> goodsList = appConfig.getGoods();
      for (int i = 0; i < goodsList.size(); i++)
      {
        Goods goods = goodsList.get(i);
        if (goodsId.equals(goods.goodsId))
        {
          found = goods;
          break;
        }
      }
    }
    return found;
  }

  /**
   * Each channel's index is set to its list position. For duplicate codes the later channel
   * replaces the earlier one in the map, though both get an index.
   */
  private static HashMap indexChannels()
  {
    HashMap map = new HashMap();

    List<ChannelInfo> channels = appConfig.channels;
    for (int i = 0; i < channels.size(); i++)
    {
      ChannelInfo channel = channels.get(i);
      channel.index = i;
      map.put(channel.code, channel);
    }
    return map;
  }

  /**
   * Groups channel codes by the PayMethod they serve, keeping only codes allowed for the operator
   * and channel stored in PaySettings.
   */
  private HashMap buildPayMethodMap(){
    HashMap methodMap = new HashMap();
    PaySettings settings = PaySettings.getInstance();

    String curOperator = settings.getOp();
    String curOperatorProvinces = settings.getChannel();

    for (Object object : channelMap.keySet()) {
      String code = (String) object;
      ChannelInfo info = (ChannelInfo) channelMap.get(code);
      String operator = info.operator;
      String provinces = info.provinces;
      // Each code must map to the ALIPAY type or to one of the carrier types. Any other type
      // aborts the whole build with IllegalArgumentException.
      PayType type = PayType.fromCode(code);
      PayMethod method;
      if (type == PayType.ALIPAY) {
        method = PayMethod.ALIPAY;
      } else if ((type == PayType.MMPAY) || (type == PayType.CMPAY) || (type == PayType.CUPAY) || (type == PayType.CTPAY)
              || (type == PayType.CUPHONEPAY) || (type == PayType.CMCARTOONPAY)) {
        method = PayMethod.PHONEPAY;
      } else {
        throw new IllegalArgumentException();
      }
      ArrayList list = (ArrayList) methodMap.get(method);
      if (list == null) {
        list = new ArrayList();
      }
      switch (method) {
        case ALIPAY:
          // Alipay channels are kept when their operator is "00" or their provinces contain the
          // stored channel value.
          if (("00".equals(operator)) || (provinces.contains(curOperatorProvinces))) {
            list.add(code);
          }
          break;
        case PHONEPAY:
          // When no operator is stored, every carrier channel is kept. Otherwise the operator must
          // match, and provinces must contain the stored channel or equal the UNKNOWN code.
          // Example: a stored CHINAMOBILE code with channel "5" keeps a CHINAMOBILE channel with
          // provinces "5,6" and drops a CHINAUNICOM one.
          if ((curOperator == null) || (curOperator.length() == 0) || (
                  (curOperator.equals(operator)) && ((provinces.contains(curOperatorProvinces))
                  || (Operator.UNKNOWN.getCode().equals(provinces))))) {
            list.add(code);
          }
          break;
        default:
          break;
      }
      // The list is put back even when nothing was added, so a method key can exist with an empty
      // list.
      methodMap.put(method, list);
    }
    ArrayList phoneList = (ArrayList) methodMap.get(PayMethod.PHONEPAY);
    if (phoneList != null)
    {
      // Only the carrier list is ordered. The PHONEPAY branch of payByMethod relies on this order
      // to pick its first match.
      Collections.sort(phoneList, new GoodsOrderComparator(this));
    }
    return methodMap;
  }

  /**
   * Builds the request for one channel code and starts that channel's payment. Outcomes reach the
   * handler through the SDK listeners or through the error messages sent here.
   */
  private void payByCode(String code)
  {
    // Stored before anything can fail, so reportPayState records this code for any later result.
    this.payTypeId = code;
    JSONObject consumeInfo = new JSONObject();

    PayType payType = PayType.fromCode(code);
    // The channel is looked up by the PayType's string form. A code therefore finds its
    // ChannelInfo only if PayType.fromCode and toString round-trip to the same key.
    ChannelInfo channelInfo = (ChannelInfo) this.channelMap.get(payType.toString());

    if (null == channelInfo) {
      PayMessenger.sendMessage(this.handler, 1002, PayMessenger.getResString(this.activity, "tw_err_pay_nopaymethod"));
      return;
    }
    // The selected good's entry in this channel, holding its money and the carrier-specific codes
    // read below.
    GoodsDetail goodsDetail = channelInfo.goods.get(this.selectedPayCode);

    String[] deviceInfo = PayMessenger.getDeviceInfo(this.activity);
    // Three empty strings keep the imei, imsi and mac fields present when no device info is
    // available.
    if (deviceInfo == null) {
      deviceInfo = new String[] { "", "", "" };
    }

    switch (payType)
    {
      case ALIPAY:
        try
        {
          // JSONException is ignored here, so AlipayStarter receives whatever fields were put
          // before any failure.
          consumeInfo.put("op", "200001");
          consumeInfo.put("merchantId", appConfig.merchantId);
          consumeInfo.put("orderNumber", this.orderNumber);
          consumeInfo.put("applicationId", appConfig.applicationId);
          consumeInfo.put("channelsId", appConfig.channelsId);
          consumeInfo.put("payTypeId", code);
          consumeInfo.put("goodsId", goodsDetail.goodsId);
          consumeInfo.put("totalFee", goodsDetail.money);
          consumeInfo.put("currencyUnit", channelInfo.currencyUnit);
          consumeInfo.put("subject", this.goodInfo.goodsName);
          consumeInfo.put("body", this.goodInfo.goodsName);
          consumeInfo.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
          consumeInfo.put("pageBackUrl", "");
          consumeInfo.put("systemBackUrl", "");
          consumeInfo.put("imei", deviceInfo[0]);
          consumeInfo.put("imsi", deviceInfo[1]);
          consumeInfo.put("iccid", PaySettings.getInstance().getUserId());
          consumeInfo.put("mac", deviceInfo[2]);
        }
        catch (JSONException e) {
        }
        new AlipayStarter().startPay(consumeInfo.toString(), this.activity, this.handler);
        break;
      case MMPAY:
      {
        try
        {
          consumeInfo.put("appid", channelInfo.appId);
          consumeInfo.put("appkey", channelInfo.appKey);
          consumeInfo.put("paycode", goodsDetail.payCode);
        }
        catch (JSONException e)
        {
        }
        // The fields are written to JSON and then read back. A null appId, appKey or payCode is
        // dropped by put, makes getString throw, and ends with 1014.
        SmsOrderInfo orderInfo = new SmsOrderInfo();
        String payInfo = consumeInfo.toString();
        Activity act = this.activity;
        Handler handler = this.handler;
        if ((payInfo != null) && (act != null) && (handler != null))
        {
          try {
            JSONObject json = new JSONObject(payInfo);

            orderInfo.appId = json.getString("appid");
            orderInfo.appKey = json.getString("appkey");
            orderInfo.payCode = json.getString("paycode");
          }
          catch (JSONException e)
          {
            PayMessenger.sendMessage(handler, 1014,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }
          SMSPurchase purchase = SMSPurchase.getInstance();
          MmPayListener listener = new MmPayListener(orderInfo, handler, act);

          // When PaySettings reports the SDK as started, the order is placed directly. Otherwise
          // only setAppInfo and smsInit run here with the same listener, and an initialisation
          // error sends 1000.
          if (PaySettings.getInstance().isStarted()) {
            SMSPurchase.getInstance().smsOrder(act, orderInfo.payCode, listener);
          } else {
            try {
              purchase.setAppInfo(orderInfo.appId, orderInfo.appKey);
              purchase.smsInit(act, listener);
            }
            catch (Exception e) {
              PayMessenger.sendMessage(handler, 1000, "初始化失败");
            }
          }
        }
        break;
      }
      case CMPAY:
      {
        try {
          consumeInfo.put("gameName", appConfig.gameName);
          consumeInfo.put("companyName", appConfig.companyName);
          consumeInfo.put("cpServiceTel", appConfig.serviceTel);
          consumeInfo.put("buyName", channelInfo.buyName);
          consumeInfo.put("buyMoney", goodsDetail.money);
          consumeInfo.put("cmccCode", goodsDetail.cmccCode);
          consumeInfo.put("isRepeat", goodsDetail.isRepeat);
        } catch (JSONException e) {
        }

        // The holder carries the handler and the callback given to doBilling, so billing results
        // reach this order's handler.
        GamePayHolder holder = new GamePayHolder();
        String payInfo = consumeInfo.toString();
        Activity act = this.activity;
        Handler handler = this.handler;
        if ((payInfo != null) && (act != null) && (handler != null))
        {
          holder.handler = handler;
          boolean isRepeated = true;
          String cmccCode;
          String strRepeat;
          try {
            JSONObject json = new JSONObject(payInfo);

            cmccCode = json.getString("cmccCode");
            strRepeat = json.getString("isRepeat");
          }
          catch (JSONException e)
          {
            PayMessenger.sendMessage(handler, 1014,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }
          try
          {
            // a good that may not be bought twice
            if ("false".equals(strRepeat))
            {
              // A true flag for a non-repeatable code means the item is already owned. 1008 is
              // sent, and the break leaves the switch without billing.
              if (GameInterface.getActivateFlag(cmccCode))
              {
                String tip = "重复购买道具：[" + cmccCode + "]";
                PayMessenger.sendMessage(holder.handler, 1008, tip);
                break;
              }
              Log.d("CMPayer", "硬计费点：" + cmccCode);
              // isRepeated is false only for non-repeatable goods. Repeatable ones keep true.
              isRepeated = false;
            }
            // The second argument is always true, and the third is isRepeated. The holder's
            // callback receives the billing result.
            GameInterface.doBilling(act, true, isRepeated, cmccCode, null, holder.callback);
          }
          catch (Exception e) {
            System.out.println(e.getMessage());
          }
        }
        break;
      }
      case CUPAY:
      {
        try
        {
          consumeInfo.put("gameName", appConfig.gameName);
          consumeInfo.put("companyName", appConfig.companyName);
          consumeInfo.put("cpServiceTel", appConfig.serviceTel);
          consumeInfo.put("Chinaunicon_cpId", channelInfo.cpId);
          consumeInfo.put("Chinaunicon_appId", channelInfo.appId);
          consumeInfo.put("buyName", this.goodInfo.goodsName);
          consumeInfo.put("buyMoney", goodsDetail.money);
          consumeInfo.put("cuccCode", goodsDetail.cuccCode);
          consumeInfo.put("cpCode", channelInfo.cpCode);
        }
        catch (JSONException e) {
        }

        CuPayHolder holder = new CuPayHolder();
        String payInfo = consumeInfo.toString();
        Activity act = this.activity;
        Handler handler = this.handler;
        if ((payInfo != null) && (act != null) && (handler != null))
        {
          holder.handler = handler;
          String gameName;
          String companyName;
          String serviceTel;
          String cpId;
          String appId;
          String buyName;
          String cuccCode;
          String cpCode;
          float buyMoney;
          try {
            JSONObject json = new JSONObject(payInfo);

            gameName = json.getString("gameName");
            companyName = json.getString("companyName");
            serviceTel = json.getString("cpServiceTel");
            cpId = json.getString("Chinaunicon_cpId");
            appId = json.getString("Chinaunicon_appId");
            buyName = json.getString("buyName");
            String buyMoneyText = json.getString("buyMoney");
            cuccCode = json.getString("cuccCode");
            cpCode = json.getString("cpCode");
            // Money is parsed after all keys are read. A non-numeric value sends 1028, and a
            // missing key sends 1014.
            buyMoney = Float.parseFloat(buyMoneyText);
          }
          catch (JSONException e) {
            PayMessenger.sendMessage(handler, 1014,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }
          catch (NumberFormatException e) {
            PayMessenger.sendMessage(handler, 1028,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }

          // init, setBaseInfo and pay run in this order on the Utils singleton. Each callback is a
          // new CuPayCallback sharing one holder, so both report through holder.handler.
          Utils.getInstances().init(act, appId, cpCode, cpId, companyName, serviceTel, gameName, "", new CuPayCallback(holder));
          Utils.getInstances().setBaseInfo(act, false, true, "");
          // The price is truncated to an int string: "6.00" becomes "6" and "0.50" becomes "0".
          Utils.getInstances().pay(act, cuccCode, "", buyName, String.valueOf((int)buyMoney), holder.dateFormat.format(new Date()), new CuPayCallback(holder));
        }
        break;
      }
      case CTPAY:
        try
        {
          consumeInfo.put("feeName", channelInfo.buyName);
          consumeInfo.put("feeCode", goodsDetail.feeCode);
          consumeInfo.put("tip", goodsDetail.tip);
          consumeInfo.put("okInfo", goodsDetail.okInfo);
          consumeInfo.put("isRepeat", goodsDetail.isRepeat);
          consumeInfo.put("telecom_cpId", channelInfo.cpId);
        }
        catch (JSONException e)
        {
          System.out.println("json " + e.toString());
        }
        try {
          // CtPayListener receives the whole JSON request. Any exception it throws is only
          // printed, and no handler message is sent from here.
          new CtPayListener().startPay(consumeInfo.toString(), this.activity, this.handler);
        } catch (Exception e) {
          System.out.println(e.toString());
        }
        break;
      case CUPHONEPAY:
        try
        {
          consumeInfo.put("softcode", channelInfo.softcode);
          consumeInfo.put("softkey", channelInfo.softkey);
          consumeInfo.put("goodsubid", goodsDetail.goodsSubId);

          consumeInfo.put("goodname", this.goodInfo.goodsName);

          consumeInfo.put("company", appConfig.companyName);
          consumeInfo.put("costmoney", goodsDetail.money);
          consumeInfo.put("gamename", appConfig.gameName);
          consumeInfo.put("servicephone", appConfig.serviceTel);

          CuPhoneInfo info = new CuPhoneInfo();

          String payInfo = consumeInfo.toString();
          Activity act = this.activity;
          Handler handler = this.handler;
          if ((payInfo != null) && (act != null) && (handler != null))
          {
            try
            {
              JSONObject json = new JSONObject(payInfo);

              info.softcode = json.getString("softcode");
              info.softkey = json.getString("softkey");
              info.servicePhone = json.getString("servicephone");

              info.costMoney = json.getString("costmoney");

              // Example: costmoney "2.5" becomes 2 and is passed to the screen as "2".
              int buyMoney = (int)Float.parseFloat(info.costMoney);

              info.company = json.getString("company");
              info.goodName = json.getString("goodname");
              info.gameName = json.getString("gamename");
              info.goodsSubId = json.getString("goodsubid");

              // This is a static field, so UnicomBroadbandActivity reports to the handler of
              // whichever order set it last.
              UnicomBroadbandActivity.handler = handler;
              Intent intent = new Intent(act, UnicomBroadbandActivity.class);
              Bundle bundle = new Bundle();
              bundle.putCharSequence("softcode", info.softcode);
              bundle.putCharSequence("goodname", info.goodName);
              bundle.putCharSequence("goodsubid", info.goodsSubId);

              bundle.putCharSequence("company", info.company);
              bundle.putCharSequence("costmoney", String.valueOf(buyMoney));
              bundle.putCharSequence("gamename", info.gameName);
              bundle.putCharSequence("softkey", info.softkey);
              bundle.putCharSequence("servicephone", info.servicePhone);
              intent.putExtras(bundle);
              act.startActivity(intent);
            }
            catch (JSONException e)
            {
              PayMessenger.sendMessage(handler, 1014,
                      PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            }
            catch (NumberFormatException ex)
            {
              PayMessenger.sendMessage(handler, 1028,
                      PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            }
          }
        }
        catch (Exception e) {
          System.out.println(e.toString());
        }
        break;
      default:
        break;
    }
  }

  /**
   * Builds a record of this order's outcome from the channel last used by payByCode. With no such
   * channel, nothing is recorded or sent.
   */
  final void reportPayState(String payState)
  {
    JSONObject record = new JSONObject();
    // payTypeId must have been set by payByCode. Before that, the lookup uses a null key and finds
    // no channel.
    ChannelInfo channel = (ChannelInfo)this.channelMap.get(this.payTypeId);
    if (channel != null)
    {
      GoodsDetail detail = channel.goods.get(this.selectedPayCode);
      try
      {
        record.put("payTypeId", this.payTypeId);
        record.put("goodsId", detail.goodsId);
        record.put("goodsNum", detail.goodsNum);
        record.put("money", detail.money);
        record.put("currencyUnit", channel.currencyUnit);
        record.put("orderNumber", this.orderNumber);
        record.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.put("payStat", payState);
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
      ConnectivityManager connectivity = (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      boolean online = (network != null) && (network.isConnected());
      if (online)
      {
        // online: send this record together with the stored ones
        this.settings = PaySettings.getInstance();
        // recordMap is replaced with the stored PayRecord and InitRecord entries. clearRecords
        // later marks exactly these entries, not the current record.
        this.recordMap = PayRecordStore.loadRecords(this.activity, new String[] { "PayRecord", "InitRecord" });
        JSONArray records = new JSONArray();
        for (JSONObject stored : (Collection<JSONObject>) this.recordMap.values()) {
          records.put(stored);
        }

        // The current record is appended last and is never written to the store on this path.
        records.put(record);

        if (records.length() != 0)
        {
          String[] deviceInfo = PayMessenger.getDeviceInfo(this.activity);
          if (deviceInfo == null) {
            deviceInfo = new String[] { "", "", "" };
          }
          JSONObject request = new JSONObject();
          try
          {
            request.put("op", "200301");
            request.put("merchantId", this.settings.getPayInfo().merchantId);
            request.put("applicationId", this.settings.getPayInfo().applicationId);
            request.put("sdkVersion", this.settings.getPayInfo().sdkVersion);
            request.put("distributionChannels", this.settings.getDefaultUserId());
            request.put("iccid", this.settings.getUserId());
            request.put("province", this.settings.getChannel());
            request.put("operators", this.settings.getOp());
            request.put("records", records);
            request.put("imei", deviceInfo[0]);
            request.put("imsi", deviceInfo[1]);
            request.put("channelsId", this.settings.getPayInfo().channelsId);
            request.put("mac", deviceInfo[2]);
          }
          catch (Exception e)
          {
          }
          try
          {
            // The request is encoded before posting to the configured notifyUrl, and
            // PayResponseHandler receives the reply. If encoding or posting throws, the error is
            // printed and the current record is neither sent nor stored.
            String body = Encoder.encode(request.toString());
            PayMessenger.postRequest(this.activity, body, this.settings.getPayInfo().notifyUrl, new PayResponseHandler(this));
          } catch (Exception e) {
            System.out.println(e);
          }
        }
      }
      else
      {
        // offline: keep the record for a later upload
        PayRecordStore.saveRecord(this.activity.getApplicationContext(), record, "PayRecord", true);
      }
    }
  }

  /**
   * Maps a handler message to a reported state and a callback code. Codes 0 and 1006 are reported
   * as "0000", but code stays 0, so the callback gets 0. Codes 1001, 1002, 1003 and 1027 skip
   * reportPayState and only reach the callback. Code 1007 is reported, but in worker mode it
   * neither calls back nor finishes the activity.
   */
  static void notifyFromHandler(PayHandler payHandler, Message msg)
  {
    int code = 0;
    String text = (String)msg.obj;
    boolean notify = true;
    switch (msg.what) {
      case 0:
      case 1006:
        payHandler.reportPayState("0000");
        break;
      case 1000:
        payHandler.reportPayState(String.valueOf(msg.what));
        code = msg.what;
        text = (String)msg.obj;
        break;
      case 1001:
      case 1002:
      case 1003:
      case 1027:
        code = msg.what;
        text = (String)msg.obj;
        break;
      case 1007:
        payHandler.reportPayState(String.valueOf(msg.what));
        code = msg.what;
        notify = false;
        break;
      case 2000:
        payHandler.reportPayState(String.valueOf(2000));
        code = 2000;
        break;
      default:
        payHandler.reportPayState(String.valueOf(msg.what));
        code = msg.what;
        text = (String)msg.obj;
        break;
    }

    // A null message text falls back to a generic resource string, so the callback always receives
    // text.
    if (text == null) {
      text = PayMessenger.getResString(payHandler.activity, "tw_err_unkown");
    }
    // In main-thread mode every code, including 1007, reaches the callback and the activity stays
    // open.
    if (payHandler.useMainThread)
      PayManager.notifyCallback(code, text);
    else if (notify) {
      PayManager.notifyCallback(code, text);
      payHandler.activity.finish();
    }
  }

  /**
   * Returns true only for state "0000" when markSynced succeeds. recordMap is then emptied so the
   * same records are not marked twice. Any other state, or an exception, returns false and leaves
   * the stored records for the next upload.
   */
  final boolean clearRecords(String state)
  {
    boolean cleared = true;
    try
    {
      if ("0000".equals(state))
      {
        PayRecordStore.markSynced(this.activity, this.recordMap, new String[] { "PayRecord", "InitRecord" });
        this.recordMap = new HashMap();
        cleared = true;
      }
      else {
        cleared = false;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      cleared = false;
    }
    return cleared;
  }
}
