/*
 * Tests pet, message, push, banner and chat flows by driving real screens in Robolectric against
 * the test server that JobTest provides. The static helpers build the shared steps: one publishes
 * a question as another user, one opens MainActivity on a tab, one drains the activities a screen
 * started to find the one of a given class, and one builds a JPush "notification opened"
 * broadcast. route reduces a started Intent to the target's short class name plus the extras it
 * carries, so a test can compare whole routes as one string. Most tests log in first, because the
 * screens read MyApplication.userData.
 */
package com.melroro.ycwy.ui.activity;

import static com.melroro.ycwy.ui.activity.ActivitiesTest.shown;
import static com.melroro.ycwy.ui.activity.MallJobsTest.newUser;
import static com.melroro.ycwy.ui.activity.MallJobsTest.post;
import static com.melroro.ycwy.ui.activity.MallJobsTest.row;
import static com.melroro.ycwy.ui.activity.MallJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.SystemMsgData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.fragment.QuestionFragment;
import com.melroro.ycwy.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

/** Issue 10, jobs 7-12: pets, messages, pushes, banners and chat, each run from its screen against the backend stand-in. */
public class PetMessageJobsTest extends JobTest {

    /** The first user publishes a question: every other user who takes question reminders gets a 问题推荐 message. */
    static void questionByAnother(String title) throws Exception {
        // Keeps the signed-in user so it can be put back once the question is posted as user
        // 13800000001.
        UserData me = MyApplication.userData;
        // Clears the current user, likely so that login below signs in as the other account
        // instead of keeping this one.
        MyApplication.userData = null;
        login("13800000001", "123456");
        post("question/publish", "title", title, "content", "正常吗", "keyWord", "");
        // Restores only the static user field, so later steps in the caller act as the original
        // user again.
        MyApplication.userData = me;
    }

    static MainActivity mainOnTab(int tab) {
        // setup() takes the activity through create, start and resume, so the tab views exist and
        // can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        return main;
    }

    /** The screen an intent opens and which of the extras its target reads it carries; "-" for none. */
    static String route(Intent intent) {
        if (intent == null) {
            return "-";
        }
        // An activity in the app package has a short name such as ".ui.activity.WebActivity", and
        // stripping the prefix leaves "WebActivity".
        String s = intent.getComponent().getShortClassName().replace(".ui.activity.", "");
        // Keys are checked in this fixed order, so a target that gets questionId yields exactly
        // "QuestionDetailActivity questionId".
        for (String key : new String[]{"url", "vaccinationId", "questionId", "id", "petId", "msgType"}) {
            s += intent.hasExtra(key) ? " " + key : "";
        }
        return s;
    }

