package com.bravelor.ypai.application;

import android.app.Application;

import com.bravelor.ypai.db.BillingRecordDao;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        BillingRecordDao.init(this);
        Fresco.initialize(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
