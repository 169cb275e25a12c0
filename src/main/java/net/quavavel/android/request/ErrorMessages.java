package net.quavavel.android.request;

/**
 * The user's message for a code a request ended with: PayResponse's own codes, the register
 * task's and the sign-in server's.
 */
public class ErrorMessages {

	public static String getMessage(int code) {
		switch (code) {
		case -999:
			return "网络请求失败，请稍后再试";
		case -4:
			return "服务器返回数据有误，请稍后再试";
		case -3:
			return "无法访问网络，请检查网络设置";
		case -2:
			return "请求参数有误，请检查应用配置";
		case 1:
			return "帐号已被注册，请换一个帐号";
		case 2:
			return "帐号不存在";
		case 3:
			return "密码错误";
		case 4:
			return "注册失败，未知异常";
		default:
			return "操作失败，请稍后再试";
		}
	}
}
