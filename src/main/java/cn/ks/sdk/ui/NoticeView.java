/*
 * Lists the account's notices and shows one in full when it is tapped. refreshView fetches the
 * notices, keeps the returned array and passes it to showList with the "title" and "time" fields.
 * The item click listener indexes that same array by position to build a BaseHintDialog with the
 * notice's title and content. The kept array is the state the list and the click handler share.
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.api.ApiClient;

/**
 * 账号通知：列出服务端发给本账号的通知，点击一条在提示框中显示全文
 */
public class NoticeView extends BaseAccountView {

    private AccountActivity accountActivity;
    private ListView listView;
    private TextView emptyView;
    /**
     * The array from the last reply, stored so clicks can find the full notice; it stays null
     * until the first reply arrives.
     */
    private JSONArray notices;

    public NoticeView(Context context) {
        super(context);
        inflateLayout("qianxi_notice");
        listView = findViewByName("qianxi_notice_list");
        emptyView = findViewByName("qianxi_notice_empty");
        emptyView.setText(getStringByName("ks_NoticeEmpty"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the array index, which relies on the list
                // having been filled from this same array.
                JSONObject notice = notices.optJSONObject(position);
                final BaseHintDialog dialog = new BaseHintDialog(getContext());
                dialog.setTitle(notice.optString("title"));
                dialog.setContent(notice.optString("content"));
                dialog.setAction(getStringByName("ks_IKnow"));
                // The only action button just closes the dialog.
                dialog.setActionClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void refreshView() {
        ApiClient.getInstance(getContext()).getNotices(withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // Stored before showList, so later clicks read exactly the array the list
                // displays.
                notices = data.optJSONArray("notices");
                showList(listView, emptyView, notices, "title", "time");
            }
        }));
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
