package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtario.semusicgo.GCMIntentService;
import com.obtario.semusicgo.Loader;
import com.obtario.semusicgo.Portal;
import com.obtario.semusicgo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app on Robolectric (the host) as Android would, with the version and push stand-in
 * servers up on their usual ports: the launcher Loader checks the version and opens Portal, which
 * registers the device for push. Prints what each screen shows and what the game stand-in was
 * told. Not one of the tests (its name does not end in Test); run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private int told;

	@Test
	public void start() throws Exception {
		VersionServer versions = new VersionServer();
		PushServer push = new PushServer(PushServer.DEFAULT_PORT);
		try {
			Application app = RuntimeEnvironment.getApplication();
			int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			versions.release(Uri.parse(app.getString(R.string.check_Version_url)).getPath(), version, "http://127.0.0.1:18081/musicgo.apk");
			Activity loader = Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			for (long end = System.currentTimeMillis() + 20000; !loader.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			show(loader);
			Intent next = shadowOf(loader).getNextStartedActivity();
			if (next == null) {
				return;
			}
			Activity portal = Robolectric.buildActivity(Portal.class, next).setup().get();
			// Android runs the push service that the registration was handed to
			Intent registration = shadowOf(app).getNextStartedService();
			ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
			for (long end = System.currentTimeMillis() + 20000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			show(portal);
		} finally {
			versions.stop();
			push.stop();
		}
	}

	private void show(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		List<ShadowLog.LogItem> game = ShadowLog.getLogsForTag("game");
		for (; told < game.size(); told++) {
			System.out.println("game was told: " + game.get(told).msg);
		}
	}

	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
