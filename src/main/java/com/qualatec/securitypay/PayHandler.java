package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Intent;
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

public final class PayHandler
{
  boolean useMainThread;
  private Handler handler;
  private String orderJson;
  private com.qualatec.securitypay.bean.Goods goodInfo;
  private String payCode;
  private String orderNumber;
  HashMap channelMap;
  private HashMap payMethodMap;
  private String selectedPayCode;
  private String payTypeId;
  private HashMap recordMap = new HashMap();
  private String operatorName;
  private String phoneNumber;
  PaySettings settings;
  /**
   * Read once when the class loads. reportPayState instead reads the pay info from PaySettings
   * each time.
   */
  private static com.qualatec.securitypay.bean.PayInfo appConfig = PaySettings.getInstance().getPayInfo();

  Activity activity;

  public PayHandler(String paramString, Activity paramActivity)
  {
    init(paramString, paramActivity, true);
  }

  public PayHandler(String paramString, Activity paramActivity, boolean uiThread)
  {
    init(paramString, paramActivity, uiThread);
  }

  private void init(String paramString, Activity paramActivity, boolean paramBoolean)
  {
    this.orderJson = paramString;
    this.activity = paramActivity;
    this.useMainThread = paramBoolean;
    detectOperator(null);
  }

  public final Handler getHandler()
  {
    return this.handler;
  }

  /**
   * Must run, and return true, before pay or getPayMethods. The handler is created first so that
   * every failure below can be posted through it.
   */
  public final boolean prepare()
  {
    boolean bool = false;

    // Main-thread mode binds to the activity's main looper. This flag also decides, in
    // notifyFromHandler, whether the activity is finished.
    if (this.useMainThread)
      this.handler = new MainHandler(this, this.activity.getMainLooper());
    else
      this.handler = new WorkerHandler(this);

    String str;
    try
    {
      JSONObject localJSONObject = new JSONObject(this.orderJson);
      this.payCode = localJSONObject.getString("payCode");
      this.orderNumber = localJSONObject.getString("orderNumber");
    }
    catch (JSONException localJSONException)
    {
      PayMessenger.sendMessage(this.handler, 1014, PayMessenger.getResString(this.activity, "tw_err_pay_invalidpayinfo"));
      System.out.println("JSONException;");
      return bool;
    }

    this.goodInfo = findGood(this.payCode);
    if (null == this.goodInfo)
    {
      str = PayMessenger.getResString(this.activity, "tw_err_pay_invalidgood");
      PayMessenger.sendMessage(this.handler, 1001, str);
      System.out.println("null == jGood");
    }
    else
    {
      // Each channel's goods map is keyed by this code, for both pricing and reporting.
      this.selectedPayCode = this.payCode;
      this.channelMap = indexChannels();
      if (null == this.channelMap)
      {
        str = PayMessenger.getResString(this.activity, "tw_err_pay_nopaymethod");
        PayMessenger.sendMessage(this.handler, 1003, str);
        System.out.println("null == mapPayMethod");
      }
      else
      {
        this.payMethodMap = buildPayMethodMap();
        bool = true;
      }
    }

    return 	bool;
  }

  /**
   * In main-thread mode the payment runs later on the main looper. Otherwise it runs on the
   * calling thread.
   */
  public final void pay(PayMethod paramPayMethod)
  {
    if (this.useMainThread)
      this.handler.post(new PayMethodRunnable(this, paramPayMethod));
    else
      payByMethod(paramPayMethod);
  }

  /**
   * Gives PayMethodRunnable access to the private payByMethod.
   */
  static void payByMethodFromRunnable(PayHandler paramHandler, PayMethod paramPayMethod)
  {
    paramHandler.payByMethod(paramPayMethod);
  }

