package com.fenterex.lib.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;

import com.fenterex.lib.views.weidgets.EventDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 公告窗口管理类。
 */
public class EventDialogManager {
    public enum DialogType {
        INIT, REGISTER, LOGIN, ORDER
    }

    private Map<DialogType, SparseArray<EventDialog>> dialogs=new HashMap<>();
    private volatile static EventDialogManager instance;

    private EventDialogManager(){

    }

    public static EventDialogManager getInstance(){
        if(instance==null){
            synchronized (EventDialogManager.class){
                if(instance==null){
                    instance=new EventDialogManager();
                }
            }
        }

        return instance;
    }

    @Nullable
    public SparseArray<EventDialog> getDialogs(DialogType type){
        return dialogs.get(type);
    }

    /**
     * 显示公告窗口。
     * @param context
     * @param type  窗口类型，
     *                   {@link DialogType#INIT}            启动获取的公告窗口
     *                   {@link DialogType#LOGIN}           调用登录接口时的公告窗口
     *                   {@link DialogType#REGISTER}        调用注册接口时的公告窗口
     *                   {@link DialogType#ORDER}           调用支付接口时的公告窗口
     * @param idx 窗口索引
     * @param url 公告窗口webview的链接
     * @return 未新建窗口时，返回null
     */
    @Nullable
    public EventDialog show(Context context, DialogType type, int idx, String url){
        EventDialog activityAd=null;
        try {
            if(context!=null&&!TextUtils.isEmpty(url)){
                if(!dialogs.containsKey(type)){
                    activityAd=new EventDialog(context);
                    activityAd.setUrl(url);
                    if(type==DialogType.ORDER)
                        activityAd.orderDialog();
                    else if(type==DialogType.REGISTER)
                        activityAd.regDialog();
                    setupWindow(activityAd);
                    SparseArray<EventDialog> adDialog=new SparseArray<>();
                    adDialog.put(idx, activityAd);
                    dialogs.put(type, adDialog);
                }else{
                    SparseArray<EventDialog> adDialog=dialogs.get(type);
                    if(adDialog.indexOfKey(idx)<0){
                        activityAd=new EventDialog(context);
                        activityAd.setUrl(url);
                        if(type==DialogType.ORDER)
                            activityAd.orderDialog();
                        else if(type==DialogType.REGISTER)
                            activityAd.regDialog();
                        setupWindow(activityAd);
                        adDialog.put(idx, activityAd);
                    }else{
                        // 已存在的窗口只更新链接
                        adDialog.get(idx).upUrl(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activityAd;
    }

    /**
     * 初始化设置Dialog
     * @param activityAd
     */
    private void setupWindow(final EventDialog activityAd) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            activityAd.create();
            Window window = activityAd.getWindow();
            if(window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }else{
            Window dw = activityAd.getWindow();
            if(dw != null) {
                dw.setLayout(0, 0);
            }
            activityAd.show();
            activityAd.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    activityAd.dismiss();
                }
            });
            if(dw != null) {
                dw.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * 摧毁所有公告窗口
     */
    public void destroyAll(){
        try {
            for(DialogType key:dialogs.keySet()){
                SparseArray<EventDialog> adDialog=dialogs.get(key);
                for(int i=0;i<adDialog.size();i++){
                    EventDialog dialog=adDialog.valueAt(i);
                    dialog.destroy();
                    dialog.cancel();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        dialogs.clear();
    }

    public void destroyExceptInit(){
        try {
            Iterator<DialogType> keys=dialogs.keySet().iterator();
            while(keys.hasNext()){
                DialogType key=keys.next();
                if(key!=DialogType.INIT){
                    SparseArray<EventDialog> adDialog=dialogs.get(key);
                    for(int i=0;i<adDialog.size();i++){
                        EventDialog dialog=adDialog.valueAt(i);
                        dialog.destroy();
                        dialog.cancel();
                    }
                    keys.remove();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
