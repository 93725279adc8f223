package com.melroro.ycwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melroro.ycwy.ui.activity.MainActivity;
import com.melroro.ycwy.ui.activity.NavigationActivity;
import com.melroro.ycwy.ui.activity.SplashActivity;
import com.melroro.ycwy.ui.activity.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/**
 * The app's start in its host here: the backend stand-in, then the launcher SplashActivity, run twice (a first run
 * goes to the guide, later runs to MainActivity). Prints the screen reached and MainActivity's tabs.
 * Run alone: mvn -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends JobTest {

    @Test
    public void start() throws Exception {
        assertEquals(NavigationActivity.class.getName(), launch().getComponent().getClassName());
        System.out.println("first run: NavigationActivity (the guide)");

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView rows = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        // banner and menu rows are in; the background update check: the stand-in's version code 2 is newer than the app's 1
        final Intent[] update = new Intent[1];
        waitFor(() -> (update[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), update[0].getComponent().getClassName());
        StringBuilder tabs = new StringBuilder();
        for (int id : new int[]{R.id.tv_tab_home, R.id.tv_tab_question, R.id.tv_tab_msg, R.id.tv_tab_mine}) {
            TextView tab = (TextView) main.findViewById(id);
            boolean selected = tab.getCurrentTextColor() == main.getResources().getColor(R.color.main_color);
            tabs.append(' ').append(tab.getText()).append(selected ? "*" : "");
        }
        assertTrue(tabs.toString(), tabs.toString().startsWith(" 首页*"));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        System.out.println("later run: MainActivity, tabs:" + tabs + "; " + shown.getClass().getSimpleName() + " \""
                + ((TextView) main.findViewById(R.id.title_textview)).getText() + "\" with "
                + rows.getAdapter().getItemCount() + " rows from " + server.origin() + "; update offered: "
                + update[0].getStringExtra("versionName"));
    }

    /** Starts SplashActivity and returns the intent it opens when its fade-in ends. */
    static Intent launch() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }
}
