/*
 * Builds the personal page: it inflates fragment_person, wires each row to an action, and fills
 * the user header from a freshly built User. Rows that touch the account call checkLogin first and
 * fall back to showLogin. Other rows open web pages, dialogs, an update check or a map setting.
 * iniUser maps User state (login, isvip, issuper, days, effectdate) onto the flag text, the member
 * label and row visibility, and it runs at view creation, on every onResume and after logout. Most
 * handlers catch exceptions and send them to Logs under tag, so they do not reach the framework.
 */
package com.bridevia.tracklocation;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevia.classes.AppUpdate;
import com.bridevia.classes.BaseFragment;
import com.bridevia.classes.Data;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.User;

/**

 * 个人界面
 *
 */
public class PersonFragment extends BaseFragment {

    /**
     * These view references are filled only by findViewById in onCreateView. If inflation fails
     * they stay null, and a later iniUser from onResume then throws inside its own try, which is
     * logged rather than crashing.
     */
    LinearLayout layout_user;
    LinearLayout layout_userinfo;
    TextView txt_vip;
    TextView txt_flag;
    LinearLayout layout_vip1;
    LinearLayout layout_vip2;
    LinearLayout layout_map;
    LinearLayout layout_wechat;
    LinearLayout layout_policy;
    LinearLayout layout_privacy;
    LinearLayout layout_sync;
    LinearLayout layout_update;
    LinearLayout layout_destory;
    LinearLayout layout_logout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view starts as null so that, if inflation throws, the catch logs the error and the
        // method still returns a value (null).
        View view=null;
        try {
            // tag, mContext and setting are not declared in this class, so they come from
            // BaseFragment. They are assigned before anything else because every catch logs with
            // tag and the handlers use mContext and setting.
            tag = "MainFragment";
            mContext = getActivity();
            setting = new SettingHelper(mContext);
            //fragment_person.xml转View
            view = inflater.inflate(R.layout.fragment_person, container, false);

            layout_user = view.findViewById(R.id.layout_user);
            // The header, layout_vip1 and layout_vip2 share the same click logic: a logged-out
            // user is sent to showLogin, and a logged-in user goes to startVip.
            layout_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!checkLogin()) {
                        showLogin();
                        return;
                    }
                    startVip();
                }
            });
            // A long press on the header replaces the displayed identifier with user.flag, whereas
            // iniUser shows user.code in the same TextView. The next iniUser, for example on
            // resume, puts the code back.
            layout_user.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        if(!checkLogin()) {
                            showLogin();
                            return false;
                        }
                        User user=new User(mContext);
                        txt_flag.setText(user.flag);
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                    // Returning false leaves the long press unconsumed. Android may then also
                    // deliver the ordinary click on release, which runs the startVip path above.
                    return false;
                }
            });
            txt_flag = view.findViewById(R.id.txt_flag);
            txt_vip = view.findViewById(R.id.txt_vip);
            layout_vip1 = view.findViewById(R.id.layout_vip1);
            layout_vip1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!checkLogin()) {
                        showLogin();
                        return;
                    }
                    startVip();
                }
            });
            // Only one of layout_vip1 and layout_vip2 is made visible at a time, and iniUser
            // decides which; both open the same screen here.
            layout_vip2 = view.findViewById(R.id.layout_vip2);
            layout_vip2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!checkLogin()) {
                        showLogin();
                        return;
                    }
                    startVip();
                }
            });
            layout_userinfo = view.findViewById(R.id.layout_userinfo);
            layout_userinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(!checkLogin()) {
                            showLogin();
                            return;
                        }
                        User user=new User(mContext);
                        // The outcome is judged by user.login after loading, not by which callback
                        // method runs. The callback is named success but can still lead to the
                        // failure alert.
                        user.Load(new User.LoginCallback() {
                            @Override
                            public void success() {
                                if(user.login)
                                    ShowAlert("完成");
                                else
                                    ShowAlert("失败");
                            }
                        });
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_map = view.findViewById(R.id.layout_map);
            layout_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The positive button copies the contact number shown in the message; the
                        // negative button only closes the dialog.
                        ShowConfirm("提示", "地图未授权，请联系管理员微信：13800000000", "复制微信号", "取消",
                                new ConfirmCallback() {
                                    @Override
                                    public void confirm() {
                                        try {
                                            // This value must be kept equal to the number written
                                            // in the dialog message and in the layout_wechat
                                            // alert, because the three are written separately.
                                            final String WECHAT="13800000000";
                                            // getSystemService can return null, so the copy is
                                            // guarded while the confirmation toast is shown after
                                            // it.
                                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            if (cm != null) {
                                                cm.setPrimaryClip(ClipData.newPlainText("text", WECHAT));
                                            }
                                            ShowToast("微信号已复制");
                                        }catch (Exception e){
                                            Logs.add(tag,e);
                                        }
                                    }
                                });
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            // A long press stores the setting map with the value 1 and announces authorization.
            // This class never reads that setting back.
            layout_map.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try{
                        setting.putSetting("map","1");
                        ShowAlert("地图已授权，请继续使用");
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                    // As with the header, false leaves the long press unconsumed, so the click
                    // that shows the authorization prompt may follow it.
                    return false;
                }
            });
            layout_wechat = view.findViewById(R.id.layout_wechat);
            layout_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ShowAlert("如有任何问题，请联系管理员微信：13800000000");
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_policy = view.findViewById(R.id.layout_policy);
            layout_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The policy and privacy rows differ only in the address they pass to
                        // WebActivity under the extra key url.
                        Intent intent = new Intent(mContext,WebActivity.class);
                        intent.putExtra("url", "https://docs.example/files/示例/轨迹定位-用户协议.html");
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_privacy = view.findViewById(R.id.layout_privacy);
            layout_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent intent = new Intent(mContext,WebActivity.class);
                        intent.putExtra("url", "https://docs.example/files/示例/轨迹定位-隐私协议.html");
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_sync = view.findViewById(R.id.layout_sync);
            layout_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The sync dialog maps upload to the positive button and download to the
                        // negative one. Each choice overwrites one side with the other, and there
                        // is no cancel button.
                        AlertDialog.Builder builder  = new AlertDialog.Builder(mContext);
                        builder.setMessage("此操作会覆盖云端或本地数据，请谨慎操作！\n上传：使用本地数据覆盖云端数据\n下载：使用云端数据覆盖本地数据");
                        builder.setTitle("提示");
                        builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the worker thread starts, so the
                                // user gets no visual cue until the result alert appears.
                                dialog.dismiss();
                                // Data is created and upload is started on a new thread, keeping
                                // that work off the UI thread. The thread's exceptions are logged
                                // like the rest.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Data data=new Data(mContext);
                                            data.upload(new Data.UploadCallback() {
                                                @Override
                                                public void done(boolean success) {
                                                    // The alert text depends only on the boolean passed
                                                    // to done, for example true gives the uploaded
                                                    // message.
                                                    if(success)
                                                        ShowAlert("已上传");
                                                    else
                                                        ShowAlert("上传失败");
                                                }
                                            });
                                        }catch (Exception e){
                                            Logs.add(tag,e);
                                        }
                                    }
                                }).start();
                            }
                        });
                        builder.setNegativeButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // This mirrors the upload branch but calls download, and reports
                                // through DownloadCallback.done in the same way.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Data data=new Data(mContext);
                                            data.download(new Data.DownloadCallback() {
                                                @Override
                                                public void done(boolean success) {
                                                    if(success)
                                                        ShowAlert("已下载");
                                                    else
                                                        ShowAlert("下载失败");
                                                }
                                            });
                                        }catch (Exception e){
                                            Logs.add(tag,e);
                                        }
                                    }
                                }).start();
                            }
                        });
                        builder.create().show();
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_update = view.findViewById(R.id.layout_update);
            layout_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        AppUpdate.check(mContext,1);
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_destory = view.findViewById(R.id.layout_destory);
            layout_destory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Account removal requires login. It asks for confirmation in a dialog
                        // whose cancel button just dismisses it.
                        if(!checkLogin()) {
                            showLogin();
                            return;
                        }
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("该操作会删除您在系统中的账号信息，包括用户标志和会员信息，请慎重操作。是否继续注销账号？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            // Confirming runs the same logout steps as the logout
                                            // row, followed by the account-removed alert.
                                            logout();
                                            ShowAlert("账号已注销");
                                        }catch (Exception e){
                                            Logs.add(tag,e);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            layout_logout = view.findViewById(R.id.layout_logout);
            layout_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The logout row is guarded by the same login check and confirmation
                        // pattern as account removal.
                        if(!checkLogin()) {
                            showLogin();
                            return;
                        }
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("是否退出登录？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            logout();
                                            ShowAlert("已退出");
                                        }catch (Exception e){
                                            Logs.add(tag,e);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            });
            // The header is drawn from current User state before any load runs, so the page never
            // appears unfilled while waiting.
            iniUser();
            if(checkLogin()){
                User user=new User(mContext);
                // Load is started with a null callback, so nothing here reacts when it finishes.
                // The header changes only when iniUser next runs, for example in onResume.
                user.Load(null);
            }
        }catch (Exception e){
            Logs.add(tag,e);
        }
        return view;
    }

    @Override
    public void onResume() {
        // super.onResume runs first, as Android requires, before the header is refreshed.
        super.onResume();
        try{
            // Re-reading User on every resume lets the header reflect changes made while another
            // screen, such as VipActivity or the login screen, was in front.
            iniUser();
        }catch (Exception e){
            Logs.add(tag,e);
        }
    }

    private void logout(){
        try{
            // Both settings are overwritten before the new User is built and iniUser runs, so
            // anything those read comes after the change.
            setting.putSetting("flag","");
            setting.putSetting("user","");
            User user=new User(mContext);
            user.Load(null);
            iniUser();
        }catch (Exception e){
            Logs.add(tag,e);
        }
    }

    private void startVip(){
        try{
            // The activity is started from mContext, the hosting activity, rather than from the
            // fragment itself.
            Intent intent = new Intent(mContext, VipActivity.class);
            mContext.startActivity(intent);
        }catch (Exception e){
            Logs.add(tag,e);
        }
    }

    //初始化用户标志和会员信息
    private void iniUser(){
        try{
            // A new User is built on every call, and no user state is cached in the fragment, so
            // each refresh reflects whatever User reports at that moment.
            User user=new User(mContext);
            if(user.login){
                txt_flag.setText(user.code);
                // The label reads permanent member when issuper is set, otherwise the expiry date
                // from effectdate. It is coloured warn for members and mainblue for ordinary
                // users.
                if(user.isvip) {
                    if(user.issuper)
                        txt_vip.setText("永久会员");
                    else {
                        txt_vip.setText("有效期至：" + user.effectdate);
                    }
                    txt_vip.setTextColor(getResources().getColor(R.color.warn));
                }else {
                    txt_vip.setText("普通用户");
                    txt_vip.setTextColor(getResources().getColor(R.color.mainblue));
                }
                // Both upgrade rows are hidden first, so at most one becomes visible below.
                layout_vip1.setVisibility(View.GONE);
                layout_vip2.setVisibility(View.GONE);
                // Example: a member with days 5 sees layout_vip2 whether or not issuper is set. A
                // non-super member with days 30 sees layout_vip1. A super member with days 30 sees
                // neither. A non-member whose issuper is false sees layout_vip1.
                if(user.isvip&&user.days<10) {
                    layout_vip2.setVisibility(View.VISIBLE);
                }
                else {
                    if(!user.issuper)
                        layout_vip1.setVisibility(View.VISIBLE);
                }
                // The removal and logout rows appear only while logged in, matching the login
                // checks in their handlers.
                layout_destory.setVisibility(View.VISIBLE);
                layout_logout.setVisibility(View.VISIBLE);
            }else{
                // When logged out, the fixed texts replace any user data and all four
                // account-related rows are hidden.
                txt_flag.setText("未登录");
                txt_vip.setText("-");
                layout_vip1.setVisibility(View.GONE);
                layout_vip2.setVisibility(View.GONE);
                layout_destory.setVisibility(View.GONE);
                layout_logout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logs.add(tag,e);
        }
    }
}
