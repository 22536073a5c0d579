/*
 * Singleton drawing a verification picture. createBitmap picks four characters, saves them as
 * verifyCode, and draws them on a 200x70 light grey picture in random dark colours, then crosses
 * it with four random lines. getVerifyCode returns the code of the last picture drawn, or ""
 * before the first.
 */
package com.ixtalor.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random four-character code on a small picture, for the user to type back.
 */
public class BitmapCodeHelper {
    /**
     * The alphabet leaves out 0, 1, I, O, i, l and o.
     */
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    private static final BitmapCodeHelper helper = new BitmapCodeHelper();
    private final Random random = new Random();
    private String verifyCode = "";

    public static BitmapCodeHelper with() {
        return helper;
    }

    public Bitmap createBitmap() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        // Each call replaces the shared code, so an older picture no longer matches getVerifyCode.
        verifyCode = code.toString();
        Bitmap bitmap = Bitmap.createBitmap(200, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(44);
        paint.setFakeBoldText(true);
        for (int i = 0; i < 4; i++) {
            // Each channel stays below 150, keeping the text darker than the 238 background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters start at x = 20, 64, 108 and 152, with a baseline between 50 and 59.
            canvas.drawText(String.valueOf(verifyCode.charAt(i)), 20 + i * 44, 50 + random.nextInt(10), paint);
        }
        for (int i = 0; i < 4; i++) {
            paint.setStrokeWidth(2);
            canvas.drawLine(random.nextInt(200), random.nextInt(70), random.nextInt(200), random.nextInt(70), paint);
        }
        return bitmap;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
