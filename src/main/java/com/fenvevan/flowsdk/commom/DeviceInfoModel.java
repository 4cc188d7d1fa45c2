/*
 * Produces a device ID for the app and keeps a copy in a JSON file on external storage.
 * getDeviceID looks first in SharedPreferences through SpUtil, then takes the Android ID, and only
 * as a last resort makes a random UUID, saving it to preferences and, with write permission, to
 * the SD card file. That file holds one outer JSON object, keyed by the signing-certificate MD5
 * when isMIUI is true and by DEFAULT otherwise. Each value is an inner JSON object keyed by data
 * name. DEFAULT is set to the package name only by getDeviceID, so the SD card methods use
 * whatever it holds when they run.
 */
package com.fenvevan.flowsdk.commom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfoModel {
    public static final String DEVICE_INFO = "os_deviceInfo";
    public static final String DEVICE_ID = "device_id";
    private final static DeviceInfoModel instance = new DeviceInfoModel();

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    /**
     * 思路：
     * 获取deviceId，首先读取SP里面的deviceId，如果SP没有，使用AndroidID并保存到SP，
     * 如果AndroidID也没有，使用UUID生成新的deviceId，保存到SP，有权限时同时保存到SD卡
     */
    public static String DEFAULT = "";
    /**
     * On an exception the method returns whatever deviceId held at that moment, and the first
     * non-empty source otherwise.
     */
    public String getDeviceID(Context context) {
        // DEFAULT is static, so this assignment changes the folder name and the file key used by
        // every SD card method.
        DEFAULT = MyCommon.getPackageName(context);
        String deviceId = "";
        try {
            // 从SP读取deviceId
            deviceId = SpUtil.getInstance().getSpData(context, "device_info", DEVICE_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                LogUtil.d("deviceId :" + deviceId);
                return deviceId;
            }

            // SP 没有返回 DeviceId
            deviceId = DeviceInfo.getInstance().getAndroidID(context);
            if (!TextUtils.isEmpty(deviceId)) {

                // Cached in preferences so that later calls return at the check above without
                // asking for the Android ID again.
                SpUtil.getInstance().saveSp(context, "device_info", DEVICE_ID, deviceId);
                LogUtil.d("deviceId :" + deviceId);
                return deviceId;
            }

            deviceId = UUID.randomUUID().toString();

            // ============================= 保存 SD Card ========================================
            SpUtil.getInstance().saveSp(context, "device_info", DEVICE_ID, deviceId);
            LogUtil.d("[SD Card] sp里有deviceId 准备保存到sdCard里");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Only the UUID path writes to the SD card here; an ID taken from preferences or
                // from the Android ID does not reach it.
                savaSdCardData(context, DEVICE_ID, deviceId);
                LogUtil.d("[SD Card] 有读取权限 准备保存到sdCard里");
            }
            // =============================================================================================

            LogUtil.d("[SD Card] Random DeviceID Success , DeviceID : " + deviceId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns "" when the file is missing or unreadable, when the key for this platform is absent,
     * or when parsing throws. The key's value is JSON text that is parsed a second time to reach
     * device_id.
     */
    public String getSdCardDeviceID(Context context) {
        String deviceId = "";
        try {
            // ============================ 读 取 SD Card =======================================
            JSONObject deviceInfo = getSdCardData(DEVICE_ID);
            if (deviceInfo != null) {
                if (DeviceInfo.isMIUI() && deviceInfo.has(getSignMd5Str(context))) {
                    LogUtil.d("[SD Card] : isMIUI = tue , md5 : "+ getSignMd5Str(context));
                    JSONObject MIUIData = new JSONObject(deviceInfo.optString(getSignMd5Str(context),""));
                    deviceId = MIUIData.optString(DEVICE_ID);
                } else if (!DeviceInfo.isMIUI() && deviceInfo.has(DEFAULT)) {
                    JSONObject DefaultData = new JSONObject(deviceInfo.optString(DEFAULT,""));
                    deviceId = DefaultData.optString(DEVICE_ID);
                }
                LogUtil.d("[SD Card] : SD Card Data , device_id : " + deviceId);
            }
            // ================================================================================
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * The file name is the MD5 hex of DEVICE_INFO, and the folder under the external storage root
     * is built from DEFAULT at call time. dataName appears only in log text. The whole outer
     * object is returned, or null if the file can't be read or parsed.
     */
    public JSONObject getSdCardData(String dataName){
        try {
            StringBuilder everything = new StringBuilder();
            String dir = Environment.getExternalStorageDirectory() + "/" + DEFAULT + "/data";
            File file = new File(dir + "/" + Cryptography.md5(DEVICE_INFO));//获取SD卡路径
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    everything.append(line);
                }
            }
            LogUtil.d("[SD Card] : get "+dataName+" Data Success");
            return new JSONObject(everything.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[SD Card] : get SD Card : "+dataName+" File Fail , Data Exception");
        }
        return null;
    }

    /**
     * Merges one name and value into this app's inner object and rewrites the whole file, so
     * entries under other keys survive. For example, with DEFAULT "com.b" and a file holding only
     * a com.a key, saving device_id keeps com.a unchanged and adds a com.b entry whose inner
     * object holds device_id. Nothing is written unless external storage is mounted.
     */
    public void savaSdCardData(Context context, String dataName, Object data){
        try {
            JSONObject deviceInfo =  new JSONObject();
            LogUtil.d("[SD Card] : start Sava "+dataName+" Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject dataInfo = getSdCardData(dataName);
                // With no readable file yet, a new outer object is started and the inner object
                // stays empty.
                if (dataInfo == null) {
                    dataInfo = new JSONObject();
                }else {
                    if (DeviceInfo.isMIUI() && dataInfo.has(getSignMd5Str(context))) {
                        LogUtil.d("[SD Card] : isMIUI = tue , md5 : "+ getSignMd5Str(context));
                        // Inner objects are stored as JSON text, so they are parsed back from the
                        // string value.
                        deviceInfo = new JSONObject(dataInfo.optString(getSignMd5Str(context)));
                    } else if (!DeviceInfo.isMIUI() && dataInfo.has(DEFAULT)) {
                        deviceInfo = new JSONObject(dataInfo.optString(DEFAULT));
                    }
                }
                deviceInfo.put(dataName, data);
                if(DeviceInfo.isMIUI()) {
                    // The inner object goes back as a string under the same key it is read from.
                    dataInfo.put(getSignMd5Str(context), deviceInfo.toString());
                }else {
                    dataInfo.put(DEFAULT, deviceInfo.toString());
                }
                String filePath = Environment.getExternalStorageDirectory() + "/" + DEFAULT + "/data";//指定文件夹
                File file = new File(filePath);
                if (!file.exists()) {//判断文件夹是否存在
                    file.mkdirs();//不存在创建
                }
                // FileWriter without append replaces the old file with the merged object.
                try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(DEVICE_INFO))) {
                    fileWriter.flush();
                    fileWriter.write(dataInfo.toString());
                }
                LogUtil.d("[SD Card] : "+dataName+" Data Sava SD Card Success");
            } else {
                LogUtil.d("[SD Card] : No Permission Read SD Card , "+dataName+" Sava Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[SD Card] : Sava SD Card Fail , "+dataName+" Data Exception");
        }
    }

    /**
     * Removes one name from this app's inner object and rewrites the file. It returns early,
     * writing nothing, when there is no readable file. When isMIUI is true but the signature key
     * is absent, it uses the DEFAULT key.
     */
    public void delSdCardData(Activity context, String dataName){
        try {
            JSONObject deviceInfo =  null;
            LogUtil.d("[SD Card] : start Del "+dataName+" Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject dataInfo = getSdCardData(dataName);
                if (dataInfo != null) {
                    // Unless the MIUI key is used, an absent DEFAULT key makes optString give an
                    // empty string, new JSONObject throws, and the catch ends the delete.
                    if (DeviceInfo.isMIUI() &&  dataInfo.has(getSignMd5Str(context))) {
                        LogUtil.d("[SD Card] : isMIUI = tue , md5 : "+ getSignMd5Str(context));
                        deviceInfo = new JSONObject(dataInfo.optString(getSignMd5Str(context)));
                    } else {
                        deviceInfo = new JSONObject(dataInfo.optString(DEFAULT));
                    }
                    if (deviceInfo.has(dataName)){
                        LogUtil.d("[SD Card] : Del "+dataName+" Success");
                        deviceInfo.remove(dataName);
                    }
                    if(DeviceInfo.isMIUI()) {
                        // Put back as a JSONObject rather than text; the readers' optString
                        // returns its JSON text, so later reads still parse it.
                        dataInfo.put(getSignMd5Str(context), deviceInfo);
                    }
                    else {
                        dataInfo.put(DEFAULT, deviceInfo);
                    }
                }else {
                    LogUtil.d("[SD Card] : "+dataName+" Data Del Fail , Data Does Not Exist");
                    return;
                }
                String filePath = Environment.getExternalStorageDirectory() + "/" + DEFAULT + "/data";//指定文件夹
                File file = new File(filePath);
                if (!file.exists()) {//判断文件夹是否存在
                    file.mkdirs();//不存在创建
                }
                try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(DEVICE_INFO))) {
                    fileWriter.flush();
                    fileWriter.write(dataInfo.toString());
                }
                LogUtil.d("[SD Card] : "+dataName+" Data Del SD Card Success");
            } else {
                LogUtil.d("[SD Card] : No Permission Read SD Card , "+dataName+" Del Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[SD Card] : Del SD Card Data Fail , "+dataName+" Data Exception");
        }
    }

    /**
     * Hashes only the first signing certificate of this package, and returns "" if the package
     * info or its signatures can't be read.
     */
    public String getSignMd5Str(Context context) {
        String MD5 = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            byte[] signatureByteArray = packageInfo.signatures[0].toByteArray();
            MD5 = encryptionMD5(signatureByteArray);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return MD5;
    }

    /**
     * Builds lowercase hex by hand. If hashing throws, the hex built so far is returned.
     */
    public String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Values below 16 give a single hex digit and get a leading zero: byte 0x05 gives
                // "5", written as "05", while 0xAB gives "ab" as is.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

}
