/*
 * A live wallpaper that shows seven full-screen images in turn, one every interval milliseconds,
 * each drawn centred on the surface. The engine schedules drawFrame through a Handler while the
 * wallpaper is visible. Each call reads the delay from the "listPref" preference, advances
 * frameIndex through 1 to 7, and posts itself again. On each surface size change, a background
 * task rescales all seven images to the surface size and tick is reset. Until frame7 is set and
 * more than seven draws have passed, a white "loading.." screen shows instead. Hiding the
 * wallpaper, destroying its surface or destroying the engine cancels the pending callback.
 */
package com.app.prankies.saibabalivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class Wallpapers extends WallpaperService {
	/**
	 * Delay in milliseconds between frames, read again on every drawFrame call.
	 */
	public int interval;
	public String intervalPref;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


public class WallpaperEngine extends Engine
        implements SharedPreferences.OnSharedPreferenceChangeListener {
		public final Handler handler = new Handler();
		public final Paint paint = new Paint();
		public boolean visible;

		public int width, height;
		/**
		 * Cycles 1 through 7; it starts at 0 so the first draw advances it to frame 1.
		 */
		public int frameIndex = 0;
		/**
		 * Counts draws since the last surface change; frames replace the loading screen only once
		 * it exceeds 7.
		 */
		public int tick = 0;
		/**
		 * Decoded unscaled at construction so the loading screen has an image before
		 * BitmapLoadTask replaces it with a scaled copy.
		 */
		public Bitmap frame1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg1);
		/**
		 * This and the following frames stay null until BitmapLoadTask assigns them.
		 */
		public Bitmap frame2;
		public Bitmap frame3;
		public Bitmap frame4;
		public Bitmap frame5;
		public Bitmap frame6;
		public Bitmap frame7;

		public SharedPreferences prefs;

		/**
		 * The single Runnable posted to handler, so removeCallbacks with it cancels any pending
		 * frame.
		 */
		public final Runnable drawRunner = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public WallpaperEngine() {
			// Setup the paint
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			prefs = getSharedPreferences("preferences", MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			getResources();

		}

		public void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;

			try {
				// A missing, non-numeric or null value falls back to 2000 through the catch below.
				intervalPref = prefs.getString("listPref", "2000");
				interval = Integer.parseInt(intervalPref);

			} catch (Exception e) {
				interval = 2000;
			}

			System.out.println(interval);

			try {
				c = holder.lockCanvas();
				if (c != null) {

					c.save();

					// Centres the image: on a 1080x1920 surface an unscaled 500x800 frame1 is
					// drawn at (540-250, 960-400) = (290, 560); a scaled frame lands at (0, 0).
					int centerY = height / 2;
					int centerX = width / 2;
					int offsetHeight = frame1.getHeight() / 2;
					int offsetWidth = frame1.getWidth() / 2;

					// next frame of the animation
					frameIndex++;
					// Wraps 7 back to 1, giving the order 1,2,...,7,1,...
					if (frameIndex == 8) {
						frameIndex = 1;
					}

					tick++;

					c.restore();

					try {
						// The first seven draws after each surface change, and any until the frames
						// are scaled in the background (frame7 is set last), show the loading
						// screen; tick is reset to 0 in onSurfaceChanged.
						if (tick > 7 && frame7 != null) {

							if (frameIndex == 1) {
								c.drawBitmap(frame1, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}

							if (frameIndex == 2) {
								c.drawBitmap(frame2, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}
							if (frameIndex == 3) {
								c.drawBitmap(frame3, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}
							if (frameIndex == 4) {
								c.drawBitmap(frame4, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}
							if (frameIndex == 5) {
								c.drawBitmap(frame5, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}
							if (frameIndex == 6) {
								c.drawBitmap(frame6, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}
							if (frameIndex == 7) {
								c.drawBitmap(frame7, centerX - offsetWidth,
										centerY - offsetHeight, paint);
							}

						} else {

							// This local paint fills the background white and then draws the green
							// text, while frame1 is drawn with the engine's field paint.
							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							c.drawPaint(paint);

							paint.setColor(Color.GREEN);
							paint.setTextSize(40); // Set size in pixels
							c.drawBitmap(frame1, centerX - offsetWidth,
									centerY - offsetHeight, this.paint);
							// The text shows on three of every seven draws, so it blinks.
							if (frameIndex == 1 || frameIndex == 2
									|| frameIndex == 3) {
								c.drawText("loading..", centerX, centerY, paint);
							}
						}

					} catch (Exception e) {

					}
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing before reposting keeps at most one pending callback, even when drawFrame is
			// also called from onOffsetsChanged, onSurfaceChanged or onVisibilityChanged.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, interval);
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// drawFrame reads listPref from these default preferences, which replace the ones
			// assigned in the constructor.
			prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// draw frame when scroll the wallpaper
			drawFrame();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

			getResources();

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			// Restarts the loading screen for the new size.
			tick = 0;

			// Scale the frames to the surface size in the background
			new BitmapLoadTask().execute(new String[]{" "});
			drawFrame();

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With visible false, a drawFrame still in progress does not post another frame.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		public class BitmapLoadTask extends AsyncTask{

			@Override
			public Object doInBackground(Object[] params) {
				try {
					// Each image is stretched to exactly width by height; frame7 is assigned last,
					// which drawFrame uses as its sign that all seven are ready.
					frame1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg1), width, height, true);
					frame2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg2), width, height, true);
					frame3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg3), width, height, true);
					frame4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg4), width, height, true);
					frame5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg5), width, height, true);
					frame6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg6), width, height, true);
					frame7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg7), width, height, true);
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onProgressUpdate(Object[] values) {
				// Logs the first progress value under the ANDRO_ASYNC tag; the cast requires the
				// values array to be a String[].
				String[] progress = (String[]) values;
				Log.d("ANDRO_ASYNC", progress[0]);
			}
			
		}

	}

}
