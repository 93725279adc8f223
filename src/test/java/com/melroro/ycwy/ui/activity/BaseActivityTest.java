/*
 * Tests two BaseActivity behaviours using two empty subclasses, so that separate screen classes
 * can be compared. The progress dialog test checks that dismissing before any show is harmless,
 * and that dismissing still hides the dialog once the activity is finishing. The guide test counts
 * overlays with guides(). It expects the overlay on the first instance of a screen class, again on
 * later instances until tapped, and never again for that class after a tap. Another class still
 * gets it.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class ScreenA extends BaseActivity {
    }

    public static class ScreenB extends BaseActivity {
    }

    /**
     * Counts only direct ImageView children of the content root, so the count is right only while
     * the guide is added at that level and layouts put no other ImageView there.
     */
    private static int guides(BaseActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void progressDialogDismissesWhenNeverShownAndWhileFinishing() {
        BaseActivity activity = Robolectric.buildActivity(ScreenA.class).setup().get();
        activity.dismissProgressDialog();
        activity.showProgressDialog();
        assertTrue(activity.progressDialog.isShowing());
        activity.finish();
        activity.dismissProgressDialog();
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void guideShowsOncePerScreenUntilTapped() {
        ScreenA first = Robolectric.buildActivity(ScreenA.class).setup().get();
        first.setGuideResId(android.R.drawable.ic_dialog_info);
        assertEquals(1, guides(first));
        ScreenA notTapped = Robolectric.buildActivity(ScreenA.class).setup().get();
        notTapped.setGuideResId(android.R.drawable.ic_dialog_info);
        assertEquals(1, guides(notTapped));
        ViewGroup content = (ViewGroup) notTapped.findViewById(android.R.id.content);
        // The guide is the last child added to the content root, so clicking that child dismisses
        // the overlay and records the tap for ScreenA.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals(0, guides(notTapped));

        ScreenA again = Robolectric.buildActivity(ScreenA.class).setup().get();
        again.setGuideResId(android.R.drawable.ic_dialog_info);
        assertEquals(0, guides(again));
        ScreenB other = Robolectric.buildActivity(ScreenB.class).setup().get();
        other.setGuideResId(android.R.drawable.ic_dialog_info);
        assertEquals(1, guides(other));
    }
}
