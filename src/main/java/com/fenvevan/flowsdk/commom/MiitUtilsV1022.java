/*
 * Holds the OAID, VAID and AAID reported by the MdidSdkHelper SDK. init calls getData, which
 * passes this object to InitSdk as the IIdentifierListener. The SDK then calls OnSupport, which
 * copies the three identifiers into fields that the getters read. Until that callback arrives with
 * support, the getters return empty strings, and exceptions from the SDK are logged rather than
 * thrown.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitUtilsV1022 implements IIdentifierListener {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile MiitUtilsV1022 bnMiitHelper;
    private int code;
    private String version = "1.0.23";
    private String oaid = "";
    private String vaid = "";
    private String aaid = "";

    public static MiitUtilsV1022 getInstance() {
        if (bnMiitHelper == null) {
            synchronized (MiitUtilsV1022.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new MiitUtilsV1022();
                }
            }
        }
        return bnMiitHelper;
    }

    /**
     * init MiitUtils
     * @param context
     */
    public void init(Context context) {
        try {
            LogUtil.d("[MiitUtils] init MiitUtils start, version : v" + version);
            getData(context);
        } catch (Throwable throwable) {
            LogUtil.d("[MiitUtils] init MiitUtils error " + throwable.getMessage());
        }
    }

    public void getData(Context context) {
        try {
            // The return code is only logged; the identifiers come through OnSupport, not through
            // this value.
            code = MdidSdkHelper.InitSdk(context, false, this);
            LogUtil.d("[MiitUtils] get data result is " + code);
            LogUtil.d("[MiitUtils] init MiitUtils Success, version : v" + version);
        } catch (Throwable th) {
            LogUtil.d("[MiitUtils] init MiitUtils fail, version : v" + version);
        }
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        try {
            // The fields are overwritten only when support is reported and a supplier is given;
            // otherwise the earlier values, initially empty strings, remain.
            if(b && idSupplier != null) {
                oaid = idSupplier.getOAID();
                vaid = idSupplier.getVAID();
                aaid = idSupplier.getAAID();
                LogUtil.d("oaid="+oaid+"vaid="+vaid +"aaid="+aaid);
            }
        } catch (Throwable th) {
            LogUtil.d( th.getMessage());
        }
    }
    public String getOaid() {
        return oaid;
    }
    public String getVaid() {
        return vaid;
    }
    public String getAaid() {
        return aaid;
    }
}
