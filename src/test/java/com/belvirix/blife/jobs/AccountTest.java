/*
 * Drives the account screens through Robolectric against the stub server. Each test checks toasts,
 * view texts, the server's stored state and the push tags. The helpers type, press and click act
 * on views directly, then idle the main looper so posted work runs. Anything answered by a network
 * request is awaited with waitForToast, because its result comes back from a background task.
 * AppTest resets the server before each test, but the static XGPushManager tag set is not reset,
 * so tests that check tags clear it first.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.ChooseAreaActivity;
import com.belvirix.blife.activity.ChooseAreaCheckActivity;
import com.belvirix.blife.activity.ForgetPwdActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.activity.RegisterActivity;
import com.lanrilor.custom.view.WheelView;
import com.tencent.android.tpush.XGPushManager;

/** Accounts: log in/out, registering, passwords, profile, home address. */
public class AccountTest extends AppTest {

	/**
	 * Sets the text on a view of a Dialog or an Activity; any other object fails the cast to
	 * Activity.
	 */
	private static void type(Object on, int id, String s) {
		((TextView) (on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((Activity) on).findViewById(id))).setText(s);
	}

	/**
	 * Idles the main looper after the click so the handler's posted work has run before the test
	 * goes on.
	 */
	private static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * While logged out, the login button on the "my" tab opens the login dialog, which is then the
	 * latest dialog.
	 */
	private Dialog loginDialog(MainActivity main) {
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_logins);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * answer is the toast text awaited; the login result comes back from a background request.
	 */
	private void login(Dialog d, String tel, String pwd, String answer) {
		type(d, R.id.et_user_name, tel);
		type(d, R.id.et_password, pwd);
		press(d, R.id.btn_login);
		waitForToast(answer);
	}