    static Intent push(int contentType) {
        // The category and EXTRA_EXTRA JSON are what the receiver reads: contentType picks the
        // target, and contentId, reqUrl and msgType fill its extras. An unknown contentType or a
        // missing payload should open nothing.
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.melroro.ycwy").putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"contentType\":" + contentType + ",\"contentId\":\"1\",\"reqUrl\":\"https://app.example/wap/x\",\"msgType\":2}");
    }

    /** The next activity this one started of the target class, passing over others (MainActivity's background update check opens UpdateActivity). */
    static Intent next(Activity activity, Class<?> target) {
        // Each getNextStartedActivity call removes an intent from the queue, so every intent of
        // another class that comes before the match is lost. null means none is left.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    static PetEditActivity petForm(Intent intent) {
        return Robolectric.buildActivity(PetEditActivity.class, intent).setup().get();
    }

    @Test
    public void addPetWithPhotoBreedSexAndBirthdayShowsInMine() throws Exception {
        login("13800000002", "123456");
        MainActivity main = mainOnTab(R.id.tv_tab_mine);
        main.findViewById(R.id.iv_add_pet).performClick();
        // Mine's add button starts PetEditActivity, and the form is built from that intent.
        PetEditActivity pet = petForm(next(main, PetEditActivity.class));
        // Submitting with an empty nickname must be refused with a toast before any request is
        // made.
        pet.findViewById(R.id.title_right_text).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        pet.findViewById(R.id.civ_headpic).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(pet).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        // Sends the picker's result back by hand, because separately built Robolectric activities
        // do not pass results to each other. The pet form then starts the system crop.
        shadowOf(pet).receiveResult(photo.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(pet).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(pet).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        ((EditText) pet.findViewById(R.id.et_name)).setText("豆豆");
        pet.findViewById(R.id.tv_brand).performClick();
        Intent kinds = shadowOf(pet).getNextStartedActivity();
        PetBrandListActivity brands = Robolectric.buildActivity(PetBrandListActivity.class, kinds).setup().get();
        final ListView top = (ListView) brands.findViewById(R.id.list);
        // The breed screen loads its top-level kinds asynchronously, and exactly 2 are expected
        // before the first one is clicked.
        waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() == 2);
        top.performItemClick(null, 0, 0);
        Intent dogs = shadowOf(brands).getNextStartedActivity();
        PetBrandChildListActivity child = Robolectric.buildActivity(PetBrandChildListActivity.class, dogs).setup().get();
        final ListView list = (ListView) child.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        View sidebar = child.findViewById(R.id.sidebar);//A-Z and #, touched at C
        // The sidebar has 27 equal slots. The y value 2.5/27 of its height lands in the middle of
        // the third slot, C, because slot index 2 covers 2/27 to 3/27.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, sidebar.getHeight() * 2.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The list scrolls to the first C entry at position 4, after the one A entry and the three
        // B entries.
        assertEquals(4, list.getFirstVisiblePosition());//C: 柴犬, after A and the three B
        ((EditText) child.findViewById(R.id.query)).setText("柴");
        // Typing "柴" filters the 15 breeds down to the one match.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Passes the child's result to the kind list by hand. The kind list then finishes and
        // passes the chosen breed on to the pet form.
        shadowOf(brands).receiveResult(dogs, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertTrue(brands.isFinishing());
        shadowOf(pet).receiveResult(kinds, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertEquals("柴犬", text(pet.getWindow().getDecorView(), R.id.tv_brand));

        pet.findViewById(R.id.ll_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2015, 2, 5) is 5 March 2015.
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener that was posted to the main looper, so the birthday is set before
        // saving.
        shadowOf(Looper.getMainLooper()).idle();
        pet.findViewById(R.id.rg_female).performClick();
        pet.findViewById(R.id.title_right_text).performClick();
        waitFor(toast("添加成功"));
        assertTrue(pet.isFinishing());

        // A fresh MainActivity reloads Mine, and the saved pet should appear as its one card.
        final ViewGroup pets = (ViewGroup) mainOnTab(R.id.tv_tab_mine).findViewById(R.id.ll_pets);
        waitFor(() -> pets.getChildCount() == 1);
    }

    @Test
    public void editPetFromItsCardInMine() throws Exception {
        login("13800000002", "123456");
        // Seeds the pet through the API. breedId 105 must be the breed the form later shows as
        // "柴犬", and sex "2" must show as female.
        post("petInfo/addPet", "nickName", "豆豆", "sex", "2", "headPicUrl", "http://storage.example/seed/p1.jpg", "birthday", "2015-03-05", "breedId", "105");
        MainActivity main = mainOnTab(R.id.tv_tab_mine);
        final ViewGroup pets = (ViewGroup) main.findViewById(R.id.ll_pets);
        waitFor(() -> pets.getChildCount() == 1);
        pets.getChildAt(0).performClick();
        Intent edit = next(main, PetEditActivity.class);
        final PetEditActivity pet = petForm(edit);
        // The edit form fetches the pet asynchronously, so assertions wait until mPetData is
        // filled in.
        waitFor(() -> pet.mPetData != null);
        assertEquals("柴犬", text(pet.getWindow().getDecorView(), R.id.tv_brand));
        assertTrue(((RadioButton) pet.findViewById(R.id.rg_female)).isChecked());
        EditText name = (EditText) pet.findViewById(R.id.et_name);
        assertEquals("豆豆", name.getText().toString());
        name.setText("豆包");
        pet.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("修改成功"));
        // Builds a second form from the same intent, so the new name is read back from the server
        // and not from the first form's fields.
        final PetEditActivity again = petForm(edit);
        waitFor(() -> again.mPetData != null);
        assertEquals("豆包", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void messageCategoriesThenOneCategoryOpensLinkedQuestion() throws Exception {
        // A new user starts with only the system category. The question below adds the 问题推荐
        // category, which gives the two rows.
        newUser(server, "13900000201");
        questionByAnother("狗狗打完疫苗没精神");
        MainActivity main = mainOnTab(R.id.tv_tab_msg);
        final RecyclerView rows = (RecyclerView) shown(main).getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("问题推荐", text(row(rows, 0), R.id.tv_title));
        assertEquals("系统消息", text(row(rows, 1), R.id.tv_title));
        row(rows, 0).performClick();
        Intent category = next(main, SystemMsgActivity.class);
        // The question recommendation category is opened with msgType 4, which also sets the list
        // screen's title.
        assertEquals(4, category.getIntExtra("msgType", 0));

        SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class, category).setup().get();
        assertEquals("问题推荐", text(messages.getWindow().getDecorView(), R.id.title_textview));
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("新问题推荐：狗狗打完疫苗没精神 查看详情>>", text(row(list, 0), R.id.tv_msg));
        row(list, 0).performClick();
        // The message row opens the linked question, and its intent carries questionId.
        assertEquals("QuestionDetailActivity questionId", route(shadowOf(messages).getNextStartedActivity()));
    }

    @Test
    public void refusedStopReminderShowsTheServersMessage() throws Exception {
        login("13800000002", "123456");
        // Books through ClinicJobsTest and records a visit for that case, which should produce
        // reminder messages for user 2.
        server.recordVisit(ClinicJobsTest.book().getCaseNum());
        // msgType 3 opens the reminder category, and loaded waits for its 2 rows.
        SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class, new Intent().putExtra("msgType", 3)).setup().get();
        RecyclerView list = ClinicJobsTest.loaded(messages, 2);
        // The next close-reminder request fails with this message, and the screen must show the
        // server's text as a toast.
        server.failNext("reservation/closeRemind", "没有这条提醒");
        row(list, 0).findViewById(R.id.tv_msg).performClick();
        waitFor(toast("没有这条提醒"));
    }

    @Test
    public void questionPushSwitchesARunningMainToQuestions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A type 3 push reaches the running MainActivity and switches it to the questions tab
        // instead of starting a new screen.
        RuntimeEnvironment.getApplication().sendBroadcast(push(3));
        waitFor(() -> shown(main) instanceof QuestionFragment);
    }

    @Test
    public void pushOfAnUnknownTypeOrWithoutPayloadOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(0));
        // This notification carries no EXTRA_EXTRA payload, so the receiver has no content type to
        // route on.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.melroro.ycwy").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1));
        // Lets both broadcasts be handled before checking that the application started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerOfAnUnknownTypeOpensNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // contentType 0 matches no banner route, so setAdClick must start nothing.
        CommonUtils.setAdClick(activity, new Gson().fromJson("{\"contentType\":0}", AdData.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newChatMessageRefreshesMessageListsAndStaysInTheChat() throws Exception {
        newUser(server, "13900000202");
        MainActivity main = mainOnTab(R.id.tv_tab_msg);
        final RecyclerView rows = (RecyclerView) shown(main).getView().findViewById(R.id.my_recycler_view);
        // Waits for the single system category before the question and the chat message arrive.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        questionByAnother("猫咪不吃饭");
        // Delivers a chat message from user "2" while MainActivity is listening. It should add a
        // category row and change the tab label.
        EMChatManager.getInstance().receiveMessage(main, "2", "你好，在吗");
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        waitFor(() -> "消息(2)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_msg)));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "2")).setup().get();
        final RecyclerView msgs = (RecyclerView) chat.findViewById(R.id.my_recycler_view);
        assertEquals("你好，在吗", text(row(msgs, 0), R.id.tv_msg));
        EMChatManager.getInstance().receiveMessage(main, "2", "还在吗");
        // The second message comes in while the chat is open and must add row 1 there. Waiting for
        // its holder makes sure the row has been laid out.
        waitFor(() -> msgs.findViewHolderForAdapterPosition(1) != null);
        assertEquals("还在吗", rowText(msgs, 1, R.id.tv_msg));
    }

    @Test
    public void contentTypeRoutesOfBannersPushesAndMessageRows() throws Exception {
        login("13800000002", "123456");
        // Without a running MainActivity, a type 3 push has nothing to switch to, which is why
        // pushes and rows show "-" in the third slot.
        MainActivity.mainInstence = null;//type 3 switches a running MainActivity only
        SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) messages.findViewById(R.id.swiperefreshlayout);
        // Waits for the first fetch to end, so no rows are loaded after the hand-added ones.
        // row(list, type - 1) only hits the newest row if the list starts empty.
        waitFor(() -> !refresh.isRefreshing());
        Application app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        StringBuilder banners = new StringBuilder(), pushes = new StringBuilder(), rows = new StringBuilder();
        // Banner content types 1 to 10 are tried, and each route is taken straight from the
        // messages screen.
        for (int type = 1; type <= 10; type++) {
            CommonUtils.setAdClick(messages, gson.fromJson("{\"contentType\":" + type + ",\"contentId\":\"1\"}", AdData.class));
            banners.append(route(shadowOf(messages).getNextStartedActivity())).append(',');
        }
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.my_recycler_view);
        for (int type = 1; type <= 11; type++) {
            // Pushes go to the application, so their started activities are read from the
            // application's shadow after the looper runs the receiver.
            app.sendBroadcast(push(type));
            shadowOf(Looper.getMainLooper()).idle();
            pushes.append(route(shadowOf(app).getNextStartedActivity())).append(',');
            // Adds one message of this type per pass. The newest row is therefore at index type -
            // 1, for example index 8 for type 9.
            messages.systemMsgAdapter.addAll(Arrays.asList(gson.fromJson(
                    "{\"contentType\":" + type + ",\"contentId\":\"1\",\"content\":\"x\",\"createDate\":\"2016-09-01 10:00:00\"}", SystemMsgData.class)));
            row(list, type - 1).performClick();
            rows.append(route(shadowOf(messages).getNextStartedActivity())).append(',');
        }
        assertEquals("WebActivity url,VaccinationBookDetailActivity vaccinationId,VaccinationBookDetailActivity vaccinationId,"
                + "QuestionDetailActivity questionId,KnowledgeListActivity,KnowledgeDetailActivity id,ShopMainActivity,"
                + "ShopDetailActivity id,PetEditActivity petId,AuthenticationActivity,", banners.toString());
        // Pushes and message rows share routes for types 1 to 8. Type 9 differs: a push opens the
        // msgType list, while a row opens nothing. Types 10 and 11 then match banners 9 and 10.
        String common = "WebActivity url,VaccinationBookDetailActivity vaccinationId,-,QuestionDetailActivity questionId,"
                + "KnowledgeListActivity,KnowledgeDetailActivity id,ShopMainActivity,ShopDetailActivity id,";
        assertEquals(common + "SystemMsgActivity msgType,PetEditActivity petId,AuthenticationActivity,", pushes.toString());
        assertEquals(common + "-,PetEditActivity petId,AuthenticationActivity,", rows.toString());
    }
}