  private void payByMethod(PayMethod paramPayMethod)
  {
    if (this.payMethodMap == null)
    {
      Object localObject = PayMessenger.getResString(this.activity, "tw_err_paymethod_notsupport");
      PayMessenger.sendMessage(this.handler, 1003, (String)localObject);
    }
    else
    {
      Object localObject1 = (ArrayList)this.payMethodMap.get(paramPayMethod);
      String localObject3;

      // carrier methods may be chosen without a configured channel list
      if ((localObject1 == null) &&
              (paramPayMethod != PayMethod.CMCC) && (paramPayMethod != PayMethod.MM) && (paramPayMethod != PayMethod.CUCC) && (
              paramPayMethod != PayMethod.CTCC) && (paramPayMethod != PayMethod.CUBROADBAND) && (paramPayMethod != PayMethod.CMCARTOON)) {
        localObject3 = PayMessenger.getResString(this.activity, "tw_err_paymethod_notsupport");
        PayMessenger.sendMessage(this.handler, 1003, localObject3);
      }
      else
      {
        switch (paramPayMethod)
        {
          case ALIPAY:
            // Uses the first Alipay code kept by buildPayMethodMap.
            payByCode((String) ((ArrayList) localObject1).get(0));
            break;
          case PHONEPAY:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if ((this.operatorName != null) && (this.operatorName.length() != 0))
            {
              String localObject4 = null;
              Iterator localIterator = ((ArrayList)localObject1).iterator();
              while (localIterator.hasNext()) {
                String str = (String)localIterator.next();
                com.qualatec.securitypay.bean.ChannelInfo localChannelInfo = (com.qualatec.securitypay.bean.ChannelInfo)this.channelMap.get(str);
                if (!this.operatorName.equals(localChannelInfo.operator))
                  continue;
                String localChannelList = localChannelInfo.provinces;
                if ((localChannelList.contains(this.phoneNumber)) || (Operator.UNKNOWN.getCode().equals(localChannelList)))
                {
                  localObject4 = str;
                  break;
                }
              }
              if (localObject4 == null)
              {
                String str = PayMessenger.getResString(this.activity, "tw_err_paymethod_notsupport");
                PayMessenger.sendMessage(this.handler, 1003, str);
              }
              else
              {
                payByCode(localObject4);
              }
            }
            else
            {
              // operator still unknown: let the user pick one
              Intent localIntent = new Intent(this.activity, SelectOperatorActivity.class);
              // Configuration orientation 1 is portrait.
              int i = this.activity.getResources().getConfiguration().orientation;
              localIntent.putExtra("isVertical", 1 == i);
              localIntent.putExtra("isNoUi", true);

              localIntent.putExtra("order", this.orderJson);
              localIntent.putExtra("type", 2000);
              this.activity.startActivity(localIntent);
            }
            break;
          case MM:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAMOBILE.getCode()))
            {
              localObject3 = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, localObject3);
            }
            else
            {
              localObject3 = PayType.MMPAY.toString();
              payByCode(localObject3);
            }
            break;
          case CMCC:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAMOBILE.getCode()))
            {
              localObject3 = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, localObject3);
            }
            else
            {
              localObject3 = PayType.CMPAY.toString();
              payByCode(localObject3);
            }
            break;
          case CUCC:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAUNICOM.getCode()))
            {
              localObject3 = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, localObject3);
            }
            else
            {
              localObject3 = PayType.CUPAY.toString();
              payByCode(localObject3);
            }
            break;
          case CTCC:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINATELECOM.getCode()))
            {
              localObject3 = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, localObject3);
            }
            else
            {
              localObject3 = PayType.CTPAY.toString();
              payByCode(localObject3);
            }
            break;
          case CMCARTOON:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAMOBILE.getCode()))
            {
              localObject3 = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, localObject3);
            }
            else
            {
              localObject3 = PayType.CMCARTOONPAY.toString();
              payByCode(localObject3);
            }
            break;
          case CUBROADBAND:
            if (!PayMessenger.hasSimCard(this.activity))
            {
              localObject3 = PayMessenger.getResString(this.activity, "tw_err_simcard");
              PayMessenger.sendMessage(this.handler, 1027, localObject3);
            }
            else if (!PayMessenger.getCarrier(this.activity).equals(Operator.CHINAUNICOM.getCode()))
            {
              localObject3 = "版本不匹配";
              PayMessenger.sendMessage(this.handler, 1030, localObject3);
            }
            else
            {
              localObject3 = PayType.CUPHONEPAY.toString();
              payByCode(localObject3);
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Loads operator and channel from PaySettings. A number changes them only when it has at least
   * three characters and no operator is stored yet. The constructor passes null, so there it only
   * loads.
   */
  public final void detectOperator(String paramString)
  {
    PaySettings localPaySettings = PaySettings.getInstance();

    this.operatorName = localPaySettings.getOp();
    this.phoneNumber = localPaySettings.getChannel();
    if ((paramString != null) && (!paramString.equals("")) &&
            ((this.operatorName == null) || (this.operatorName.length() == 0)) && (
            paramString != null) && (paramString.length() >= 3))
    {
      NumberSaver localNumberSaver = new NumberSaver();
      try
      {
        // The number is saved to "number.text" in the app files dir. The returned int becomes both
        // phoneNumber and the stored channel.
        int j = localNumberSaver.save(paramString, this.activity.getFilesDir().getPath() + "/number.text");
        this.phoneNumber = String.valueOf(j);
        localPaySettings.setChannel(String.valueOf(j));
        this.phoneNumber = String.valueOf(j);
        localPaySettings.setChannel(String.valueOf(j));

        // The map is rebuilt from PaySettings, whose operator is still the stored one. The
        // operator derived below is set only on operatorName.
        this.payMethodMap = buildPayMethodMap();
      } catch (Exception localException) {
        System.out.println(localException.toString());
      }

      // the number prefix tells the carrier
      int i = Integer.parseInt(paramString.substring(0, 3));
      switch (i)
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
   * Only valid after prepare succeeded. HashMap keys come back in no fixed order.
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
   * The price is read from the first configured channel, not from the channel finally used. It is
   * null when that channel lacks the good.
   */
  public final String getPayPrice()
  {
    String str = null;
    if ((this.channelMap != null) && (!this.channelMap.isEmpty()))
    {
      com.qualatec.securitypay.bean.GoodsDetail localGoodsDetail = (com.qualatec.securitypay.bean.GoodsDetail)((com.qualatec.securitypay.bean.ChannelInfo)appConfig.channels.get(0)).goods.get(this.selectedPayCode);
      if (localGoodsDetail != null)
        str = localGoodsDetail.money;
    }
    return str;
  }

  /**
   * Linear search by goodsId. Returns null when there is no config or no match.
   */
  protected static com.qualatec.securitypay.bean.Goods findGood(String paramString)
  {
    com.qualatec.securitypay.bean.Goods localGoodsInfo = null;
    if (null != appConfig)
    {
      List localList = appConfig.getGoods();
      for (int i = 0; i < localList.size(); i++)
      {
        com.qualatec.securitypay.bean.Goods localGoodsInfo1 = (com.qualatec.securitypay.bean.Goods)localList.get(i);
        if (paramString.equals(localGoodsInfo1.goodsId))
        {
          localGoodsInfo = localGoodsInfo1;
          break;
        }
      }
    }
    return localGoodsInfo;
  }

  /**
   * Each channel records its position in the config list. For a duplicate code, the later channel
   * replaces the earlier in the map.
   */
  private static HashMap indexChannels()
  {
    HashMap localHashMap = new HashMap();

	  List localList = appConfig.channels;
    for (int i = 0; i < localList.size(); i++)
    {
      com.qualatec.securitypay.bean.ChannelInfo localChannelInfo = (com.qualatec.securitypay.bean.ChannelInfo) localList.get(i);
      localChannelInfo.index = i;
      localHashMap.put(localChannelInfo.code, localChannelInfo);
    }
    return localHashMap;
  }

  /**
   * Groups every configured channel code under ALIPAY or PHONEPAY. A code of any other pay type
   * throws IllegalArgumentException.
   */
  private HashMap buildPayMethodMap(){
    HashMap localHashMap = new HashMap();
    PaySettings localPaySettings = PaySettings.getInstance();

    String curOperator = localPaySettings.getOp();
    String curOperatorProvinces = localPaySettings.getChannel();

    for (Object object : channelMap.keySet()) {
      String code = (String) object;
      com.qualatec.securitypay.bean.ChannelInfo info = (com.qualatec.securitypay.bean.ChannelInfo) channelMap.get(code);
      String operator = info.operator;
      String provinces = info.provinces;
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
      ArrayList list = (ArrayList) localHashMap.get(method);
      if (list == null) {
        list = new ArrayList();
      }
      switch (method) {
        case ALIPAY:
          // An Alipay channel is kept when its operator is "00" or its provinces contain the
          // stored channel value.
          if (("00".equals(operator)) || (provinces.contains(curOperatorProvinces))) {
            list.add(code);
          }
          break;
        case PHONEPAY:
          // With no known operator, every phone channel is kept. Otherwise a channel needs the
          // same operator, plus either a province match or the UNKNOWN operator code as its
          // provinces.
          if ((curOperator == null) || (curOperator.length() == 0) || (
                  (curOperator.equals(operator)) && ((provinces.contains(curOperatorProvinces))
                  || (Operator.UNKNOWN.getCode().equals(provinces))))) {
            list.add(code);
          }
          break;
        default:
          break;
      }
      // The key is stored even when the list stays empty, so getPayMethods can return a method
      // with no usable channel.
      localHashMap.put(method, list);
    }
    ArrayList phoneList = (ArrayList) localHashMap.get(PayMethod.PHONEPAY);
    if (phoneList != null)
    {
      // The phone list order decides which channel the PHONEPAY branch of payByMethod tries first.
      Collections.sort(phoneList, new GoodsOrderComparator(this));
    }
    return localHashMap;
  }

  /**
   * The code is stored as payTypeId, which reportPayState later uses to find the channel. The
   * channel is looked up by the PayType's toString, so that must equal the configured code.
   */
  private void payByCode(String code)
  {
    this.payTypeId = code;
    JSONObject consumeInfo = new JSONObject();

    PayType payType = PayType.fromCode(code);
    com.qualatec.securitypay.bean.ChannelInfo channelInfo = (com.qualatec.securitypay.bean.ChannelInfo) this.channelMap.get(payType.toString());

    if (null == channelInfo) {
      PayMessenger.sendMessage(this.handler, 1002, PayMessenger.getResString(this.activity, "tw_err_pay_nopaymethod"));
      return;
    }
    com.qualatec.securitypay.bean.GoodsDetail goodsDetail = (com.qualatec.securitypay.bean.GoodsDetail) channelInfo.goods.get(this.selectedPayCode);

    String[] deviceInfo = PayMessenger.getDeviceInfo(this.activity);
    if (deviceInfo == null) {
      // Empty placeholders keep indices 0 to 2 valid when no device info is available.
      deviceInfo = new String[] { "", "", "" };
    }

    switch (payType)
    {
      case ALIPAY:
        try
        {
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
          // Local device time, without a zone.
          consumeInfo.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
          consumeInfo.put("pageBackUrl", "");
          consumeInfo.put("systemBackUrl", "");
          consumeInfo.put("imei", deviceInfo[0]);
          consumeInfo.put("imsi", deviceInfo[1]);
          consumeInfo.put("iccid", PaySettings.getInstance().getUserId());
          consumeInfo.put("mac", deviceInfo[2]);
        }
        catch (JSONException localJSONException) {
        }
        new AlipayStarter().startPay(consumeInfo.toString(), this.activity, this.handler);
        break;
      case MMPAY:
      {
        // org.json drops a key whose value is null. A missing appId, appKey or payCode therefore
        // makes getString below fail, and 1014 is sent.
        try
        {
          consumeInfo.put("appid", channelInfo.appId);
          consumeInfo.put("appkey", channelInfo.appKey);
          consumeInfo.put("paycode", goodsDetail.payCode);
        }
        catch (JSONException localJSONException3)
        {
        }
        SmsOrderInfo orderInfo = new SmsOrderInfo();
        String str = consumeInfo.toString();
        Activity act = this.activity;
        Handler hdbuy = this.handler;
        if ((str != null) && (act != null) && (hdbuy != null))
        {
          try {
            JSONObject json = new JSONObject(str);

            orderInfo.appId = json.getString("appid");
            orderInfo.appKey = json.getString("appkey");
            orderInfo.payCode = json.getString("paycode");
          }
          catch (JSONException localJSONException)
          {
            PayMessenger.sendMessage(hdbuy, 1014,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }
          SMSPurchase purchase = SMSPurchase.getInstance();
          MmPayListener listener = new MmPayListener(orderInfo, hdbuy, act);

          // Once the SDK has started, the order goes straight out. Otherwise only setAppInfo and
          // smsInit run here, with the same listener.
          if (PaySettings.getInstance().isStarted()) {
            SMSPurchase.getInstance().smsOrder(act, orderInfo.payCode, listener);
          } else {
            try {
              purchase.setAppInfo(orderInfo.appId, orderInfo.appKey);
              purchase.smsInit(act, listener);
            }
            catch (Exception localException1) {
              PayMessenger.sendMessage(hdbuy, 1000, "初始化失败");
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
        } catch (JSONException localJSONException) {
        }

        GamePayHolder holder = new GamePayHolder();
        String str = consumeInfo.toString();
        Activity act = this.activity;
        Handler handler = this.handler;
        if ((str != null) && (act != null) && (handler != null))
        {
          holder.handler = handler;
          boolean pace = true;
          String cmccCode;
          String strRepeat;
          try {
            JSONObject json = new JSONObject(str);

            cmccCode = json.getString("cmccCode");
            strRepeat = json.getString("isRepeat");
          }
          catch (JSONException localJSONException)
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
              // A non-repeatable good that is already activated is refused with 1008, and billing
              // is not started.
              if (GameInterface.getActivateFlag(cmccCode))
              {
                String tip = "重复购买道具：[" + cmccCode + "]";
                PayMessenger.sendMessage(holder.handler, 1008, tip);
                break;
              }
              Log.d("CMPayer", "硬计费点：" + cmccCode);
              // pace is false only for non-repeatable goods. Repeatable ones keep true.
              pace = false;
            }
            GameInterface.doBilling(act, true, pace, cmccCode, null, holder.callback);
          }
          catch (Exception localException) {
            System.out.println(localException.getMessage());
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
        catch (JSONException localJSONException1) {
        }

        CuPayHolder holder = new CuPayHolder();
        String str = consumeInfo.toString();
        Activity act = this.activity;
        Handler handler = this.handler;
        if ((str != null) && (act != null) && (handler != null))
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
            JSONObject json = new JSONObject(str);

            gameName = json.getString("gameName");
            companyName = json.getString("companyName");
            serviceTel = json.getString("cpServiceTel");
            cpId = json.getString("Chinaunicon_cpId");
            appId = json.getString("Chinaunicon_appId");
            buyName = json.getString("buyName");
            String buyMoneyText = json.getString("buyMoney");
            cuccCode = json.getString("cuccCode");
            cpCode = json.getString("cpCode");
            // A price that is not a number is sent as 1028 rather than 1014.
            buyMoney = Float.parseFloat(buyMoneyText);
          }
          catch (JSONException localJSONException) {
            PayMessenger.sendMessage(handler, 1014,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }
          catch (NumberFormatException localNumberFormatException) {
            PayMessenger.sendMessage(handler, 1028,
                    PayMessenger.getResString(act, "tw_err_pay_invalidpayinfo"));
            break;
          }

          // init and pay each get their own CuPayCallback, and both share one holder and its
          // handler.
          Utils.getInstances().init(act, appId, cpCode, cpId, companyName, serviceTel, gameName, "", new CuPayCallback(holder));
          Utils.getInstances().setBaseInfo(act, false, true, "");
          // The price is truncated to whole units, e.g. "12.5" is sent as "12".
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
        catch (JSONException localJSONException2)
        {
          System.out.println("json " + localJSONException2.toString());
        }
        try {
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

          String paramJson = consumeInfo.toString();
          Activity act = this.activity;
          Handler handler = this.handler;
          if ((paramJson != null) && (act != null) && (handler != null))
          {
            try
            {
              JSONObject json = new JSONObject(paramJson);

              info.softcode = json.getString("softcode");
              info.softkey = json.getString("softkey");
              info.servicePhone = json.getString("servicephone");

              info.costMoney = json.getString("costmoney");

              // Truncated like the Unicom price, e.g. "6.00" becomes 6 and is passed as "6".
              int buyMoney = (int)Float.parseFloat(info.costMoney);

              info.company = json.getString("company");
              info.goodName = json.getString("goodname");
              info.gameName = json.getString("gamename");
              info.goodsSubId = json.getString("goodsubid");

              // The static handler is set before the activity starts, so the activity can post its
              // result to this payment.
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
        catch (Exception localException2) {
          System.out.println(localException2.toString());
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reports the outcome of the payment started by payByCode. payTypeId and selectedPayCode must
   * already be set, or the channel lookup gives null and nothing is sent or stored. Online, this
   * record goes out with every stored one. Offline, it is only saved.
   */
  final void reportPayState(String payState)
  {
    JSONObject localJSONObject1 = new JSONObject();
    com.qualatec.securitypay.bean.ChannelInfo localChannelInfo = (com.qualatec.securitypay.bean.ChannelInfo)this.channelMap.get(this.payTypeId);
    if (localChannelInfo != null)
    {
      com.qualatec.securitypay.bean.GoodsDetail localGoodsDetail = (com.qualatec.securitypay.bean.GoodsDetail)localChannelInfo.goods.get(this.selectedPayCode);
      try
      {
        localJSONObject1.put("payTypeId", this.payTypeId);
        localJSONObject1.put("goodsId", localGoodsDetail.goodsId);
        localJSONObject1.put("goodsNum", localGoodsDetail.goodsNum);
        localJSONObject1.put("money", localGoodsDetail.money);
        localJSONObject1.put("currencyUnit", localChannelInfo.currencyUnit);
        localJSONObject1.put("orderNumber", this.orderNumber);
        localJSONObject1.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        localJSONObject1.put("payStat", payState);
      }
      catch (JSONException localJSONException) {
        localJSONException.printStackTrace();
      }
      ConnectivityManager localConnectivityManager = (ConnectivityManager)this.activity.getSystemService("connectivity");
      NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
      boolean bool = (localNetworkInfo != null) && (localNetworkInfo.isConnected());
      if (bool)
      {
        // online: send this record together with the stored ones
        this.settings = PaySettings.getInstance();
        // recordMap is replaced here and kept, so that clearRecords can later mark exactly these
        // stored records as synced.
        this.recordMap = PayRecordStore.loadRecords(this.activity, new String[] { "PayRecord", "InitRecord" });
        JSONArray localJSONArray = new JSONArray();
        Collection<JSONObject> localCollection = (Collection<JSONObject>) this.recordMap.values();
        for (JSONObject localJSONObject4 : localCollection) {
          localJSONArray.put(localJSONObject4);
        }

        // The current record is appended after the stored ones, so the array always holds at least
        // one entry.
        localJSONArray.put(localJSONObject1);

        if (localJSONArray.length() != 0)
        {
          String[] arrayOfInfo = PayMessenger.getDeviceInfo(this.activity);
          if (arrayOfInfo == null) {
            arrayOfInfo = new String[] { "", "", "" };
          }
          JSONObject localJSONObject2 = new JSONObject();
          try
          {
            localJSONObject2.put("op", "200301");
            localJSONObject2.put("merchantId", this.settings.getPayInfo().merchantId);
            localJSONObject2.put("applicationId", this.settings.getPayInfo().applicationId);
            localJSONObject2.put("sdkVersion", this.settings.getPayInfo().sdkVersion);
            localJSONObject2.put("distributionChannels", this.settings.getDefaultUserId());
            localJSONObject2.put("iccid", this.settings.getUserId());
            localJSONObject2.put("province", this.settings.getChannel());
            localJSONObject2.put("operators", this.settings.getOp());
            localJSONObject2.put("records", localJSONArray);
            localJSONObject2.put("imei", arrayOfInfo[0]);
            localJSONObject2.put("imsi", arrayOfInfo[1]);
            localJSONObject2.put("channelsId", this.settings.getPayInfo().channelsId);
            localJSONObject2.put("mac", arrayOfInfo[2]);
          }
          catch (Exception localException)
          {
          }
          try
          {
            // The whole request is encoded before posting. PayResponseHandler receives the server
            // reply.
            String str2 = Encoder.encode(localJSONObject2.toString());
            PayMessenger.postRequest(this.activity, str2, this.settings.getPayInfo().notifyUrl, new PayResponseHandler(this));
          } catch (Exception localException1) {
            System.out.println(localException1);
          }
        }
      }
      else
      {
        // offline: keep the record for a later upload
        PayRecordStore.saveRecord(this.activity.getApplicationContext(), localJSONObject1, "PayRecord", true);
      }
    }
  }

  /**
   * Maps a handler message to a reported state and a callback code. Codes 0 and 1006 are reported
   * as "0000", but k stays 0, so the callback gets 0. Codes 1001, 1002, 1003 and 1027 skip
   * reportPayState and only reach the callback. Code 1007 is reported, but in worker mode it
   * neither calls back nor finishes the activity.
   */
  static void notifyFromHandler(PayHandler paramHandler, Message paramMessage)
  {
    int k = 0;
    int j = paramMessage.what;
    String str1 = (String)paramMessage.obj;
    boolean bool = true;
    switch (paramMessage.what) {
      case 0:
      case 1006:
        paramHandler.reportPayState("0000");
        break;
      case 1000:
        paramHandler.reportPayState(String.valueOf(j));
        k = paramMessage.what;
        str1 = (String)paramMessage.obj;
        break;
      case 1001:
      case 1002:
      case 1003:
      case 1027:
        k = paramMessage.what;
        str1 = (String)paramMessage.obj;
        break;
      case 1007:
        paramHandler.reportPayState(String.valueOf(j));
        k = paramMessage.what;
        bool = false;
        break;
      case 2000:
        paramHandler.reportPayState(String.valueOf(2000));
        k = 2000;
        break;
      default:
        paramHandler.reportPayState(String.valueOf(j));
        k = paramMessage.what;
        str1 = (String)paramMessage.obj;
        break;
    }

    // A message sent without text still gives the callback a readable string, taken from the
    // "tw_err_unkown" resource.
    if (str1 == null) {
      Activity localActivity = paramHandler.activity;
      String str2 = "tw_err_unkown";
      str1 = PayMessenger.getResString(localActivity, str2);
    }
    // On the main thread the callback always fires and the activity stays open. In worker mode the
    // activity is finished after the callback, except for 1007.
    if (paramHandler.useMainThread)
      PayManager.notifyCallback(k, str1);
    else if (bool) {
      PayManager.notifyCallback(k, str1);
      paramHandler.activity.finish();
    }
  }

  /**
   * Only "0000" marks the records loaded by the last online report as synced and empties
   * recordMap. Any other state, or an exception, returns false and leaves them pending for the
   * next report.
   */
  final boolean clearRecords(String paramString)
  {
    boolean bool = true;
    try
    {
      if ("0000".equals(paramString))
      {
        PayRecordStore.markSynced(this.activity, this.recordMap, new String[] { "PayRecord", "InitRecord" });
        this.recordMap = new HashMap();
        bool = true;
      }
      else {
        bool = false;
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
      bool = false;
    }
    return bool;
  }
}
