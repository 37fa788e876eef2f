/*
 * Builds captcha images from one shared instance, so every caller draws from the same Random.
 * updateCaptcha picks CODE_LENGTH characters from CHARS and draws each in a random dark colour at
 * a jittered spot on a white WIDTH×HEIGHT bitmap. It then crosses the bitmap with LINE_COUNT
 * random lines and wraps it in a CaptchaObject.
 */
package com.norsalio.sankong.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random code of letters and digits on a small bitmap.
 */
public class CaptchaUtil {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 120, HEIGHT = 48, CODE_LENGTH = 4, LINE_COUNT = 4;

	/**
	 * Created on the first getInstance call, with no synchronization.
	 */
	private static CaptchaUtil captchaUtil = null;
	private Random random = new Random();

	private CaptchaUtil() {
	}

	public static CaptchaUtil getInstance() {
		if (captchaUtil == null) {
			captchaUtil = new CaptchaUtil();
		}
		return captchaUtil;
	}

	/**
	 * Each call draws a new code on a new bitmap.
	 */
	public CaptchaObject updateCaptcha() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			code.append(CHARS[random.nextInt(CHARS.length)]);
		}
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 48 * 2 / 3 gives a text size of 32 px.
		paint.setTextSize(HEIGHT * 2 / 3);
		paint.setFakeBoldText(true);
		// step = 120 / 5 = 24, so character i starts at x = 12 + 24i plus 0 to 11. The four glyphs
		// start between 12 and 95, and baselines fall between 32 and 43 on the 48 px height.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			canvas.drawText(String.valueOf(code.charAt(i)), step / 2 + i * step + random.nextInt(step / 2),
					HEIGHT * 2 / 3 + random.nextInt(HEIGHT / 4), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return new CaptchaObject(bitmap);
	}

	private int randomColor() {
		// Each channel is 0 to 159, so no colour comes near the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}

	public static class CaptchaObject {

		private Bitmap captchaBitmap;

		CaptchaObject(Bitmap captchaBitmap) {
			this.captchaBitmap = captchaBitmap;
		}

		public Bitmap getCaptchaBitmap() {
			return captchaBitmap;
		}
	}
}
