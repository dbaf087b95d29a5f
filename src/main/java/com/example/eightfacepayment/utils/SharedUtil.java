/*
 * Keeps app settings and login data in one private SharedPreferences file named "my_share", with a
 * typed setter and getter for each key. getShare creates a single instance lazily, and the
 * preferences and editor are static, so every setter writes through the same Editor. Each setter
 * puts its value and then calls commit() at once, so the value is written synchronously before the
 * setter returns. Each getter supplies its own default for a key that was never written. The
 * device list is stored as a Gson JSON string and rebuilt as an ArrayList<Device> when read.
 */
package com.example.eightfacepayment.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongqw.serialportlibrary.Device;

import java.util.ArrayList;

public class SharedUtil {
    /**
     * The one instance returned by getShare; it stays null until the first call.
     */
    private static SharedUtil sharedUtil;
    private static SharedPreferences preferences;
    /**
     * A single Editor made from the preferences is reused by every setter, so puts from different
     * setters share it until each commit.
     */
    private static SharedPreferences.Editor editor;
    /**
     * The constructor is private, so instances come only from getShare.
     */
    private SharedUtil(Context context) {
        preferences=context.getSharedPreferences("my_share", Context.MODE_PRIVATE);
        editor=preferences.edit();
    }
    /**
     * Only the context passed on the first call opens the preferences; after that the instance
     * exists and later context arguments are ignored.
     */
    public static SharedUtil getShare( Context context) {
        if (sharedUtil == null) {
            synchronized (SharedUtil.class) {
                if (sharedUtil == null) {
                    sharedUtil = new SharedUtil(context);
                }
            }
        }
        return sharedUtil;
    }

    public void setUid(int uid) {
        editor.putInt("UID",uid);
        // commit() writes to disk on the calling thread; its boolean result is discarded.
        editor.commit();
    }

    public int getUid() {
        // Returns 0 when no UID has been stored.
        return preferences.getInt("UID",0);
    }

    public void setFlag(Boolean falg) {
        editor.putBoolean("isFirst",falg);
        editor.commit();
    }
    public String getKey(){
        // Returns null until setKey has stored a value.
        return preferences.getString("key",null);
    }
    public void setKey(String key){
        editor.putString("key",key);
        editor.commit();
    }
    public void setStoreId(int storeId){
        editor.putInt("store_id",storeId);
        editor.commit();
    }

    public void setCode(int code){
        editor.putInt("code",code);
        editor.commit();
    }

    public int getCode(){
        return preferences.getInt("code",0);
    }

    public int getStoreId(){
        return preferences.getInt("store_id",0);
    }

    public boolean getFlag() {
        return preferences.getBoolean("isFirst",false);
    }

    public void setName(String mark) {
        editor.putString("loginName",mark);
        editor.commit();
    }
    public void setYuyin(boolean mark) {
        editor.putBoolean("yuyin",mark);
        editor.commit();
    }
    public boolean getYuyin(){
        // Voice defaults to true, while the other boolean keys here default to false.
        return preferences.getBoolean("yuyin",true);
    }
    public void setTanChuan(boolean mark) {
        editor.putBoolean("tanchuan",mark);
        editor.commit();
    }
    public void setDevice(ArrayList<Device> devices) {
        Gson gson = new Gson();
        // The whole list is serialized into one JSON string stored under "device", replacing the
        // previous list.
        String json = gson.toJson(devices);
        editor.putString("device",json);
        editor.commit();
    }
    public ArrayList<Device> getDevice(){
        Gson gson = new Gson();
        String json = preferences.getString("device",null);
        // The anonymous TypeToken subclass carries the generic type, so Gson builds Device
        // elements rather than generic maps; if nothing was stored, json is null and the result is
        // null.
        return gson.fromJson(json, new TypeToken<ArrayList<Device>>(){}.getType());
    }
    public void setBaud(int baud){
        editor.putInt("baud",baud);
        editor.commit();
    }
    public int getBaud(){
        // Defaults to 2400 when no baud rate has been saved.
        return preferences.getInt("baud",2400);
    }
    public void setModel(String model){
        editor.putString("model",model);
        editor.commit();
    }
    public String getModel(){
        // Falls back to a fixed mode string when no model has been set.
        return preferences.getString("model","独立模式");
    }
    public void setQian(String qian){
        editor.putString("qianzhui",qian);
        editor.commit();
    }
    public String getQian(){
        // The prefix defaults to ";" and the suffix in getHou to "[".
        return preferences.getString("qianzhui",";");
    }
    public void setHou(String hou){
        editor.putString("houzhui",hou);
        editor.commit();
    }
    public String getHou(){
        return preferences.getString("houzhui","[");
    }
    /**设置对接系统*/
    public void setDocking(String docking){
        editor.putString("docking",docking);
        editor.commit();
    }
    /**获取对接系统*/
    public String getDocking(){
        // The docking system is a string code that defaults to "1".
        return preferences.getString("docking","1");
    }