	private MyInfoActivity profile(MainActivity main) {
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_info);
		return next(main, MyInfoActivity.class);
	}

	/** Picks row i of the latest list dialog once it is up. */
	private void pick(String title, int i) {
		// Waits for both showing and title, because the previous list dialog may still be the
		// latest one. The titles tell the community, building and house steps apart.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks district i of the first city on the wheels w, then asks ca for its communities. */
	private void district(ChooseAreaActivity ca, Dialog w, int i) {
		((WheelView) w.findViewById(R.id.areaWheel)).performItemClick(null, i, i);
		// Confirms the wheels, then asks ChooseAreaActivity for the communities of the chosen
		// district.
		press(w, R.id.chooseOK_btn);
		click(ca, R.id.ca_area_btn);
	}

	/** Picks the first community, its building b and that building's first house. */
	private void pickHome(int b) {
		pick("请选择小区", 0);
		pick("请选择楼栋", b);
		pick("请选择房号", 0);
	}

	/** The wheels dialog of ChooseAreaActivity. */
	private Dialog wheels() {
		// The wheels dialog is the one holding chooseOK_btn; it appears only after the regions
		// have loaded.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chooseOK_btn) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The user comes back to a. */
	private void back(Activity a) {
		// Only onResume is called, so this checks screens that refresh their data on resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	private void sendCode(Activity a, String tel, String answer) {
		type(a, R.id.user_phone, tel);
		click(a, R.id.yanzheng_btn);
		waitForToast(answer);
	}

	/**
	 * Fills both password fields and the code, then clicks register_btn, which ForgetPwdActivity
	 * uses too.
	 */
	private void submit(Activity a, String pwd, String pwds, String code) {
		type(a, R.id.user_pwd, pwd);
		type(a, R.id.user_pwds, pwds);
		type(a, R.id.yanzheng, code);
		click(a, R.id.register_btn);
	}

	@Test
	public void logInAndOut() {
		XGPushManager.getTags().clear();
		MainActivity main = start();
		Dialog d = loginDialog(main);
		login(d, "13800000001", "123456", "登录成功！");
		assertFalse(d.isShowing());
		assertEquals("退出登录", text(main, R.id.setting_btn_logins));
		// Logging in adds the user's push tag and logging out removes it.
		assertTrue(XGPushManager.getTags().contains("userid1"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_pwd).getVisibility());
		click(main, R.id.setting_btn_logins);
		assertEquals("已退出登录", toast());
		assertNull(app().user);
		assertFalse(XGPushManager.getTags().contains("userid1"));
		assertEquals("登录", text(main, R.id.setting_btn_logins));
		// After a restart there is still no user, so the logout was stored and not only cleared in
		// memory.
		restart();
		assertNull(app().user);
	}

	@Test
	public void loginChecks() {
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_info);
		// The profile button opens no activity while logged out; it opens the login dialog
		// instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog d = ShadowDialog.getLatestDialog();
		press(d, R.id.btn_login);
		assertEquals("账号或密码不能为空！", toast());
		login(d, "13800000001", "000000", "登录失败！请检查用户名和密码");
		assertTrue(d.isShowing());
		// An offline login shows the network toast and leaves no user behind.
		offline(() -> login(d, "13800000001", "123456", "网络连接失败,请检查网络..."));
		assertNull(app().user);
		login(d, "13800000001", "123456", "登录成功！");
		assertEquals("退出登录", text(main, R.id.setting_btn_logins));
	}

	@Test
	public void register() {
		MainActivity main = start();
		press(loginDialog(main), R.id.btn_user_regist);
		RegisterActivity reg = next(main, RegisterActivity.class);
		sendCode(reg, "13900000009", "发送成功");
		assertEquals("发送成功", text(reg, R.id.yanzheng_btn));
		// The stub server keeps the last code it sent to each number, and the test submits that
		// code.
		submit(reg, "abc123", "abc123", server.lastSms("13900000009"));
		waitForToast("注册成功！");
		assertEquals("abc123", server.password("13900000009"));
	}

	@Test
	public void registerChecks() {
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_register);
		RegisterActivity reg = next(main, RegisterActivity.class);
		click(reg, R.id.yanzheng_btn);
		assertEquals("请输入手机号码", toast());
		type(reg, R.id.user_phone, "13900000009"); // no code asked for: an empty code field is none
		submit(reg, "abc123", "abc123", "");
		assertEquals("请输入正确的手机号码", toast());
		sendCode(reg, "1380000000", "发送成功");
		submit(reg, "abc123", "abc123", server.lastSms("1380000000"));
		assertEquals("请输入格式正确的手机号码.", toast());
		sendCode(reg, "13800000001", "发送成功");
		String code = server.lastSms("13800000001");
		// Each row holds the phone, password, confirmation, code and expected toast. The toast is
		// read right after the click, without waiting.
		String[][] cases = { { "13900000009", "abc123", "abc123", code, "请输入正确的手机号码" }, // not the code's number
				{ "13800000001", "", "", code, "请输入密码" }, { "13800000001", "abc", "abc", code, "密码过短..请重新设置" },
				{ "13800000001", "abc123", "abc124", code, "密码输入不一致" },
				{ "13800000001", "abc123", "abc123", "x" + code, "验证码不正确" } };
		for (String[] c : cases) {
			type(reg, R.id.user_phone, c[0]);
			submit(reg, c[1], c[2], c[3]);
			assertEquals(c[4], toast());
		}
		type(reg, R.id.user_phone, "13800000001");
		submit(reg, "abc123", "abc123", code);
		// A registered number is refused, and its stored password stays as it was.
		waitForToast("用户已存在！");
		assertEquals("123456", server.password("13800000001"));
	}

	@Test
	public void resetPassword() {
		MainActivity main = start();
		Dialog d = loginDialog(main);
		press(d, R.id.forget_pwd);
		ForgetPwdActivity fp = next(main, ForgetPwdActivity.class);
		// A number the server doesn't know gets no code.
		sendCode(fp, "13899999999", "该手机号还没有注册");
		sendCode(fp, "13800000001", "发送成功");
		offline(() -> { // a code not sent is no 发送成功
			type(fp, R.id.user_phone, "13800000002");
			click(fp, R.id.yanzheng_btn);
			settle();
		});
		// The failed send shows the network toast instead.
		assertEquals("网络连接失败,请检查网络...", toast());
		sendCode(fp, "13800000002", "发送成功");
		type(fp, R.id.user_phone, "13800000001"); // not the code's number
		submit(fp, "newpw1", "newpw1", server.lastSms("13800000002"));
		assertEquals("请输入正确的手机号码", toast());
		type(fp, R.id.user_phone, "13800000002");
		submit(fp, "newpw1", "newpw1", server.lastSms("13800000002"));
		waitForToast("密码重置成功！");
		// The login dialog opened at the start is still up, so the old password and then the new
		// one are tried in it.
		assertTrue(fp.isFinishing());
		login(d, "13800000002", "654321", "登录失败！请检查用户名和密码");
		login(d, "13800000002", "newpw1", "登录成功！");
	}

	@Test
	public void changePassword() {
		// Logged in before start, so the app opens with the user already set.
		loginAs("13800000002", "654321");
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.btn_pwd);
		Dialog d = ShadowDialog.getLatestDialog();
		press(d, R.id.btn_login);
		assertEquals("密码不能为空!！", toast());
		type(d, R.id.old_password, "000000");
		type(d, R.id.new_password, "abcdef");
		press(d, R.id.btn_login);
		// A wrong old password keeps the dialog open.
		waitForToast("原密码不正确，修改失败");
		assertTrue(d.isShowing());
		type(d, R.id.old_password, "654321");
		press(d, R.id.btn_login);
		waitForToast("修改成功");
		assertFalse(d.isShowing());
		assertEquals("abcdef", server.password("13800000002"));
	}

	@Test
	public void profileKeptAfterRestart() {
		loginAs("13800000002", "654321");
		MyInfoActivity info = profile(start());
		assertEquals("李四", text(info, R.id.myinfo_name_edit));
		type(info, R.id.myinfo_name_edit, "李小四");
		type(info, R.id.myinfo_nickname_edit, "四儿");
		type(info, R.id.myinfo_email_edit, "si@mail.example");
		type(info, R.id.myinfo_id_edit, "430104199001010022");
		click(info, R.id.myinfo_save_btn);
		waitForToast("保存成功");
		assertTrue(info.isFinishing());
		// The second user record on the server carries the new nickname.
		assertEquals("四儿", server.state().getAsJsonArray("users").get(1).getAsJsonObject().get("nickname").getAsString());
		info = profile(restart());
		assertEquals("李小四", text(info, R.id.myinfo_name_edit));
		assertEquals("四儿", text(info, R.id.myinfo_nickname_edit));
		assertEquals("si@mail.example", text(info, R.id.myinfo_email_edit));
		assertEquals("430104199001010022", text(info, R.id.myinfo_id_edit));
	}

	@Test
	public void homeAddress() {
		XGPushManager.getTags().clear();
		loginAs("13800000001", "123456");
		// The restart makes AppContext read the stored user; its community's push tag "1" is then
		// registered.
		MyInfoActivity info = profile(restart());
		assertTrue(XGPushManager.getTags().contains("1"));
		click(info, R.id.myinfo_address_tv);
		ChooseAreaCheckActivity check = next(info, ChooseAreaCheckActivity.class);
		assertEquals("阳光小区", text(check, R.id.ca_area_name));
		click(check, R.id.ca_byedit_btn);
		ChooseAreaActivity ca = next(check, ChooseAreaActivity.class);
		Dialog w = wheels();
		// District 1 of the first city is 天心区.
		district(ca, w, 1);
		assertEquals("湖南省长沙市天心区", text(ca, R.id.ca_address_btn));
		pickHome(0);
		click(ca, R.id.save_btn);
		waitForToast("保存成功");
		assertTrue(ca.isFinishing());
		// Saving moves the push tag from the old community id to the new one, which becomes the
		// user's cid.
		assertTrue(XGPushManager.getTags().contains("2"));
		assertFalse(XGPushManager.getTags().contains("1"));
		String address = "湖南省长沙市天心区-湘江花园-A座-1801";
		// On resume the check screen shows the new address and community.
		back(check);
		assertEquals(address, text(check, R.id.ca_address_name));
		assertEquals("湘江花园", text(check, R.id.ca_area_name));
		check.finish();
		back(info);
		assertEquals(address, text(info, R.id.myinfo_address_tv));
		assertEquals(address, text(profile(restart()), R.id.myinfo_address_tv)); // kept without the profile's own save
		assertEquals(2, app().user.cid);
	}

	@Test
	public void addressChecks() {
		XGPushManager.getTags().clear();
		loginAs("13800000001", "123456");
		restart();
		// Opening the picker offline, with nothing loaded yet, shows the read failure toast.
		offline(() -> {
			Robolectric.setupActivity(ChooseAreaActivity.class);
			waitForToast("读取信息失败,请重试...");
		});
		// An online open loads the regions, so the next offline open still gets its wheels.
		Robolectric.setupActivity(ChooseAreaActivity.class);
		wheels().dismiss();
		ChooseAreaActivity[] a = new ChooseAreaActivity[1];
		offline(() -> a[0] = Robolectric.setupActivity(ChooseAreaActivity.class)); // regions from the cache
		ChooseAreaActivity ca = a[0];
		Dialog w = wheels();
		// District 2 has no communities.
		district(ca, w, 2);
		waitForToast("没有小区信息...");
		// Each row is a community search text and its toast. Rows whose toast starts with 该 first
		// pick the found community; 湘江 also picks building 1, which has no houses.
		String[][] cases = { { "", "请输入小区名称" }, { "不存在", "没有找到小区信息,请重新搜索..." }, { "阳光新城", "该小区没有楼栋信息" },
				{ "湘江", "该楼栋没有房号信息" } };
		for (String[] c : cases) {
			click(ca, R.id.ca_address_btn);
			type(w, R.id.area_edit, c[0]);
			press(w, R.id.edit_btn);
			if (c[1].startsWith("该")) {
				pick("请选择小区", 0);
			}
			if (c[0].equals("湘江")) {
				pick("请选择楼栋", 1);
			}
			waitForToast(c[1]);
		}
		click(ca, R.id.ca_address_btn); // by district first, then by name: the text names the last pick
		district(ca, w, 0);
		pickHome(0);
		click(ca, R.id.ca_area_btn); // a community picked anew, its building pick cancelled: nothing to save
		pick("请选择小区", 0);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Without a full community, building and house pick, the save button stays hidden.
		assertEquals(View.GONE, ca.findViewById(R.id.save_btn).getVisibility());
		click(ca, R.id.ca_address_btn); // the same community again keeps its push tag
		type(w, R.id.area_edit, "阳光小区");
		press(w, R.id.edit_btn);
		pickHome(1);
		click(ca, R.id.save_btn);
		waitForToast("保存成功");
		// The saved address joins the community, building and house with hyphens.
		assertEquals("阳光小区-2栋-201", app().user.address);
		assertTrue(XGPushManager.getTags().contains("1"));
	}

	@Test
	public void profileSaveFails() {
		loginAs("13800000002", "654321");
		MyInfoActivity info = profile(start());
		// An offline save shows the failure toast and leaves the profile screen open.
		offline(() -> {
			click(info, R.id.myinfo_save_btn);
			waitForToast("保存失败,请重试...");
		});
		assertFalse(info.isFinishing());
	}
}
