/*
 * Robolectric tests for the app's custom widgets. Each test builds its own bare Activity, creates
 * one widget in it, drives it the way a user click or a layout pass would, and checks what that
 * widget then shows or sends. The tests share no state, so they can run in any order.
 */
package com.melroro.ycwy.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseEmojicon;
import com.google.gson.Gson;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.VaccinationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void dateTimePickSendsWhatOneWithLongMillis() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Message> got = new ArrayList<>();
        // The Looper recycles a message once handleMessage returns, so a copy made with
        // Message.obtain is kept for the assertions that follow.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        TextView target = new TextView(activity);
        // Allows the reported time to fall up to 60 s before the test started, as well as any time
        // up to the moment of the check.
        long before = System.currentTimeMillis() - 60000;
        AlertDialog dialog = new DateTimePickDialogUtil(activity, "").dateTimePicKDialog(target, handler);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click only queues the message, and draining the main looper runs
        // handleMessage before `got` is inspected.
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(1, got.get(0).what);
        // The message carries the picked time as a Long in milliseconds, under what 1.
        long time = (Long) got.get(0).obj;
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // The label written into the target view must contain 周.
        assertTrue(target.getText().toString().contains("周"));
    }

    @Test
    public void flowLayoutWrapsChildrenOntoANewLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity);
        for (int i = 0; i < 3; i++) {
            View child = new View(activity);
            child.setMinimumWidth(40);
            child.setMinimumHeight(10);
            flow.addView(child, new FlowLayout.LayoutParams(40, 10));
        }
        // Worked case: width is exactly 100 and each child is 40 wide. The first two children fill
        // 80, and a third would reach 120, so it wraps to x 0, y 10. That gives two rows of 10, so
        // a height of 20.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A layout pass is needed for getLeft and getTop to return the placed positions; measure
        // alone leaves them at 0.
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(20, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(10, flow.getChildAt(2).getTop());
    }

    @Test
    public void starsOfAWholeDecimalScoreHaveNoHalfStar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarsLayout stars = new StarsLayout(activity);
        stars.setDataDecimal("4.0");
        LinearLayout row = (LinearLayout) stars.findViewById(R.id.ll_stars);
        String shown = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            // The shadow gives the mipmap a star's drawable was made from, so each star is encoded
            // as 1 (full), h (half) or 0 (empty).
            int res = shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId();
            shown += res == R.mipmap.icon_star_1 ? "1" : res == R.mipmap.icon_star_half ? "h" : "0";
        }
        // A score of 4.0 gives four full stars, no half star and one empty star.
        assertEquals("11110", shown);
    }

    @Test
    public void tagLayoutReadsIsLargeFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // isLarge is set only through the AttributeSet, so this checks the two-argument
        // constructor reads it.
        TagLayout tag = new TagLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.isLarge, "true").build());
        tag.setBgColor(Color.RED);
        // With isLarge true, the background built by setBgColor must have a 5 px corner radius.
        assertEquals(5f, ((GradientDrawable) tag.getName().getBackground()).getCornerRadius(), 0f);
    }

    @Test
    public void vaccinationBookSetWithFewerRecordsKeepsNoStaleRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VaccinationBookLayout book = new VaccinationBookLayout(activity, 1080);
        Gson gson = new Gson();
        book.setData(gson.fromJson("{caseDate:'2016-09-01',record:[{num:1,visitTime:'2016-09-01'},{num:2,visitTime:'2016-09-22'}]}", VaccinationData.class));
        // The second call has one record where the first had two, so the row filled by the first
        // call must be emptied.
        book.setData(gson.fromJson("{caseDate:'2016-09-01',record:[{num:1,visitTime:'2016-09-01'}]}", VaccinationData.class));
        book.setIsDetailMode(true);
        assertEquals("", ((TextView) book.findViewById(R.id.tv_visit_line_two)).getText().toString());
        book.findViewById(R.id.tv_evaluate_line_two).performClick();
        // The second row's evaluate view now belongs to no record, and clicking it must start no
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void commentInputMenuSendsTypedTextAndClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentInputMenu menu = new CommentInputMenu(activity);
        menu.init(null);
        final List<String> sent = new ArrayList<>();
        menu.setChatInputMenuListener(new CommentInputMenu.ChatInputMenuListener() {
            public void onSendMessage(String content) {
                sent.add(content);
            }

            public void onBigExpressionClicked(EaseEmojicon emojicon) {
            }

            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Depends on the layout order: the EditText is the second child of the primary menu, the
        // menu's first child.
        EditText edit = (EditText) ((CommentPrimaryMenu) menu.getChildAt(0)).getChildAt(1);
        menu.setEditHint("回复a:");
        assertEquals("回复a:", edit.getHint().toString());
        edit.setText("好的");
        // android.R.id.button1 is the id the send button carries in this menu.
        menu.findViewById(android.R.id.button1).performClick();
        assertEquals(1, sent.size());
        assertEquals("好的", sent.get(0));
        // After a send, the typed text is cleared from the input.
        assertEquals("", edit.getText().toString());
    }
}