    public void setId(int id){
        editor.putInt("id",id);
        editor.commit();
    }
    public int getId(){
        return preferences.getInt("id",0);
    }

    public boolean getTanChuan() {
        return preferences.getBoolean("tanchuan",false);
    }

    public String getName() {
        // Uses the key "loginName"; getUser below reads a separate key, "user", and defaults to ""
        // instead of null.
        return preferences.getString("loginName",null);
    }

    public void setPsw(String loginPsd) {
        editor.putString("passwd",loginPsd);
        editor.commit();
    }
    public String getPsw() {
        // Uses "passwd", which is a different key from the "Password" used by setPassword and
        // getPassword, because keys are case-sensitive.
        return preferences.getString("passwd",null);
    }

    public String getMchName() {
        return preferences.getString("mch_name",null);
    }
    public void setMchName(String mchName) {
        editor.putString("mch_name",mchName);
        editor.commit();
    }
    public String getRegTime() {
        return preferences.getString("reg_time",null);
    }
    public void setRegTime(String regTime) {
        editor.putString("reg_time",regTime);
        editor.commit();
    }

    public String getAppId() {
        return preferences.getString("appid",null);
    }
    public void setAppId(String appId) {
        editor.putString("appid",appId);
        editor.commit();
    }


    public String getCheck() {
        return preferences.getString("check",null);
    }
    public void setCheck(String check) {
        editor.putString("check",check);
        editor.commit();
    }
    public void setMa(String mark) {
        editor.putString("ma",mark);
        editor.commit();
    }
    public String getMa(){
        return preferences.getString("ma","示例品牌");
    }

    public void setClerkname(String loginName) {
        editor.putString("clerkname",loginName);
        editor.commit();
    }

    public void setUser(String username) {
        editor.putString("user",username);
        editor.commit();
    }
    public String getUser() {
        return preferences.getString("user","");
    }

    public void setPassword(String password) {
        editor.putString("Password",password);
        editor.commit();
    }
    public String getPassword() {
        return preferences.getString("Password","");
    }
    public String getClerkname() {
        return preferences.getString("clerkname",null);
    }

    public void setDuty(String loginName) {
        // The duty value is stored under "cduty", whatever the parameter is named.
        editor.putString("cduty",loginName);
        editor.commit();
    }

    public String getDuty() {
        return preferences.getString("cduty",null);
    }

    /**
     * 设置门店二维码路径
     */
    public void setStoreQECodePath(String storeQECodePath) {
        editor.putString("qrpath",storeQECodePath);
        editor.commit();
    }
    /**
     * 获取门店二维码路径
     */
    public String getStoreQECodePath() {
        return preferences.getString("qrpath",null);
    }

    /**
     * 门店名称
     */
    public void setStoreName(String storeName) {
        editor.putString("storename",storeName);
        editor.commit();
    }
    /**
     * 获取门店名称
     */
    public String getStoreName() {
        return preferences.getString("storename",null);
    }
    /**
     * 是否打开蓝牙连接打印机
     */
    public void setOpenBluetoothConnectPrinter(String flag) {
        editor.putString("obcpflag",flag);
        editor.commit();
    }
    /**
     * 获取是否打开蓝牙连接打印机状态
     */
    public String getOpenBluetoothConnectPrinter() {
        // These flags are stored as strings, not booleans; this one defaults to null, and the
        // print-ticket flag defaults to "0".
        return preferences.getString("obcpflag",null);
    }
    /**
     * 是否打开打印小票
     */
    public void setOpenPrintTicket(String flag) {
        editor.putString("optflag",flag);
        editor.commit();
    }
    /**
     * 获取是否打开打印小票状态
     */
    public String getOpenPrintTicket() {
        return preferences.getString("optflag","0");
    }

}
