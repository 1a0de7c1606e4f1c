/*
 * Runs the wallpaper engine under Robolectric with native graphics: attach gives it a Surface that
 * paints into the screen bitmap and counts draws. Frame scaling runs as AsyncTask work on a paused
 * executor, so the engine has scaled frames only after scaleFrames runs. Timing is checked by
 * advancing the main looper's clock and reading its next scheduled task.
 */
package com.app.prankies.saibabalivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Drives the wallpaper as its host does; the test gives only the host's surface and clock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpapersTest {
	static final int W = 90, H = 160;
	/** bg1..bg7 */
	static final int[] FRAMES = {0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF00838F, 0xFF1565C0,
			0xFF6A1B9A, 0xFF5D4037};

	final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Goes up on every lockCanvas, so it counts draw passes, not distinct frames shown.
	 */
	int draws;
	Wallpapers service;
	Wallpapers.WallpaperEngine engine;

	@Before
	public void attach() {
		// Done before the engine is created, so any scaling work the engine queues waits in
		// background until scaleFrames runs it.
		ShadowPausedAsyncTask.overrideExecutor(background);
		service = Robolectric.setupService(Wallpapers.class);
		engine = (Wallpapers.WallpaperEngine) service.onCreateEngine();
		// Reflection sets the state a host sets when it attaches the engine, and the anonymous
		// Surface sends every canvas lock to screen.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				draws++;
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		});
		engine.onCreate(engine.getSurfaceHolder());
	}

	void changeSurface() {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, W, H);
	}

	void scaleFrames() {
		// The order matters: the executor finishes the scaling work, then idling the main looper
		// delivers the results to the engine.
		background.runAll();
		shadowOf(getMainLooper()).idle();
	}

	void advance(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The time from now to the earliest task on the main looper, which these tests treat as the
	 * engine's next redraw.
	 */
	long nextDrawIn() {
		return shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis()
				- SystemClock.uptimeMillis();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(service);
	}

	boolean shows(int colour) {
		for (int x = 0; x < W; x++)
			for (int y = 0; y < H; y++)
				if (screen.getPixel(x, y) == colour)
					return true;
		return false;
	}

	@Test
	public void hostFindsTheWallpaperInTheManifestAndGetsAnEngine() throws Exception {
		WallpaperInfo info = new WallpaperInfo(service, service.getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		assertEquals(Wallpapers.class.getName(), info.getServiceName());
		assertEquals("android.permission.BIND_WALLPAPER", info.getServiceInfo().permission);
		assertEquals(WallpaperSettings.class.getName(), info.getSettingsActivity());
		// Frame one is already decoded when the engine is created, before any surface size is
		// known.
		assertEquals(FRAMES[0], engine.frame1.getPixel(0, 0));
	}

	@Test
	public void surfaceChangeScalesTheFramesInTheBackgroundAndDraws() {
		engine.tick = 20;
		changeSurface();
		assertEquals(W, engine.width);
		assertEquals(H, engine.height);
		// A surface change resets tick from 20 to 1 and draws once, while the seventh frame stays
		// null until the queued scaling runs.
		assertEquals(1, engine.tick);
		assertEquals(1, draws);
		assertNull(engine.frame7);
		scaleFrames();
		Bitmap[] frames = {engine.frame1, engine.frame2, engine.frame3, engine.frame4,
				engine.frame5, engine.frame6, engine.frame7};
		for (int i = 0; i < 7; i++) {
			assertEquals(W, frames[i].getWidth());
			assertEquals(H, frames[i].getHeight());
			assertEquals(FRAMES[i], frames[i].getPixel(W / 2, H / 2));
		}
	}

	@Test
	public void loadingScreenWithBlinkingTextShowsForSevenDrawsAndUntilTheFramesAreScaled() {
		changeSurface();
		for (int step = 1; step <= 9; step++) {
			assertEquals(Color.WHITE, screen.getPixel(0, 0));
			assertEquals(FRAMES[0], screen.getPixel(W / 2 - 5, H / 2 + 5));
			// The text shows on three draws out of every seven: step 1 gives 0 < 3, which is true;
			// step 4 gives 3, which is false; step 8 wraps to 0 and shows again, because the
			// frames are never scaled here.
			assertEquals("step " + step, (step - 1) % 7 < 3, shows(Color.GREEN));
			screen.eraseColor(Color.BLACK);
			engine.drawFrame();
		}
	}

	@Test
	public void fromTheEighthDrawFramesOneToSevenFillTheSurfaceInTurn() {
		changeSurface();
		scaleFrames();
		engine.onVisibilityChanged(true);
		// changeSurface and the visibility change each draw once, and five intervals give draws
		// three to seven, so the loop's first interval makes the eighth draw, which shows frame
		// one.
		advance(5 * 2000);
		for (int i = 0; i < 8; i++) {
			advance(2000);
			assertEquals(FRAMES[i % 7], screen.getPixel(0, 0));
			assertEquals(FRAMES[i % 7], screen.getPixel(W - 1, H - 1));
		}
	}

	@Test
	public void nextDrawComesListPrefMillisecondsLater() {
		engine.onVisibilityChanged(true);
		assertEquals(2000, nextDrawIn());
		prefs().edit().putString("listPref", "500").commit();
		// A changed preference does not move the redraw already scheduled; it applies from the
		// next one.
		assertEquals(2000, nextDrawIn());
		advance(2000);
		assertEquals(500, nextDrawIn());
		prefs().edit().putString("listPref", "soon").commit();
		advance(500);
		// A value that cannot be parsed falls back to the 2000 ms default.
		assertEquals(2000, nextDrawIn());
	}

	@Test
	public void drawsAndSchedulesOnlyWhileVisible() {
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		// Showing the wallpaper and changing the offset each draw at once.
		assertEquals(2, draws);
		advance(2000);
		assertEquals(3, draws);
		engine.onVisibilityChanged(false);
		// A redraw loop still running while the wallpaper is hidden, after its surface is
		// destroyed, or after onDestroy would add about five draws per ten-second wait and break
		// the total of six.
		advance(10000);
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		advance(10000);
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		advance(10000);
		assertEquals(6, draws);
	}

	@Test
	public void userPicksAnotherIntervalInTheSettingsAndTheEngineRedrawsAfterIt() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		ListPreference interval = (ListPreference) settings.findPreference("listPref");
		// Clicking the first row opens the interval list dialog; picking its first entry selects
		// half a second.
		shadowOf(settings.getListView()).performItemClick(0);
		shadowOf(getMainLooper()).idle();
		shadowOf(((AlertDialog) interval.getDialog()).getListView()).performItemClick(0);
		shadowOf(getMainLooper()).idle();
		assertEquals("Half a second", interval.getEntry());
		engine.onVisibilityChanged(true);
		// The visibility change draws once, and the next draw comes exactly 500 ms later.
		advance(499);
		assertEquals(1, draws);
		advance(1);
		assertEquals(2, draws);
	}
}
