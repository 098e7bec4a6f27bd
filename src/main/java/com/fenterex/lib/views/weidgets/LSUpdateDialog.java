/*
 * Shows an update prompt with an HTML version description and one button whose label doubles as
 * the download state. startBtnClick compares that label against the localized strings loaded in
 * the constructor to decide whether to resume, cancel, restart, or verify and install. initView
 * builds the views and a FileDownloader. The downloader's listener callbacks move the label
 * between those states and mirror progress into the dialog and a system notification. When a
 * non-empty file arrives, the callback clicks the button itself to start verification. A forced
 * update hides the close button and cannot be cancelled.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.dialog.startup.UpdateHelper;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.FileDownloader;
import com.fenterex.lib.utils.NotificationUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.ToastUtil;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

//检测更新对话框
public class LSUpdateDialog extends Dialog implements View.OnClickListener{
    private String content,url,fileLengthStr;//版本描述、下载地址、安装包大小
    private File gameFile;//安装包
    private boolean isForceUpdate,updateIsDone;//是否强制更新，安装包是否已下载完成
    private View rootView,closeBtn,update_content;//视图，关闭按钮，更新进度视图
    private Button startBtn;//更新按钮
    private TextView textViewMsg,progressSize,progressSpeed;//版本描述、进度大小、下载进度百分比
    private ProgressBar update_progress;//进度条
    private Context context;
    private FileDownloader downloadManager;//下载工具对象
    private final String toInstall,//更新按钮文字：去安装
            startDownload,//开始下载
            stopDownload,//停止下载
            restartDownload,//重新下载
            downloadFinished,//下载完成提示
            downloadFail,//下载失败提示
            verifying,//校验安装包时的按钮提示
            downloadProgress_,//下载进度通知信息
            downloadNewVersion_,//下载新版本通知标题
            pleaseClickToInstall,//点击安装提示
            noWritePermissionTips,//缺少写入权限提示
            forceUpdateTips;//强制更新提示
    private NotificationUtil notificationUtil;
    private boolean isContinue=true;//非wifi网络点击开始下载是否弹窗

    /**
     * The label strings are read once here and later matched with equals against the button text.
     * The install, start, stop and restart resources must therefore all differ; if two were equal,
     * the earlier branch in startBtnClick would always be taken.
     */
    public LSUpdateDialog(Context context, boolean isForceUpdate, String content, String url, boolean updateIsDone, File gameFile) {
        super(context, ResourceUtil.getStyle(context,"LSDialog"));
        this.context=context;
        this.isForceUpdate=isForceUpdate;
        this.content=content;
        this.url=url;
        this.updateIsDone=updateIsDone;
        this.gameFile=gameFile;
        toInstall = ResourceUtil.getString(context,"ls_install_now");
        startDownload = ResourceUtil.getString(context,"ls_start_download");
        stopDownload = ResourceUtil.getString(context,"ls_stop_download");
        restartDownload = ResourceUtil.getString(context,"ls_restart_download");
        downloadFinished = ResourceUtil.getString(context,"ls_download_finished");
        downloadFail = ResourceUtil.getString(context,"ls_download_failed");
        verifying = ResourceUtil.getString(context,"ls_verifying_installation_file");
        downloadProgress_ = ResourceUtil.getString(context,"ls_download_progress_");
        downloadNewVersion_ = ResourceUtil.getString(context,"ls_download_new_version_");
        pleaseClickToInstall = ResourceUtil.getString(context,"ls_please_click_to_install");
        noWritePermissionTips = ResourceUtil.getString(context,"ls_no_permission_write_external_storage_tips");
        forceUpdateTips = ResourceUtil.getString(context,"ls_force_update_tips");
    }

    //更改更新按钮的文字和背景
    private void changeBtnStatus(String text, boolean isEnable) {
        // isEnable only chooses between the normal and the gray background drawable; nothing here
        // calls setEnabled, so a button showing the stop label stays clickable and still cancels
        // the download.
        if (startBtn != null)
        {
            startBtn.setText(text);
            startBtn.setBackgroundResource(isEnable ? ResourceUtil.getDrawableId(context,"ls_btn_bg") : ResourceUtil.getDrawableId(context,"ls_btn_bg_gray"));
        }
    }
    //根据id名获取视图
    private View findView(String id){
       // The id is resolved by name at run time through ResourceUtil, so this works only after
       // initView has inflated rootView.
       return rootView.findViewById(ResourceUtil.getId(getContext(), id));
    }
    //加载视图
    private void initView() {
        // Runs from onCreate; every view reference and the downloader are created here, so
        // setForce and the click handlers depend on this having run first.
        rootView= LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(getContext(),"ls_view_dialog_update"),null,false);
        closeBtn = findView("ls_img_dialog_close");
        update_content = findView("ls_update_content");
        startBtn = (Button) findView("ls_btn_dialog_update");
        textViewMsg = (TextView) findView("ls_btn_dialog_msg");
        textViewMsg.setTextIsSelectable(true);
        progressSize = (TextView) findView("ls_update_progress_size");
        progressSpeed = (TextView) findView("ls_update_progress_speed");
        update_progress=(ProgressBar) findView("ls_progressbar");
        closeBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        notificationUtil = new NotificationUtil(getContext());
        // The downloader is given gameFile's absolute path, so gameFile must be non-null when the
        // dialog is created even if nothing has been downloaded yet.
        downloadManager = new FileDownloader(getContext(), url, gameFile.getAbsolutePath(), new FileDownloader.DownloadListener() {
            @Override
            public void onStart(long fileLength, long fileCurrentLength) {
                update_content.setVisibility(View.VISIBLE);
                changeBtnStatus(stopDownload, false);
                // The total size is formatted once here and reused by onProgress, which therefore
                // expects onStart to have run first.
                fileLengthStr = formatFileSize(fileLength);
                progressSize.setText(formatFileSize(fileCurrentLength) + "/" + fileLengthStr);
            }
            @Override
            public void onProgress(int progress, long fileCurrentLength) {
                // Each progress tick refreshes the notification: the percentage is filled into the
                // downloadProgress_ format, and the package version into the downloadNewVersion_
                // title.
                notificationUtil.showNotification(String.format(downloadNewVersion_, UpdateHelper.packageVersion), String.format(downloadProgress_, progress + "%"), progress, null);
                progressSpeed.setText(progress + "%");
                update_progress.setProgress(progress);
                progressSize.setText(formatFileSize(fileCurrentLength) + "/" + fileLengthStr);
            }
            @Override
            public void onStop() {
                update_content.setVisibility(View.INVISIBLE);
                changeBtnStatus(startDownload, true);
                notificationUtil.showNotification(String.format(downloadNewVersion_, UpdateHelper.packageVersion), stopDownload, 0, null);
            }
            @Override
            public void onError(Exception e) {
                ToastUtil.toast(context,downloadFail+"："+e.getMessage());
                notificationUtil.showNotification(String.format(downloadNewVersion_, UpdateHelper.packageVersion), downloadFail, 0, null);
                // Timeouts, unknown hosts and other socket errors offer the start label, whose
                // click calls resume. Any other exception offers the restart label, whose click
                // calls start.
                if(e instanceof SocketTimeoutException||e instanceof UnknownHostException||e instanceof SocketException){
                    changeBtnStatus(startDownload, true);
                }else{
                    changeBtnStatus(restartDownload, true);
                }
            }
            @Override
            public void onComplete(File file) {
                // A null or zero-length file counts as a failed download.
                if(file!=null&&file.length()>0){
                    gameFile=file;
                    updateIsDone=true;
                    update_content.setVisibility(View.INVISIBLE);
                    changeBtnStatus(toInstall, true);
                    // Stores the finished length under the file's name through
                    // UpdateHelper.saveLongPref.
                    UpdateHelper.saveLongPref(context, file.getName(), file.length());
                    notificationUtil.showNotification(String.format(downloadNewVersion_, UpdateHelper.packageVersion), downloadFinished + "，" + pleaseClickToInstall, 100, UpdateHelper.buildInstallIntent(getContext().getApplicationContext(), gameFile));
                    // The label was just set to the install text, so this click runs the
                    // verification branch of startBtnClick right away.
                    startBtn.performClick();
                    ToastUtil.toast(context,"");
                }else{
                    changeBtnStatus(restartDownload, true);
                    notificationUtil.showNotification(String.format(downloadNewVersion_, UpdateHelper.packageVersion), downloadFail, 0, null);
                    ToastUtil.toast(context,downloadFail);
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setUpdateView(content);
        setContentView(rootView);
        // When the package was already downloaded before the dialog opened, the dialog goes
        // straight to the install state and starts verification, the same way onComplete does.
        if (updateIsDone) {
            changeBtnStatus(toInstall, true);
            notificationUtil.showNotification(String.format(downloadNewVersion_, UpdateHelper.packageVersion), downloadFinished + "，" + pleaseClickToInstall, 100, UpdateHelper.buildInstallIntent(getContext().getApplicationContext(), gameFile));
            startBtn.performClick();
        }else {
            changeBtnStatus(startDownload, true);
        }
    }
    //设置更新描述
    private void setUpdateView(String updateCon) {
        // API 24 and above use the flag overload of Html.fromHtml; older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewMsg.setText(Html.fromHtml(updateCon, Html.FROM_HTML_MODE_LEGACY));
        }else{
            textViewMsg.setText(Html.fromHtml(updateCon));
        }
    }
    //开始下载按钮的点击事件
    private void startBtnClick(){
        // The current label is the state: start resumes, install verifies, stop cancels and
        // restart starts again. The verifying label matches none of these, so a click during
        // verification does nothing.
        String downloadStatus=startBtn.getText().toString();
        if (startDownload.equals(downloadStatus)) {
            // On a 2G, 3G or 4G connection, the first start click asks for confirmation through
            // LSDialogTips and returns. Confirming clears isContinue, so later start clicks in
            // this dialog skip the prompt. Any other network type goes straight to resume.
            if(isContinue){
                String netWorkType = CoreData.getInstance().getNetWrokType();
                if (netWorkType.equals("2G") || netWorkType.equals("3G") || netWorkType.equals("4G")) {
                    LSDialogTips dialogTips = new LSDialogTips(context);
                    dialogTips.show();
                    dialogTips.setUpdateCallback(new LSDialogTips.DialogCallback() {
                        @Override
                        public void startUpdate() {
                            isContinue=false;
                            downloadManager.resume();
                            changeBtnStatus(stopDownload, false);
                        }
                    });
                    return;
                }
            }
            downloadManager.resume();
            changeBtnStatus(stopDownload, false);
        }else if (toInstall.equals(downloadStatus)) {
            // The button is disabled during verification and re-enabled in the callback. A failed
            // check turns the label to restart, so the next click downloads again.
            startBtn.setEnabled(false);
            changeBtnStatus(verifying, false);
            UpdateHelper.verifyApkAsync(context, gameFile, new UpdateHelper.UpdateCallback() {
                @Override
                public void onBack(boolean success) {
                    changeBtnStatus(success ? toInstall : restartDownload, true);
                    startBtn.setEnabled(true);
                }
            });
        } else if (stopDownload.equals(downloadStatus)) {
            downloadManager.cancel();
            changeBtnStatus(startDownload, true);
        }else if (restartDownload.equals(downloadStatus)) {
            downloadManager.start();
            changeBtnStatus(stopDownload, false);
        }
    }
    //格式化进度文字信息，几KB/几MB/几GB
    public String formatFileSize(long fileS) {
        // Sizes use 1024-based units with one decimal: 1536 bytes gives 1.5KB, 5242880 gives
        // 5.0MB, and anything from 1073741824 up is shown in GB. Sizes below 1024 still print in
        // KB, so 512 gives 0.5KB.
        DecimalFormat df = new DecimalFormat("0.0");
        String fileSText="";
        if (fileS < 1048576)
            fileSText=df.format((double) fileS / 1024) + "KB";
        else if (fileS <1073741824)
            fileSText=df.format((double) fileS / 1048576) + "MB";
        else
            fileSText=df.format((double) fileS / 1073741824) + "GB";
        return fileSText;
    }
    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            // A forced update only shows a tip and leaves the dialog open.
            if (isForceUpdate) {
                ToastUtil.mctoast(context,forceUpdateTips,0L);
            } else {
                // Closing an optional update returns the user to the game, so login goes on.
                ReferResolver.isUpdateGame = false;
                cancel();
            }
        }else if (v==startBtn){
            startBtnClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before setForce, which uses closeBtn.
        initView();
        setForce(isForceUpdate);
    }
    public void setForce(boolean isForce) {
        // A forced update cannot be cancelled with the back key and hides the close button;
        // INVISIBLE keeps the button's space in the layout.
        setCancelable(!isForce);
        closeBtn.setVisibility(isForce ? View.INVISIBLE : View.VISIBLE);
    }
}
