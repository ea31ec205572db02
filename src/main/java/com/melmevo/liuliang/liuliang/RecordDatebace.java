/*
 * Turns cumulative traffic readings into per-interval increments. It keeps the last seen totals
 * (all, gprs) and the per-key maps. The constructor loads them from SharedPreferences, and every
 * sendToDatebace call writes them back, so a killed process resumes from the last snapshot. Each
 * call diffs the new readings against that snapshot and hands the non-negative increments to
 * RecordDatebaceService, which inserts the rows on background threads. It then replaces the
 * snapshot. reset zeroes both the fields and the stored copy.
 */
package com.melmevo.liuliang.liuliang;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmevo.function.message.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RecordDatebace {
    private final SharedPreferences sharedPreferences;

    long all ;
    long gprs ;

    Map<String,Long> map_all;
    Map<String,Long> map_gprs;

    public RecordDatebace(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        this.all = sharedPreferences.getLong("datebace_all",0);
        this.gprs = sharedPreferences.getLong("datebace_gprs",0);

        //map的toString字符串转化为map对象
        String s_map_all = sharedPreferences.getString("datebace_map_all", "{}");
        // Maps are stored as HashMap.toString() text, such as "{a=120, b=5}". Stripping the braces
        // and splitting on "," gives "a=120" and " b=5". Each of these is split on "=", with the
        // key trimmed. An empty map "{}" leaves one empty entry, which the length check skips.
        s_map_all = s_map_all.replace("{", "").replace("}", "").trim();
        String[] entries = s_map_all.split(",");
        map_all = new HashMap<>();
        for(int i=0;i<entries.length;i++){
            if(entries[i].length()>1){
                String[] pair = entries[i].split("=");
                map_all.put(pair[0].trim(),Long.valueOf(pair[1]));
            }
        }

        String s_map_gprs = sharedPreferences.getString("datebace_map_gprs", "{}");
        s_map_gprs = s_map_gprs.replace("{", "").replace("}", "").trim();
        String[] entries_gprs = s_map_gprs.split(",");
        map_gprs = new HashMap<>();
        for(int i=0;i<entries_gprs.length;i++) {
            if(entries_gprs[i].length()>1) {
                String[] pair = entries_gprs[i].split("=");
                map_gprs.put(pair[0].trim(), Long.valueOf(pair[1]));
            }
        }
    }

    public void sendToDatebace(Context context,long change_all,long change_gprs,Map<String,Long> change_map_all,Map<String,Long> change_map_gprs){
        //写入流量数据库
        XLog.xLog("数据库进行录入前筛选");

        // Negative differences are clamped to 0. With a stored all of 5000 and a new reading of
        // 300, 300 − 5000 is negative, so 0 is recorded instead.
        writeToDatebace(context,Math.max(0,change_all - this.all),Math.max(0,change_gprs - this.gprs));
        //写入流量app数据库
        writeAppToDatebace(context,change_map_all,change_map_gprs);

        //储存本次数据
        this.all = change_all;
        this.gprs = change_gprs;
        this.map_all.clear();
        this.map_all.putAll(change_map_all);
        this.map_gprs.clear();
        this.map_gprs.putAll(change_map_gprs);

        //将流量信息写到SP中，防止杀死进程信息丢失。
        this.sharedPreferences.edit().putLong("datebace_all",all).putLong("datebace_gprs",gprs).putString("datebace_map_all",map_all.toString()).putString("datebace_map_gprs",map_gprs.toString()).commit();
    }

    /**
     * 重置手机的流信息，慎用
     */
    void reset(){
        this.all = 0;
        this.gprs= 0;
        this.map_all.clear();
        this.map_gprs.clear();

        // Empty maps are stored as "{}" so that the constructor's parser yields empty maps on the
        // next load.
        this.sharedPreferences.edit().putLong("datebace_all",0).putLong("datebace_gprs",0).putString("datebace_map_all","{}").putString("datebace_map_gprs","{}").commit();
    }

    //写入流量数据库
    private void writeToDatebace(Context context,long change_all,long change_gprs){
        XLog.xLog("数据库录入");

        RecordDatebaceService recordDatebaceService = RecordDatebaceService.getInstance(context);
        recordDatebaceService.addRecord(null,change_all,change_gprs);
    }

    //写入流量app数据库
    private void writeAppToDatebace(Context context, Map<String,Long> change_map_all, Map<String,Long> change_map_gprs){
        //变化了多少地写入数据库
        XLog.xLog("数据库录入-app");
        List<RecordDatebaceService.Model> list = new ArrayList<>();

        // Previous values come from map_all and map_gprs. For a key absent there, get returns null
        // and longValue() throws; the catch leaves value at 0, so the whole new count becomes the
        // increment. Example: previous all {a=100}, gprs {a=40}; new all {a=150, b=30}, gprs
        // {a=60, c=10}. This loop yields (a, 50, 20) and (b, 30, 0).
        Set<String> keysAll = change_map_all.keySet();
        for(String key : keysAll){
            long value = 0L;
            try {
                value = map_all.get(key).longValue();
            }catch(Exception e){

            }

            //来源于列表1
            long now = change_map_all.get(key);
            long cha = now - value;
            long cha_wifi = cha>0?cha:0;

            //来源于列表2
            long cha_gprs = 0;
            if(change_map_gprs.containsKey(key)) {
                value = 0L;
                try {
                    value = map_gprs.get(key).longValue();
                } catch (Exception e) {

                }
                cha = change_map_gprs.get(key) - value;
                cha_gprs = cha>0?cha:0;

            }
            //录入
            list.add(new RecordDatebaceService.Model(cha_wifi,cha_gprs,key));
        }
        //只存在于列表2
        Set<String> keysGprs = change_map_gprs.keySet();
        // Keys found only in the gprs map are handled here, giving (c, 0, 10) in the example
        // above. A row is added only when the increment is positive, whereas the loop above adds a
        // row for every key of change_map_all even when both increments are 0.
        for(String key : keysGprs) {
            if (!change_map_all.containsKey(key)) {
                long value = 0L;
                try {
                    value = map_gprs.get(key).longValue();
                } catch (Exception e) {
                }

                //来源于列表2
                long now = change_map_gprs.get(key);
                long cha = now - value;
                if(cha>0){
                    list.add(new RecordDatebaceService.Model(0,cha,key));
                }
            }
        }

        //执行所有录入
        RecordDatebaceService.getInstance(context).addAppRecord(null, list);
    }
}
