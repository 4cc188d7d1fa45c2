package com.fenvevan.flowsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevan.flowsdk.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas.RoundRectPaintHistoryEvent;

import java.util.ArrayList;
import java.util.List;

/** The battery's level bar and its charge animation, drawn on a 200x100 view. */
public class BatteryViewTest extends AppTestBase {
    private static final int GREEN = Color.parseColor("#70F18A");

    @Test
    public void levelBarFollowsThePowerWithinItsRangeAndIsRedWhenLow() {
        BatteryView view = laidOut();
        view.setPower(50);
        RoundRectPaintHistoryEvent bar = drawnBar(view);
        // The bar's right edge scales as 186 × power / 100.
        assertEquals(4f, bar.left, 0f); // inside the outline: border + margin
        assertEquals(93f, bar.right, 0.01f); // half of 200 - 10 (nub) - 2 - 2
        assertEquals(Color.BLACK, bar.paint.getColor());

        view.setPower(10);
        bar = drawnBar(view);
        // 10% of 186 is 18.6; this low level draws red.
        assertEquals(18.6f, bar.right, 0.01f);
        assertEquals(Color.RED, bar.paint.getColor());

        // Power is clamped to 0..100.
        view.setPower(150);
        assertEquals(100, view.getPower());
        assertEquals(186f, drawnBar(view).right, 0.01f);
        view.setPower(-5);
        assertEquals(0, view.getPower());
    }

    @Test
    public void chargingDrawsGreenAndStepsThePowerUpUntilSwitchedOff() {
        BatteryView view = laidOut();
        view.setPower(5);
        view.setCharge(true);
        assertEquals(GREEN, drawnBar(view).paint.getColor());
        List<Integer> seen = new ArrayList<>();
        waitFor(() -> {
            // Records only changes, so the list shows each step once.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != view.getPower()) {
                seen.add(view.getPower());
            }
            return view.getPower() == 30;
        }, 3000);
        // a tick every 300 ms after the first 500, in steps of 10
        assertTrue(seen.toString(), List.of(5, 10, 20, 30).containsAll(seen));

        view.setCharge(false);
        // 700 ms would cover two ticks, but the power stays at 30.
        runFor(700);
        assertEquals(30, view.getPower());
        assertEquals(Color.BLACK, drawnBar(view).paint.getColor());
    }

    @Test
    public void chargingStopsWhileTheViewIsOffTheWindowAndGoesOnWhenBack() {
        // The charge animation depends on window attachment, so this uses a real activity rather
        // than laidOut.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BatteryView view = new BatteryView(activity, null);
        activity.setContentView(view);
        view.setPower(5);
        view.setCharge(true);
        ((ViewGroup) view.getParent()).removeView(view);
        // While detached, no tick happens in 700 ms.
        runFor(700);
        assertEquals(5, view.getPower());
        activity.setContentView(view);
        // Once reattached, charging resumes: 5 goes to 10.
        waitFor(() -> view.getPower() == 10, 3000);
        ((ViewGroup) view.getParent()).removeView(view);
    }

    private static BatteryView laidOut() {
        BatteryView view = new BatteryView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        return view;
    }

    /** Draws the view on a bitmap's canvas; answers the last rounded rectangle, the level bar. */
    private static RoundRectPaintHistoryEvent drawnBar(View view) {
        // A fresh canvas each call, so the history counts only this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Exactly two rounded rectangles are drawn, so the last one is the bar.
        assertTrue(shadowOf(canvas).getRoundRectPaintHistoryCount() == 2); // outline, then the bar
        return shadowOf(canvas).getLastDrawnRoundRect();
    }
}
