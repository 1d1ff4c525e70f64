package jp.drasavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;


/**
 * The program's start (README): starts the stand-in server, launches SplashActivity as the launcher
 * does, runs the loopers until MainActivity shows, prints the texts on its screen and writes a PNG of it
 * (target/main-screen.png). Run it with: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

	@Test
	public void start() throws Exception {
		Activity current = TestSupport.startMain();
		// This runs 60 rounds of 50 ms, about 3 s of both looper time and real time.
		for (int i = 0; i < 60; i++) { // the main screen's pages load their lists
			// idleFor advances the looper clock so delayed posts run, and the sleep gives
			// background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		View root = current.getWindow().getDecorView();
		System.out.println("screen: " + current.getClass().getName());
		for (String text : TestSupport.texts(root)) System.out.println("text: " + text);
		// At xhdpi (density 2), the 360 × 640 dp screen is 720 × 1280 px.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing real pixels depends on the NATIVE graphics mode set on this class.
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png.getAbsolutePath());
	}
}
