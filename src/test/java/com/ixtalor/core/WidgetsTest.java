/*
 * Robolectric tests for the core widgets. They cover the image preview dialog's paging, counter,
 * tap-to-close and reload after a pause, the watermark background tiling, and the float window's
 * show, hide, click and drag. Helpers write real PNG files of known sizes, so a loaded bitmap's
 * size tells which picture is shown. They also send single-pointer touch events and find the photo
 * on the visible pager page. Asynchronous loads are awaited with TestSupport.waitFor, and
 * main-looper work is flushed with idle before asserting.
 */
package com.ixtalor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.core.photo.PhotoView;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.core.util.WaterMarkHelper;
import com.ixtalor.core.window.FloatWindow;
import com.ixtalor.core.window.FloatWindowParentLayout;
import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.preview.ImagePreviewDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Files are named by width, and TemporaryFolder.newFile fails on an existing name. Widths
     * within one test must therefore differ.
     */
    private String image(int width, int height) throws Exception {
        File file = folder.newFile(width + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /**
     * The down and event times are the same instant. The return value is whether the view consumed
     * the event.
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Returns the first visible page that has a child and casts that child to PhotoView. Returns
     * null when no page qualifies.
     */
    private static PhotoView shownPhoto(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE && page.getChildCount() > 0) return (PhotoView) page.getChildAt(0);
        }
        return null;
    }

    @Test
    public void imagePreviewPagesThroughPicturesAndClosesOnTap() throws Exception {
        // Starts at index 1, so the 20×30 picture is shown first.
        ImagePreviewDialog dialog = ImagePreviewDialog.show(activity.getFragmentManager(),
                Arrays.asList(image(10, 10), image(20, 30)), 1);
        // Flushes the main looper so the dialog's view exists before the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        TextView counter = (TextView) ResHelper.findViewById(root, "image_preview_toolbar");
        ViewGroup pager = (ViewGroup) ResHelper.findViewById(root, "image_preview_viewpager");
        // The counter reads position plus one over the count, so index 1 of 2 shows "2/2".
        assertEquals("2/2", counter.getText().toString());
        TestSupport.waitFor(() -> shownPhoto(pager).getDrawable() != null);
        // A height of 30 identifies the second picture.
        assertEquals(30, ((BitmapDrawable) shownPhoto(pager).getDrawable()).getBitmap().getHeight());

        // A 200 px rightward swipe goes back one page, giving "1/2" and the picture of height 10.
        touch(pager, MotionEvent.ACTION_DOWN, 50, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 250, 105);
        touch(pager, MotionEvent.ACTION_UP, 250, 105);
        assertEquals("1/2", counter.getText().toString());
        TestSupport.waitFor(() -> shownPhoto(pager).getDrawable() != null);
        assertEquals(10, ((BitmapDrawable) shownPhoto(pager).getDrawable()).getBitmap().getHeight());

        // Tapping the photo closes the dialog, so after idle it is no longer added.
        shownPhoto(pager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void imagePreviewShowsThePictureAgainAfterAPause() throws Exception {
        // A controller is used so the activity's lifecycle can be driven.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ImagePreviewDialog dialog = ImagePreviewDialog.show(game.get().getFragmentManager(), Arrays.asList(image(40, 20)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = (ViewGroup) ResHelper.findViewById(dialog.getView(), "image_preview_viewpager");
        TestSupport.waitFor(() -> shownPhoto(pager).getDrawable() != null);
        // A full pause-to-resume cycle; the picture must be drawn again, and a width of 40
        // identifies it.
        game.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> shownPhoto(pager).getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) shownPhoto(pager).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void waterMarkBecomesARepeatingBackground() throws Exception {
        View view = new View(activity);
        activity.setContentView(view);
        WaterMarkHelper.setWaterMarkBackground(view, "uid 1001");
        // The test waits because the BitmapDrawable background appears asynchronously.
        TestSupport.waitFor(() -> view.getBackground() instanceof BitmapDrawable);
        BitmapDrawable background = (BitmapDrawable) view.getBackground();
        assertEquals(Shader.TileMode.REPEAT, background.getTileModeX());
        assertEquals(Shader.TileMode.REPEAT, background.getTileModeY());
        assertNotNull(background.getBitmap());
    }

    @Test
    public void floatWindowShowsHidesAndIsDragged() {
        // An array, so the click lambda can increment it.
        final int[] clicks = {0};
        View ball = new View(activity);
        ball.setLayoutParams(new FrameLayout.LayoutParams(40, 40));
        ball.setOnClickListener(v -> clicks[0]++);
        FloatWindow window = new FloatWindow.Builder(activity).setContentView(ball).setSidePattern(3)
                .setGravity(Gravity.START | Gravity.TOP).setAlpha(1.0f, 0.5f).build();
        // create alone does not show the window; setVisible toggles it.
        window.create();
        assertFalse(window.isShowing());
        window.setVisible(true);
        assertTrue(window.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the window is shown, the ball's parent is the window's layout.
        FloatWindowParentLayout layout = (FloatWindowParentLayout) ball.getParent();

        // A down and an up at the same point count as one click.
        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layout, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);

        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        long now = SystemClock.uptimeMillis();
        // A 1 px move is not intercepted, so the ball keeps the gesture.
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 11, 11, 0)));
        // A move of 200 by 100 px makes it a drag, which the layout then intercepts.
        touch(layout, MotionEvent.ACTION_MOVE, 210, 110);
        assertTrue(window.isDrag());
        assertTrue(layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 210, 110, 0)));
        // Releasing after a drag adds no click. The layout ends at the asserted position.
        touch(layout, MotionEvent.ACTION_UP, 210, 110);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertEquals(280, layout.getX(), 0.5f);
        assertEquals(99, layout.getY(), 0.5f);

        // Hiding makes isShowing false again.
        window.setVisible(false);
        assertFalse(window.isShowing());
    }
}
