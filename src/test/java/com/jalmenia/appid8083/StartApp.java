/*
 * Launches the app's list activity through Flow under Robolectric, prints what Flow.screen reports
 * for it, then draws the whole window into a bitmap and saves it as a PNG under target.
 */
package com.jalmenia.appid8083;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalmenia.appid8083.activities.AppListActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not part of the tests: starts the replacement server, launches the
 * launcher activity under Robolectric, prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppListActivity a = Flow.launch();
		System.out.println("On screen: " + Flow.screen(a));
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, so the window must already be laid out;
		// Bitmap.createBitmap rejects a width or height of 0.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The class's NATIVE graphics mode is what lets this draw real pixels into the bitmap.
		root.draw(new Canvas(shot));
		// The path is relative, so the file lands under the run's working directory, and a target
		// folder must already exist there for the stream to open.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 does not change the output.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
