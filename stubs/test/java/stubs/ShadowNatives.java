// Stand-in for the native game engine (libs lua, openal, util and gameclient* that
// GameActivity.loadCLib loads): a Robolectric shadow of com.prirotor.lib.Natives whose native
// methods print their call and do nothing else.
package stubs;

import android.graphics.Canvas;

import com.prirotor.lib.Natives;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Natives.class)
public class ShadowNatives {

	private static void call(String name, Object... args) {
		String list = Arrays.deepToString(args);
		System.out.println("[engine] " + name + "(" + list.substring(1, list.length() - 1) + ")");
	}

	@Implementation
	protected static void NativeInit(Canvas canvas, int w, int h) {
		call("NativeInit", canvas, w, h);
	}

	@Implementation
	protected static void NativeQuit() {
		call("NativeQuit");
	}

	@Implementation
	protected static void NativeRender() {
		call("NativeRender");
	}

	@Implementation
	protected static void NativeTouch(int action, int x, int y, int index) {
		call("NativeTouch", action, x, y, index);
	}

	@Implementation
	protected static void NativeKeyDown(int keyCode, int action) {
		call("NativeKeyDown", keyCode, action);
	}

	@Implementation
	protected static void NativeKeyUp(int keyCode, int action) {
		call("NativeKeyUp", keyCode, action);
	}

	@Implementation
	protected static void NativePauseAudios() {
		call("NativePauseAudios");
	}

	@Implementation
	protected static void NativeResumeAudios() {
		call("NativeResumeAudios");
	}

	@Implementation
	protected static void NativeAlixPayResult(String result) {
		call("NativeAlixPayResult", result);
	}

	@Implementation
	protected static void NativeOnClientPaused() {
		call("NativeOnClientPaused");
	}

	@Implementation
	protected static void NativeOnClientResumed(long pauseTime) {
		call("NativeOnClientResumed", pauseTime);
	}

	@Implementation
	protected static void NativeSetAppInfo(String apkPath, String dataPath) {
		call("NativeSetAppInfo", apkPath, dataPath);
	}

	@Implementation
	protected static void NativeSetMills(long mills) {
		call("NativeSetMills", mills);
	}

	@Implementation
	protected static void NativeSetInputString(String input) {
		call("NativeSetInputString", input);
	}

	@Implementation
	protected static void NativeInitBuffImage(Canvas canvas) {
		call("NativeInitBuffImage", canvas);
	}

	@Implementation
	protected static void NativeUpdateSDKInfo(String info) {
		call("NativeUpdateSDKInfo", info);
	}
}
