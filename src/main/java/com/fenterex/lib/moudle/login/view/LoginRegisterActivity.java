/*
 * Hosts the login and registration screens in one activity, showing a single page view at a time
 * inside contentContainer. onCreate takes the starting page from the view_state intent extra and
 * calls showPage. showPage is public, so it can be called again to switch pages with a slide
 * direction. currentState remembers the page shown, which decides how back presses are handled.
 * The register-success page saves an image of itself, asking for storage permission first and
 * finishing that work in onRequestPermissionsResult. Touch dispatch also watches for a four-finger
 * gesture that opens a debug dialog, and onResume refills stored credentials when ReferResolver
 * flags it.
 */
package com.fenterex.lib.moudle.login.view;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.login.presenter.AccountLoginPresenter;
import com.fenterex.lib.login.presenter.CodeVerifyPresenter;
import com.fenterex.lib.login.presenter.LoginPresenter;
import com.fenterex.lib.login.presenter.PhoneLoginPresenter;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ContentImageSaver;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.DebugDialog;

import java.util.Arrays;

public class LoginRegisterActivity extends Activity {
    /**
     * Intent extra naming the starting page. The same value later decides whether the phone page
     * shows its back control.
     */
    public static String VIEW_STATE_KEY = "view_state";
    private LoginAccountView loginView;
    public RegisterSuccessView registerSuccessView;
    private LoginByPhoneView phoneLoginView;
    private LoginByAccountView passwordLoginView;
    public ViewGroup contentContainer;
    public VerifyCodeView phoneRegisterView;
    Animation currentAnimation;
    private TranslateAnimation enterFromRightAnimation;
    private TranslateAnimation enterFromLeftAnimation;
    /**
     * Id of the page last passed to showPage: 1 account login, 3 register success, 4 phone login,
     * 5 LoginByAccountView, 6 verify code.
     */
    private int currentState;
    private String phoneNumber;
    private DebugDialog debugDialog;
    /**
     * Highest pointer count seen in the current touch sequence. It is set to 5 once the gesture
     * has been checked, so no further check runs until the last finger lifts.
     */
    private int maxPointerCount;
    /**
     * Start Y of each of the four fingers. A 0 in the first slot means no start has been recorded
     * for this sequence.
     */
    private float[] touchStartY= new float[]{0f, 0f, 0f, 0f};
    private long pressStartTime;
    /**
     * Minimum vertical travel that every finger must exceed, in pixels as MotionEvent.getY reports
     * them.
     */
    private int swipeThreshold = 500;

    private void showDebugDialog() {
        // The dialog is built once and reused. The isShowing check stops a second show while it is
        // open.
        if(debugDialog == null) {
            debugDialog = new DebugDialog(this);
        }
        if(!debugDialog.isShowing()) {
            debugDialog.show();
        }
    }

    private void clearTouchY(float[] arr) {
        Arrays.fill(arr, 0);
    }

