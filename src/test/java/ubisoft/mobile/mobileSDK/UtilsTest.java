/*
 * Robolectric tests of the device helpers in Utils: carrier codes, country, date format and
 * storage path, posting a native call to the UI thread, and copying an asset to a file.
 */
package ubisoft.mobile.mobileSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.*;
import android.telephony.TelephonyManager;

import com.calranor.motoheroz.CustomNativeActivity;

import host.NativeCalls;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	@Config(qualifiers = "mcc310-mnc004")
	public void deviceInfo() {
		CustomNativeActivity game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
		assertSame(game, Utils.GetGameActivity());
		assertTrue(Utils.getExternalStoragePath().endsWith("/"));
		assertEquals("310", Utils.getMCC());
		assertEquals("4", Utils.getMNC());
		assertTrue(Utils.getDeviceDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty network country makes getCountry fall back to the default locale's country.
		shadowOf(tm).setNetworkCountryIso("");
		assertEquals(Locale.getDefault().getCountry(), Utils.getCountry());
		shadowOf(tm).setNetworkCountryIso("fr");
		assertEquals("fr", Utils.getCountry());
	}

	@Test
	public void cppInUiThreadAndPrepareFile() throws Exception {
		CustomNativeActivity game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
		NativeCalls.clear();
		Utils.CppInUIThrd(5, 7);
		// CppInUIThrd only posts the call, so nothing is recorded until the main looper runs.
		assertTrue(NativeCalls.named("CallCppFunction").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Utils.CallCppFunction(5, 7)]", NativeCalls.named("CallCppFunction").toString());

		File dest = new File(game.getCacheDir(), "config.copy");
		Utils.PrepareFile("/config", dest.getPath());
		String copied = new String(Files.readAllBytes(dest.toPath()));
		assertTrue(copied.contains("apkPrefix=ptgame"));
		// A missing asset leaves the earlier copy unchanged instead of emptying or deleting it.
		Utils.PrepareFile("/no-such-asset", dest.getPath());
		assertEquals(copied, new String(Files.readAllBytes(dest.toPath())));
	}
}
