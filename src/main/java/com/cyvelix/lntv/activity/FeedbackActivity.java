/*
 * Collects a feedback text and a contact phone, checks that both are non-empty, sends them as
 * query parameters of one GET request and reports the outcome in a dialog. Submit taps within 5
 * seconds of the last accepted tap are ignored. Confirming the success dialog closes the screen,
 * while a validation or network error keeps the form open.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.utils.MyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends Activity {
	private Button submitBtn;
	private EditText mInfoView,mPhoneView;
	/**
	 * Starts at 0, so the first tap always passes the 5-second check.
	 */
	private long firstClickTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which is required for window features to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mInfoView = (EditText) findViewById(R.id.feedbackInfo);
		mPhoneView = (EditText) findViewById(R.id.phoneNum);
		submitBtn = (Button) findViewById(R.id.feedback_submit_btn);
	}
	// 处理点击事件
			public void onBackBtnClick(View v) {
				finish();
			}

			/**
			 * 提交
			 * @param v
			 */
			public void onSubmitBtnClick(View v) {
				// Example: with a tap accepted at t=10000, a tap at 13000 (difference 3000) is
				// ignored and one at 15001 is accepted. The time is recorded before validation, so
				// a tap rejected for an empty field also starts the 5-second wait.
				if ((System.currentTimeMillis() - this.firstClickTime) > 5000) {
					this.firstClickTime = System.currentTimeMillis();
					String info = mInfoView.getText().toString();
					String phone = mPhoneView.getText().toString();

					if (info == null || info.length() == 0) {
						showDialog("请填写反馈内容", false);
						return;
					}
					if (phone == null || phone.length() == 0) {
						showDialog("请填写联系方式", false);
						return;
					}

					HttpUtils http = new HttpUtils();
					// The whole payload travels in the query string of a GET request.
					String url = getParams(info, phone);
					http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Any completed response counts as success, because the response body
							// is never read.
							showDialog("谢谢您的宝贵意见！", true);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showDialog("提交失败！", false);
						}

						@Override
						public void onStopped() {
							super.onStopped();
						}
					});
				}
			}

			/**
			 * isFinish decides whether confirming the dialog also closes the activity; errors
			 * leave the form open for another try. Nothing is shown once the screen is finishing.
			 */
			private void showDialog(String message, final boolean isFinish) {
				// The answer may come after the user has left the screen
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (isFinish) {
									finish();
								}
							}
						}).show();
			}

			private String getParams(String info, String phone) {
				// phone and info are URL-encoded as UTF-8 so that spaces, "&" and non-ASCII text
				// cannot break the query. The token is appended as returned, and the last three
				// fields are always sent empty.
				StringBuilder builder = new StringBuilder("http://app.videoportal.example/liaontv/useroperation_saveUserFeedback.do?");
				try {
					builder.append("userfeedbackVo.phoneNum=").append(URLEncoder.encode(phone, "UTF-8"));
					builder.append("&userfeedbackVo.token=").append(MyUtil.getDeviceToken(this));
					builder.append("&userfeedbackVo.feedbackInfo=").append(URLEncoder.encode(info, "UTF-8"));
					builder.append("&userfeedbackVo.qqNumber=").append("");
					builder.append("&userfeedbackVo.nickName=").append("");
					builder.append("&userfeedbackVo.mailAddress=").append("");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return builder.toString();
			}
}
