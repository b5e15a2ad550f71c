/*
 * Lets the user set a nickname and pick a gender before moving on to the head editor. On create it
 * logs in with the stored openId, clears MemoryData, and snapshots the current gender as the early
 * gender unless this is the first run. Nickname changes go through a popup and a server check, and
 * server replies arrive in handleMessage. Picking a gender opens HeadEditActivity, stores "1" or
 * "2", and requests a user info update. Leaving by back restores the early gender, except on the
 * first run, where a second back press within 2 s exits the app.
 */
package talbevan.cn.mine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.application.BaseApplication;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.UserItem;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.utils.ToastUtils;

public class GenderActivity extends BaseActivity implements View.OnClickListener, IHandlerCallback,TextWatcher {

	private TextView editName,tvGuide;
	private LinearLayout imgBack;
	private RelativeLayout rlPopwin;
	private EditText etName;
	private BaseHandler handler;
	/**
	 * Time of the last back press that showed the exit toast, compared against KEYBACK_TIME_LIMIT
	 * (2000 ms) in onKeyBack.
	 */
	private long lastKeyBackTime;
	private static final long KEYBACK_TIME_LIMIT = 2000;
	/**
	 * Holds the text-box contents as captured by onTextChanged; hidePopWin uses it to update the
	 * label.
	 */
	private String name="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);

		initIntentMsg();
		initView();

		MemoryData.cleanData();

		// Saves the gender before any new choice, so that back can restore it through
		// setGender(getEarlyGender()).
		if (!SPF.isFirstTime()) {
			SPF.setEarlyGender(SPF.getGender());
		}

	}

	private void initIntentMsg() {
		handler=new BaseHandler(this);

		requestLogin();

	}

	private void requestLogin() {
		// Login is only requested when an openId is stored; without it no token, user id or
		// nickname is loaded.
		if (SPF.getOpenId()!=null){
			ServiceHttpHelper.requestLogin(handler,SPF.getOpenId());
		}
	}

	private void initView() {
		editName=(TextView)findViewById(R.id.edit_name);
		tvGuide=(TextView)findViewById(R.id.tv_guide);
		rlPopwin=(RelativeLayout)findViewById(R.id.rl_popwin);
		etName=(EditText)findViewById(R.id.et_name);
		imgBack =(LinearLayout) findViewById(R.id.img_back);
		// On the first run there is no earlier screen to return to, so the back arrow is hidden.
		if (SPF.isFirstTime()){
			imgBack.setVisibility(View.GONE);
		}
		if (SPF.getNickName()!=null){
			editName.setText(SPF.getNickName());
			etName.setText(SPF.getNickName());
			setGuideText(SPF.getNickName());
		}
		etName.addTextChangedListener(this);
	}

	private void  setGuideText(String nickName) {
		if (tvGuide!=null){
			tvGuide.setText(Html.fromHtml( "嗨，"+ "<font color = '#edbe4e'>"
					+ nickName+"</font>" +" ！"+"欢迎来到"
					+ "<font color = '#f2bebe'><b> MINE</b></font>"+ " ，选择您的性别，我们将帮助您生成自己的形象。"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			if (!SPF.isFirstTime()) {
				SPF.setGender(SPF.getEarlyGender());
			}
			finish();
			break;

		case R.id.linear_edit:
			showPopWin();
			break;
		case R.id.img_boy:
		case R.id.img_girl:
			startActivity(new Intent(GenderActivity.this,HeadEditActivity.class));
			// "1" is stored for the boy image and "2" for the girl image, and then the server
			// update is requested.
			SPF.setGender(v.getId() == R.id.img_boy ?"1":"2");
			requestUserInfoUpdate();
			break;
		case R.id.bt_confire:
			// An unchanged name just closes the popup without a server check.
			if (etName.getText().toString().equals(SPF.getNickName())){
				hidePopWin();
			}else {
				requestNickNameVerify(etName.getText().toString());
			}
			break;
		case R.id.gender_popwindow_cancel:
			ToastUtils.show("已取消");
			// Cancel resets the text box to the saved nickname, discarding the edit.
			etName.setText(SPF.getNickName());
			rlPopwin.setVisibility(View.GONE);
			break;
		}
	}

	private void showPopWin() {
		rlPopwin.setVisibility(View.VISIBLE);
	}
	private void hidePopWin() {
		rlPopwin.setVisibility(View.GONE);
		if (!name.isEmpty()) {
			editName.setText(name);
		}
	}

	private void requestNickNameVerify(String name) {
		// Length is counted in bytes of the platform default charset (UTF-8 on Android). The
		// 18-byte cap allows six 3-byte CJK characters or eighteen ASCII letters; an empty name is
		// rejected before any request.
		if (name.getBytes().length == 0) {
			ToastUtils.show("昵称不能为空，请重新输入");
		} else if (name.getBytes().length > 18) {
			ToastUtils.show("字数以超过6个，请重新输入");
		} else {
			ServiceHttpHelper.requestUserNameVerify(handler, name);
		}
	}



	private void requestUserInfoUpdate() {

		ServiceHttpHelper.requestUserInfoUpdate(handler);

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HandlerParamsConfig.HANDLER_REQUEST_LOGIN_SUCCESS: // login result
			UserItem userItem=(UserItem) msg.obj;
			SPF.setAC(userItem.accesstoken);
			SPF.setUserId(userItem.uid);
			// A nickname equal to the literal text "null" is treated as absent, so the label and
			// guide text are left unchanged.
			if (!userItem.nickname.equals("null")){
				SPF.setNickName(userItem.nickname);
				editName.setText(userItem.nickname);
				setGuideText(userItem.nickname);
			}

			break;
		case HandlerParamsConfig.HANDLER_USER_NAME_VERIFY_SUCCESS: // nickname accepted
			// The name is re-read from the text box when the reply arrives, then saved, shown in
			// the guide text, and shown in the label.
			name=etName.getText().toString();
			SPF.setNickName(name);
			setGuideText(name);
			hidePopWin();

			break;
		case HandlerParamsConfig.HANDLER_USER_NAME_VERIFY_FAIL: // nickname already taken
			ToastUtils.show("该昵称已被使用，请重新输入");
			break;


		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (count>0) {
			name=s.toString();
		}else {
			name="";
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the system default back handling never runs.
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onKeyBack();
				ret = true;
				break;

			default:
				break;
		}
		return ret;
	}

	private void onKeyBack() {
		// A press within 2000 ms of the last recorded one exits the whole app. Since
		// lastKeyBackTime is only set on the first-run path, this exit only happens on the first
		// run.
		if (System.currentTimeMillis() - lastKeyBackTime < KEYBACK_TIME_LIMIT) {
			BaseApplication.getInstance().exit();
			finish();
		} else {
			if (SPF.isFirstTime()) {
				lastKeyBackTime = System.currentTimeMillis();
				ToastUtils.show("再按一次返回键退出MINE");

			} else {
				if (!SPF.isFirstTime()) {
					SPF.setGender(SPF.getEarlyGender());
				}
				finish();
			}

		}
	}

	
}
