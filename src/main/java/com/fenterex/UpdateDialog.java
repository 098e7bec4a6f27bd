/*
 * Update dialog whose button label also serves as its state: start, stop, restart or install.
 * onClick reads the current label to decide whether to start, pause or restart the download
 * through FileDownloader, or to verify the APK on a background thread before installing. The
 * constructor must supply the context, version, message and apkFile, because onCreate immediately
 * builds the downloader and renders the message as HTML. UpdateCallbackHolder connects the
 * downloader, the mobile-data confirmation dialog and the install handler back to this dialog.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.dialog.startup.UpdateHelper;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    public String version;
    public View closeView;
    public File apkFile;
    public Button updateButton;
    public TextView messageText;
    public ProgressBar progressBar;
    public TextView sizeText;
    public TextView speedText;
    public FileDownloader downloader;
    public View contentView;
    public View rootView;//根view
    /**
     * When true, the dialog cannot be cancelled, the close icon is hidden, and tapping it only
     * shows forceTips.
     */
    public boolean forceUpdate;
    public NotificationHelper notifier;
    public String message;//更新消息
    /**
     * On by default. While on, starting a download over a 2G/3G/4G connection first asks for
     * confirmation.
     */
    public boolean wifiCheckEnabled = true;
    public String downloadUrl;
    public String totalSizeText;
    public Context context;

    public boolean autoDownload;//是否自动下载

    public final String installLabel;
    public final String startLabel;
    public final String stopLabel;
    public final String restartLabel;
    public final String finishedLabel;
    public final String failedLabel;
    public final String verifyingLabel;
    public final String progressPrefix;
    public final String newVersionPrefix;
    public final String installHint;
    public final String forceTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_view_dialog_update"), null, false);
        closeView = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_img_dialog_close"));
        contentView = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_update_content"));
        updateButton = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_btn_dialog_update"));
        messageText = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_btn_dialog_msg"));
        messageText.setTextIsSelectable(true);
        sizeText = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_update_progress_size"));
        speedText = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_update_progress_speed"));
        progressBar = rootView.findViewById(ResourceUtil.getId(getContext(), "ls_progressbar"));

        closeView.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        notifier = new NotificationHelper(getContext());
        // apkFile must already be non-null here, since its path is read on the spot. Download
        // events come back through UpdateCallbackHolder.
        downloader = new FileDownloader(getContext(), version, apkFile.getAbsolutePath(), new UpdateCallbackHolder(this));
        setCanceledOnTouchOutside(false);

        String msg = message;
        // Devices on N and above get the FROM_HTML_MODE_LEGACY overload, and older ones the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageText.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            messageText.setText(Html.fromHtml(msg));
        }
        setContentView(rootView);

        // Auto-download runs when the file is treated as already downloaded. The button is set to
        // the install label and a 100% notification is posted that opens the installer.
        // performClick then goes straight into the install branch of onClick, which starts
        // verification.
        if (autoDownload) {
            setButtonState(installLabel, true);
            notifier.showProgressNotification(String.format(newVersionPrefix, UpdateHelper.packageVersion), finishedLabel + "，" + installHint, 100, UpdateHelper.buildInstallIntent(getContext().getApplicationContext(), apkFile));
            updateButton.performClick();
        } else {
            setButtonState(startLabel, true);
        }

        setCancelable(!forceUpdate);
        closeView.setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Does nothing before onCreate has found the button. The background drawable is resolved
     * through the stored context, not getContext().
     */
    public final void setButtonState(String label, boolean highlighted) {
        if (updateButton != null) {
            updateButton.setText(label);
            updateButton.setBackgroundResource(ResourceUtil.getDrawableId(context, highlighted ? "ls_btn_bg" : "ls_btn_bg_gray"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeView) {
            if (forceUpdate) {
                ToastUtil.mctoast(context, forceTips, 0L);
            } else {
                cancel();
            }
        } else if (view == updateButton) {
            // Labels are compared as text, so they must differ. If two label resources had the
            // same text, the first matching branch below would always win.
            String buttonLabel = updateButton.getText().toString();

            if (startLabel.equals(buttonLabel)) {//开始下载
                if (wifiCheckEnabled) {
                    String netWrokType = CoreData.getInstance().getNetWrokType();
                    // On mobile data the download is not started here. The confirmation dialog
                    // gets a listener through UpdateCallbackHolder and decides what happens next.
                    if (netWrokType.equals("2G") || netWrokType.equals("3G") || netWrokType.equals("4G")) {
                        UpdateTipsDialog confirmDialog = new UpdateTipsDialog(context);
                        confirmDialog.show();
                        confirmDialog.mListener = new UpdateCallbackHolder(this);
                        return;
                    }
                }
                // The start label resumes the download, while the restart label below calls start
                // instead.
                downloader.resume();
                setButtonState(stopLabel, false);

            } else if (installLabel.equals(buttonLabel)) {//安装
                // The button is disabled so verification cannot be started twice. FileVerifyTask
                // runs off the main thread and reports to InstallResultHandler on the main looper.
                updateButton.setEnabled(false);
                setButtonState(verifyingLabel, false);
                InstallResultHandler handler = new InstallResultHandler(Looper.getMainLooper(), context, apkFile, new UpdateCallbackHolder(this));
                new Thread(new FileVerifyTask(apkFile, handler)).start();

            } else if (stopLabel.equals(buttonLabel)) {//暂停下载
                downloader.stop();
                setButtonState(startLabel, true);

            } else if (restartLabel.equals(buttonLabel)) {//重新下载
                downloader.start();
                setButtonState(stopLabel, false);
            }
        }
    }

    /**
     * Uses 1024-based units with one decimal place. For example, 1536 gives "1.5KB" and 5242880
     * gives "5.0MB", and values under 1024 still show as KB, so 512 gives "0.5KB". The decimal
     * separator follows the default locale.
     */
    public String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (size < 1024 * 1024) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return format.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * Static setter that also returns the value it assigned.
     */
    public static boolean setWifiCheckEnabled(UpdateDialog dialog, boolean wifiCheckEnabled) {
        dialog.wifiCheckEnabled = wifiCheckEnabled;
        return wifiCheckEnabled;
    }

    public static boolean setAutoDownload(UpdateDialog dialog, boolean autoDownload) {
        dialog.autoDownload = autoDownload;
        return autoDownload;
    }

    /**
     * Loads every label from string resources under the "LSDialog" style. The same label strings
     * are compared against the button text in onClick.
     */
    public UpdateDialog(Context context, boolean forceUpdate, String message, String version, boolean autoDownload, File apkFile) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.message = message;
        this.version = version;
        this.autoDownload = autoDownload;
        this.apkFile = apkFile;
        installLabel = ResourceUtil.getString(context, "ls_install_now");
        startLabel = ResourceUtil.getString(context, "ls_start_download");
        stopLabel = ResourceUtil.getString(context, "ls_stop_download");
        restartLabel = ResourceUtil.getString(context, "ls_restart_download");
        finishedLabel = ResourceUtil.getString(context, "ls_download_finished");
        failedLabel = ResourceUtil.getString(context, "ls_download_failed");
        verifyingLabel = ResourceUtil.getString(context, "ls_verifying_installation_file");
        progressPrefix = ResourceUtil.getString(context, "ls_download_progress_");
        newVersionPrefix = ResourceUtil.getString(context, "ls_download_new_version_");
        installHint = ResourceUtil.getString(context, "ls_please_click_to_install");
        ResourceUtil.getString(context, "ls_no_permission_write_external_storage_tips");
        forceTips = ResourceUtil.getString(context, "ls_force_update_tips");

    }

}
