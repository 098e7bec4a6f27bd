/*
 * Process-wide singleton that keeps one NoticeDialog3 per pair of dialog type and caller index.
 * The first request for a slot creates the dialog, configures it by type, builds its window and
 * returns it. A request for a slot that is already taken reloads that dialog's page with the new
 * url and returns null. Entries are never removed here, so a slot stays taken for the life of the
 * process.
 */
package com.fenterex;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    public static volatile DialogManager instance;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys of each SparseArray are the index values passed to obtainDialog.
     */
    public Map<DialogType, SparseArray<NoticeDialog3>> dialogs = new HashMap<>();

    public enum DialogType {
        INIT,
        REGISTER,
        LOGIN,
        ORDER;
    }


    /**
     * Returns null for a null context, an empty url, or a slot that already holds a dialog. If an
     * exception is caught, it returns whatever dialog had been created before the failure, which
     * may be null.
     */
    @Nullable
    public NoticeDialog3 obtainDialog(Context context, DialogType type, int index, String url) {
        NoticeDialog3 dialog = null;
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return null;
            }
            if (!dialogs.containsKey(type)) {
                dialog = new NoticeDialog3(context);
                dialog.url = url;

                // ORDER dialogs cannot be cancelled with the back key; REGISTER dialogs are only
                // flagged.
                if(type == DialogType.ORDER){
                    dialog.isOrderDialog = true;
                    dialog.setCancelable(false);
                }else if(type == DialogType.REGISTER){
                    dialog.isRegDialog = true;
                }
                showDialog(dialog);

                SparseArray<NoticeDialog3> dialogList = new SparseArray<>();
                dialogList.put(index, dialog);

                dialogs.put(type, dialogList);
                return dialog;
            }
            SparseArray<NoticeDialog3> dialogList = dialogs.get(type);
            if (dialogList.indexOfKey(index) == -1) { //还不存在
                dialog = new NoticeDialog3(context);
                dialog.url = url;

                if(type == DialogType.ORDER){
                    dialog.isOrderDialog = true;
                    dialog.setCancelable(false);
                }else if(type == DialogType.REGISTER){
                    dialog.isRegDialog = true;
                }
                showDialog(dialog);

                dialogList.put(index, dialog);
                return dialog;
            } else {
                NoticeDialog3 existing = dialogList.get(index);
                if(existing.webView != null && !TextUtils.isEmpty(url)){
                    existing.url = url;
                    existing.webView.setWebViewLoadUrl(url, 50, false);
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return dialog;
        }
    }

    /**
     * Builds the dialog's window without leaving it on screen. On Lollipop and later, create()
     * alone is enough. On earlier versions the dialog is shown at zero size and dismissed on the
     * next frame of its content view. The window is then given a full-screen layout for when it is
     * really shown.
     */
    public final void showDialog(final NoticeDialog3 dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(0, 0);
            }
            dialog.show();

            dialog.contentView.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });

            // Restores the full-screen layout so the later real show is not zero-sized.
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }


}
