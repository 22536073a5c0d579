/*
 * Builds a repeating watermark background for a view. The given text and a fixed default text are
 * measured, drawn tilted on a transparent bitmap tile, and wrapped in a drawable that repeats in
 * both directions. setWaterMarkBackground passes the view's context to executeGenerateTask, which
 * runs the drawing through TaskControllerImpl and reports the drawable, or null on failure, to a
 * callback that applies it to the view. The two measurement helpers turn a text width into the
 * horizontal and vertical span of that text once tilted.
 */
package com.ixtalor.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.task.TaskControllerImpl;

public class WaterMarkHelper {

    /**
     * 文字间距
     */
    private static final int WATER_MARK_DEFAULT_OFFSET = 30;

    /**
     * 文字右边留白
     */
    private static final int WATER_MARK_DEFAULT_RIGHT = 75;

    /**
     * 文字旋转角度
     */
    private static final float WATER_MARK_DEFAULT_ROTATE = 33f;

    /**
     * 文字内容
     */
    private static final String WATER_MARK_DEFAULT_TEXT = "3011游戏";

    /**
     * 文字上边留白
     */
    private static final int WATER_MARK_DEFAULT_TOP = 75;


    /**
     * 为控件设置水印背景
     *
     * @param view 控件
     * @param text 水印
     */
    public static void setWaterMarkBackground(final View view, String text) {
        executeGenerateTask(view.getContext(), text, new Callback.Callable<Drawable>() {
            @Override
            public void call(final Drawable result) {
                // A null result means generation threw, and the view keeps its current background.
                if (result != null) {
                    // view.post queues setBackground on the view's UI thread, because the callback
                    // runs from wherever TaskControllerImpl executed the task.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackground(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * 在线程中处理生成
     *
     * @param context                       安卓上下文
     * @param text                          水印字符串
     * @param onGenerateCompletedCallback   生成完成的回调
     */
    private static void executeGenerateTask(final Context context, final String text, final Callback.Callable<Drawable> onGenerateCompletedCallback) {
        // The drawing runs in a Runnable handed to TaskControllerImpl, and the callback is invoked
        // only from inside that run.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.density = context.getResources().getDisplayMetrics().density;

                    // This pixel size sets the text size and also serves as the left margin and
                    // part of the gap between columns.
                    float textSize = DisplayHelper.dp2px(context, 10);
                    textPaint.setTextSize(textSize);
                    int tw = (int) textPaint.measureText(text);
                    int appTw = (int) textPaint.measureText(WATER_MARK_DEFAULT_TEXT);

                    int appWidth = measurementWidth(appTw);
                    int textWidth = measurementWidth(tw);
                    // Only the given text's width sets the row height. With tw = 100 this is
                    // ceil(sqrt(1000)) = 32, while the width is 95.
                    int height = measurementHeight(tw);

                    // 拼装背景图样式
                    int width = (int) (WATER_MARK_DEFAULT_RIGHT + WATER_MARK_DEFAULT_OFFSET + appWidth + 2 * textSize + textWidth);
                    // With textSize 30, both widths 95 and height 32, the tile is 75 + 30 + 95 +
                    // 60 + 95 = 355 wide and 150 + 2 × 62 = 274 tall, holding two rows of two
                    // tilted texts.
                    int tileHeight = (int) (2 * WATER_MARK_DEFAULT_TOP + 2 * (textSize + height));

                    // 绘制画布
                    Bitmap bitmap = Bitmap.createBitmap(width, tileHeight, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    // Zero alpha keeps every pixel between the texts transparent.
                    canvas.drawColor(0x00FFFFFF);

                    TextPaint whitePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    whitePaint.density = context.getResources().getDisplayMetrics().density;
                    whitePaint.setColor(0xB3DEDEDE);  // 烟白色
                    // setAlpha after setColor replaces the 0xB3 alpha byte, so text is drawn at
                    // alpha 105 out of 255.
                    whitePaint.setAlpha(105); // 透明度
                    whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    whitePaint.setAntiAlias(true);
                    whitePaint.setTextAlign(Paint.Align.LEFT);
                    whitePaint.setFakeBoldText(false);
                    whitePaint.setTextSkewX(0);
                    whitePaint.setTextSize(textSize);

                    // 移动到第一行起点
                    canvas.translate(textSize, height + textSize + WATER_MARK_DEFAULT_TOP);

                    // 输出第一行(下1)
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    // Rotating by -33 degrees tilts the text up to the right, and rotating back
                    // right after keeps the next translate in unrotated tile coordinates.
                    canvas.drawText(text, 0, 0, whitePaint);
                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);

                    // 输出第一行(APP水印)
                    canvas.translate(textWidth + WATER_MARK_DEFAULT_OFFSET + textSize, 0);
                    // The preceding translate moves right by the given text's tilted width plus
                    // spacing, so the default text sits beside it in the first row.
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(WATER_MARK_DEFAULT_TEXT, 0, 0, whitePaint);
                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);

                    // 输出第二行(APP水印)
                    canvas.translate(-(textWidth + WATER_MARK_DEFAULT_OFFSET + textSize), textSize + height + WATER_MARK_DEFAULT_TOP);
                    // Moving back left and one row down puts the default text in the left column
                    // of the second row, so the two texts swap columns between rows and alternate
                    // across repeated tiles.
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(WATER_MARK_DEFAULT_TEXT, 0, 0, whitePaint);
                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);

                    // 输出第二行(下1)
                    canvas.translate(appWidth + WATER_MARK_DEFAULT_OFFSET + textSize, 0);
                    // This column offset uses the default text's width, mirroring the first row's
                    // layout.
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(text, 0, 0, whitePaint);

                    // 设置画布
                    canvas.save();
                    canvas.restore();

                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                    // Repeating on both axes lets one small tile cover a view of any size.
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bd.setDither(true);

                    if (onGenerateCompletedCallback != null) {
                        onGenerateCompletedCallback.call(bd);
                    }
                } catch (Exception e) {
                    // Any exception while measuring or drawing is printed and reported as a null
                    // drawable, which setWaterMarkBackground ignores.
                    e.printStackTrace();
                    if (onGenerateCompletedCallback != null) {
                        onGenerateCompletedCallback.call(null);
                    }
                }
            }
        });
    }

    /**
     * 水印的宽度计算(勾股定理)
     *
     * @param tw        当前文字的宽度
     * @return          要偏移的宽度
     */
    private static int measurementWidth(int tw) {
        // Integer division runs first, so for tw = 100 this gives sqrt(10000 / 10 * 9) =
        // sqrt(9000), ceil 95; the pair with measurementHeight keeps width² + height² close to
        // tw².
        return (int) Math.ceil(Math.sqrt(((tw * tw) / 10 * 9)));
    }

    /**
     * 水印的高度计算(勾股定理)
     *
     * @param tw        当前文字的宽度
     * @return          要偏移的高度
     */
    private static int measurementHeight(int tw) {
        // Integer division truncates before the root. tw = 100 gives ceil(sqrt(1000)) = 32, and
        // measurementWidth gives 95, so 95² + 32² = 10049 ≈ 100².
        return (int) Math.ceil(Math.sqrt((tw * tw) / 10));
    }
}