    /**
     * Empties the container, then adds the page for viewId. The page slides in from the right for
     * direction 1, from the left for direction 2, and has no animation otherwise. An unknown
     * viewId leaves the container empty but still becomes currentState.
     */
    public void showPage(int viewId, int direction) {
        if (contentContainer != null) {
            int width = contentContainer.getWidth();
            // Before the first layout pass the container reports width 0, so the screen width
            // stands in as the slide distance.
            if(width == 0) {
                width = DimenUtil.getInstance().getScreenWidth(this);
            }
            contentContainer.removeAllViews();
            switch (direction) {
                default:
                    currentAnimation = null;
                    break;
                case 1:
                    // Each animation is built on first use and kept, so it keeps the width
                    // measured then. For example, with width 1080, direction 1 starts the page
                    // 1080 px to the right and moves it to 0 over 200 ms.
                    if(enterFromRightAnimation == null) {
                        enterFromRightAnimation = new TranslateAnimation(width, 0f, 0f, 0f);
                        enterFromRightAnimation.setDuration(200);
                    }
                    currentAnimation = enterFromRightAnimation;
                    break;
                case 2:
                    if(enterFromLeftAnimation == null) {
                        enterFromLeftAnimation = new TranslateAnimation(-width, 0f, 0f, 0f);
                        enterFromLeftAnimation.setDuration(200);
                    }
                    currentAnimation = enterFromLeftAnimation;
                    break;
            }
            switch (viewId) {
                case 1: // account login
                    // Unlike the other pages, the account page is rebuilt on every call, so
                    // loginView points to the latest instance, the one onResume refills.
                    loginView = new LoginAccountView(this);
                    loginView.setPresenter(new AccountLoginPresenter(this,this));
                    contentContainer.addView(loginView);
                    if(currentAnimation != null) {
                        loginView.startAnimation(currentAnimation);
                    }
                    break;
                case 3: // register success
                    if(registerSuccessView == null) {
                        registerSuccessView = new RegisterSuccessView(this);
                    }
                    contentContainer.addView(registerSuccessView);
                    // post runs this later on the UI thread, after the add above has been
                    // processed.
                    registerSuccessView.post(new Runnable() {
                        @Override
                        public void run() {
                            // From API level M onward, a missing storage permission sends a
                            // request with code 4387, and onRequestPermissionsResult does the save
                            // instead. Below M the save runs straight away.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4387);
                                return;
                            }

                            // A failed save is only printed. The tips text and countdown are then
                            // skipped, but the page stays up.
                            try {
                                ContentImageSaver.save(LoginRegisterActivity.this, registerSuccessView);
                                ((TextView) registerSuccessView.findViewById(ResourceUtil.getId(LoginRegisterActivity.this, "ls_tv_register_suc_tips"))).setText(getString(ResourceUtil.getStringId(LoginRegisterActivity.this, "ls_str_register_suc_tis")));
                                registerSuccessView.startCountDown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if(currentAnimation != null) {
                        registerSuccessView.startAnimation(currentAnimation);
                    }
                    break;
                case 4: // phone login
                    if(phoneLoginView == null) {
                        phoneLoginView = new LoginByPhoneView(this);
                        phoneLoginView.setPresenter(new PhoneLoginPresenter(this));
                    }

                    // The back control shows only when the activity was started on the account
                    // page (extra value 1), whichever way page 4 is reached.
                    phoneLoginView.setBackVisible(getIntent().getIntExtra(VIEW_STATE_KEY, 4) == 1);
                    contentContainer.addView(phoneLoginView);
                    if(currentAnimation != null) {
                        phoneLoginView.startAnimation(currentAnimation);
                    }
                    break;
                case 5:
                    if(passwordLoginView == null) {
                        passwordLoginView = new LoginByAccountView(this);
                        passwordLoginView.setPresenter(new LoginPresenter(this));
                    }
                    contentContainer.addView(passwordLoginView);
                    if(currentAnimation != null) {
                        passwordLoginView.startAnimation(currentAnimation);
                    }
                    break;
                case 6: // verify code
                    if(phoneRegisterView == null) {
                        phoneRegisterView = new VerifyCodeView(this);
                        // The stored phone is applied only when the view is first built; later
                        // numbers arrive through setPhoneNumber.
                        if(!TextUtils.isEmpty(phoneNumber)) {
                            phoneRegisterView.setPhone(phoneNumber);
                        }
                        phoneRegisterView.setPresenter(new CodeVerifyPresenter(this));
                    }
                    contentContainer.addView(phoneRegisterView);
                    if(currentAnimation != null) {
                        phoneRegisterView.startAnimation(currentAnimation);
                    }
                    break;
            }
            currentState = viewId;
        }
    }

    /**
     * Keeps the number for a VerifyCodeView not yet built and pushes it into one that already
     * exists.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        if(phoneRegisterView != null) {
            phoneRegisterView.setPhone(phoneNumber);
        }
    }

    // Four fingers held for over three seconds and swiped far vertically open the debug dialog.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        // Tracking the peak means a fifth finger at any point in the sequence rules the gesture
        // out.
        if(maxPointerCount < pointerCount) {
            maxPointerCount = pointerCount;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the start time and positions when the fourth finger lands, once per
                // sequence, provided no fifth finger has been down.
                if(maxPointerCount <= 4 && pointerCount == 4 && touchStartY[0] == 0) {
                    pressStartTime = System.currentTimeMillis();
                    try {
                        for(int i = 0; i < 4; i++) {
                            touchStartY[i] = ev.getY(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
               return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_UP:
                if(maxPointerCount <= 4) {
                    try {
                        // During ACTION_POINTER_UP the lifting finger is still counted, so 4 here
                        // means the first of four fingers is lifting. The hold is timed from the
                        // fourth finger's landing.
                        if (pointerCount == 4 && System.currentTimeMillis() - pressStartTime > 3000) {
                            // Marking the sequence as checked sends later lifts in the same
                            // sequence to the else branch.
                            maxPointerCount = 5;
                            boolean[] hitArr = new boolean[]{false, false, false, false};
                            for(int i = 3; i > -1; i--) {
                                // For example, a finger that started at Y 900 and lifts at Y 300
                                // moved 600 px, which is more than 500, so it counts as a hit.
                                hitArr[i] = Math.abs(ev.getY(i) - touchStartY[i]) > swipeThreshold;
                            }
                            if(hitArr[0] && hitArr[1] && hitArr[2] && hitArr[3]) {
                                // With all four hits, the event is consumed and never reaches the
                                // page views.
                                showDebugDialog();
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return super.dispatchTouchEvent(ev);
        }
        // Only the final ACTION_UP arrives with a single pointer, so the gesture state resets when
        // the last finger lifts.
        if(pointerCount == 1) {
            maxPointerCount = 0;
            clearTouchY(touchStartY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations right after finish removes the exit transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on the register-success page. On any other page the listener gets code
        // 205 before the activity closes.
        if(currentState != 3) {
             CoreData.getInstance().getListener().login(205, "取消登录");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "ls_activity_login"));
        // Touches outside the window don't close the activity.
        setFinishOnTouchOutside(false);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentContainer = (ViewGroup) findViewById(ResourceUtil.getId(this, "ls_layout_login_register_content"));
        // The starting page defaults to 4, the phone login page, and appears without a slide.
        currentState = getIntent().getIntExtra(VIEW_STATE_KEY, 4);
        showPage(currentState, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the verify-code countdown so it does not outlive the activity.
        if(phoneRegisterView != null) {
            phoneRegisterView.cancelCountdown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 4387) {
                TextView tipsTextView = (TextView) registerSuccessView.findViewById(ResourceUtil.getId(this, "ls_tv_register_suc_tips"));
                // An empty grantResults throws here, and the catch below swallows it.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContentImageSaver.save(LoginRegisterActivity.this, registerSuccessView);
                    tipsTextView.setText(getString(ResourceUtil.getStringId(LoginRegisterActivity.this, "ls_str_register_suc_tis")));
                    registerSuccessView.startCountDown();
                } else {
                    // On denial the tips show a formatted message and no countdown starts. The
                    // fromHtml overload that takes a flag is used from API level N, and the
                    // single-argument one below that.
                    tipsTextView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(ResourceUtil.getStringId(LoginRegisterActivity.this, "ls_str_register_suc_noprmisstion_tis")), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(getString(ResourceUtil.getStringId(LoginRegisterActivity.this, "ls_str_register_suc_noprmisstion_tis"))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared even when no account page exists, so each time it is set it causes
        // at most one refill.
        if(ReferResolver.needRefillAccount) {
            if (loginView != null) {
                String account = AppPrefs.getLoginAccount(this);
                String pwd = AppPrefs.getLoginPwd(this);
                String message = "LoginRegisterActivity--account:" + account + "--pwd:" + pwd;
                loginView.fillAccount(account, pwd);
            }
            ReferResolver.needRefillAccount = false;
        }
    }
}
