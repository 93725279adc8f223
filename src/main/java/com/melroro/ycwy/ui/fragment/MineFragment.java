/*
 * Shows the signed-in user's profile page: avatar, sex icon, verification badge, nickname, points
 * and a horizontal row of pet cards, plus shortcuts to the user's other screens. initUI binds the
 * views once after creation. Each onResume copies the app-wide user from MyApplication.userData
 * and asks the server for a fresh profile. A successful reply replaces both this fragment's copy
 * and the global user, keeping the current password and token, and then initData repaints the
 * page. The avatar, the add-pet button and the menu rows all share one onClick that picks the
 * target activity by view id.
 */
package com.melroro.ycwy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.model.PetData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.activity.AuthenticationActivity;
import com.melroro.ycwy.ui.activity.MyAnswerDraftListActivity;
import com.melroro.ycwy.ui.activity.MyAnswerListActivity;
import com.melroro.ycwy.ui.activity.MyCollectListActivity;
import com.melroro.ycwy.ui.activity.MyGoodsListActivity;
import com.melroro.ycwy.ui.activity.MyQuestionListActivity;
import com.melroro.ycwy.ui.activity.PetEditActivity;
import com.melroro.ycwy.ui.activity.SettingActivity;
import com.melroro.ycwy.ui.activity.ShopMainActivity;
import com.melroro.ycwy.ui.activity.UserInfoEditActivity;
import com.melroro.ycwy.ui.activity.VaccinationClinicActivity;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.ui.widget.PetsWhiteLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UserProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the click listener for the avatar, the add-pet button and every menu row, so
 * onClick must have a case for each of those ids.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_add_pet;
    private TextView tv_name, tv_integral, title_textview;
    private ImageView iv_sex, iv_auth_tag, title_right_image, icon_back;
    private CircleImageView civ_pic;
    private LinearLayout ll_pets;
    private HorizontalScrollView hsv_pets;
    private RelativeLayout rl_pet_hint;

    /**
     * The head_user drawable is handed to the loader that initData uses to draw the avatar from
     * the user's picture URL.
     */
    private MyImageLoader myImageLoader = new MyImageLoader(R.mipmap.head_user);
    private LinearLayout ll_reservation, ll_question, ll_answer, ll_collect, ll_auth, ll_draft, ll_shop, ll_my_shop;
    /**
     * The user being displayed. It is seeded from the global user on resume and then replaced by
     * the server reply, and it is what the avatar click sends to the profile editor.
     */
    UserData mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taken before the request so the avatar click already has the last known user while the
        // refresh is still running.
        mUserInfo = MyApplication.userData;
        getUserInfo();
    }

    public void initUI(View view) {
        icon_back = (ImageView) view.findViewById(R.id.icon_back);
        // This page is a top-level tab, so the shared title bar hides its back icon and shows a
        // settings gear instead.
        icon_back.setVisibility(View.GONE);
        title_textview = (TextView) view.findViewById(R.id.title_textview);
        title_textview.setText("我的");

        title_right_image = (ImageView) view.findViewById(R.id.title_right_image);
        title_right_image.setBackgroundResource(R.mipmap.icon_gear);
        title_right_image.setVisibility(View.VISIBLE);
        // The gear has its own listener and does not go through onClick.
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        civ_pic = (CircleImageView) view.findViewById(R.id.civ_pic);
        civ_pic.setOnClickListener(this);

        iv_auth_tag = (ImageView) view.findViewById(R.id.iv_auth_tag);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_integral = (TextView) view.findViewById(R.id.tv_integral);

        hsv_pets = (HorizontalScrollView) view.findViewById(R.id.hsv_pets);
        ll_pets = (LinearLayout) view.findViewById(R.id.ll_pets);
        rl_pet_hint = (RelativeLayout) view.findViewById(R.id.rl_pet_hint);

        iv_add_pet = (ImageView) view.findViewById(R.id.iv_add_pet);
        iv_add_pet.setOnClickListener(this);

        ll_reservation = (LinearLayout) view.findViewById(R.id.ll_reservation);
        ll_reservation.setOnClickListener(this);

        ll_question = (LinearLayout) view.findViewById(R.id.ll_question);
        ll_question.setOnClickListener(this);

        ll_answer = (LinearLayout) view.findViewById(R.id.ll_answer);
        ll_answer.setOnClickListener(this);

        ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(this);

        ll_auth = (LinearLayout) view.findViewById(R.id.ll_auth);
        ll_auth.setOnClickListener(this);

        ll_draft = (LinearLayout) view.findViewById(R.id.ll_draft);
        ll_draft.setOnClickListener(this);

        ll_shop = (LinearLayout) view.findViewById(R.id.ll_shop);
        ll_shop.setOnClickListener(this);

        ll_my_shop = (LinearLayout) view.findViewById(R.id.ll_my_shop);
        ll_my_shop.setOnClickListener(this);
    }

    /**
     * Runs only from a successful response in getUserInfo, so the views bound in initUI already
     * exist. A null avatar URL or null sex leaves whatever the view already shows.
     */
    final void initData() {
        if (mUserInfo.getHeadPicUrl() != null) {
            myImageLoader.displayImage(mUserInfo.getHeadPicUrl(), civ_pic);
        }
        if (mUserInfo.getSex() != null) {
            // Only "2" gives the female icon; any other non-null value shows the male icon.
            if (mUserInfo.getSex().equals("2")) {
                iv_sex.setImageResource(R.mipmap.icon_female);
            } else {
                iv_sex.setImageResource(R.mipmap.icon_male);
            }
        }
        // The result is used directly as a drawable resource id, and 0 means there is no badge to
        // show.
        int authType = CommonUtils.getAuthType(mUserInfo.getAuthType(), true);
        if (authType == 0) {
            iv_auth_tag.setVisibility(View.GONE);
        } else {
            iv_auth_tag.setVisibility(View.VISIBLE);
            iv_auth_tag.setImageResource(authType);
        }
        tv_name.setText(mUserInfo.getNickName());
        // The points are shown with a suffix, e.g. 120 becomes "120 分".
        tv_integral.setText(mUserInfo.getIntegral() + " 分");
        // The row is cleared first because this runs on every resume; without it the pet cards
        // would be added again each time.
        ll_pets.removeAllViews();
        if (mUserInfo.getPetList() != null && mUserInfo.getPetList().size() > 0) {
            rl_pet_hint.setVisibility(View.GONE);
            // Each card's listener captures its own pet and opens the pet editor with that pet's
            // "petId".
            for (final PetData data : mUserInfo.getPetList()) {
                PetsWhiteLayout petsLayout = new PetsWhiteLayout(getActivity());
                petsLayout.setData(data);
                petsLayout.setPadding(10, 0, 10, 0);
                petsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PetEditActivity.class);
                        intent.putExtra("petId", data.getId());
                        startActivity(intent);
                    }
                });
                ll_pets.addView(petsLayout);
            }
            // The filled row is measured so the add-pet button gets a minimum width and height
            // equal to the row's height, making it a square as tall as the pet cards.
            ll_pets.measure(w, h);
            iv_add_pet.setMinimumHeight(ll_pets.getMeasuredHeight());
            iv_add_pet.setMinimumWidth(ll_pets.getMeasuredHeight());

        } else {
            // A null or empty pet list shows the hint block instead of cards.
            rl_pet_hint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built, and the switch only sets its target class and extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.civ_pic:
                intent.setClass(getActivity(), UserInfoEditActivity.class);
                // The profile editor receives the whole current user as the "userData" extra.
                intent.putExtra("userData", mUserInfo);
                break;
            case R.id.iv_add_pet:
                // Unlike a pet card click, no "petId" is passed here.
                intent.setClass(getActivity(), PetEditActivity.class);
                break;
            case R.id.ll_reservation:
                intent.setClass(getActivity(), VaccinationClinicActivity.class);
                break;
            case R.id.ll_question:
                intent.setClass(getActivity(), MyQuestionListActivity.class);
                break;
            case R.id.ll_answer:
                intent.setClass(getActivity(), MyAnswerListActivity.class);
                break;
            case R.id.ll_collect:
                intent.setClass(getActivity(), MyCollectListActivity.class);
                break;
            case R.id.ll_auth:
                intent.setClass(getActivity(), AuthenticationActivity.class);
                break;
            case R.id.ll_draft:
                intent.setClass(getActivity(), MyAnswerDraftListActivity.class);
                break;
            case R.id.ll_shop:
                intent.setClass(getActivity(), ShopMainActivity.class);
                break;
            case R.id.ll_my_shop:
                intent.setClass(getActivity(), MyGoodsListActivity.class);
                break;
            default:
                break;
        }
        // The intent is started through the host activity.
        getActivity().startActivity(intent);
    }

    /**
     * Does nothing when no user is signed in, so the views keep their layout defaults. Otherwise
     * it sends the user's id as "userId" and gives the listener the fragment's progress dialog.
     */
    private void getUserInfo() {
        if (MyApplication.userData != null) {
            Map<String, String> param = new HashMap<>();
            param.put("userId", MyApplication.userData.getId());
            OkHttpUtils.sendGetWithParam(tagName, "http://app-server.example/api/userCenter/info", param, new HttpResponseJsonListener<GsonUserData>(progressDialog) {
                @Override
                public void onResponseResult(GsonUserData userData) {
                    dismissProgressDialog();
                    if (userData.isSuccess()) {
                        mUserInfo = userData.getExtra();
                        // The password and token are copied from the previous global user, so the
                        // replacement keeps this session's credentials whatever the reply holds in
                        // those fields.
                        mUserInfo.setPassword(MyApplication.userData.getPassword());
                        mUserInfo.setToken(MyApplication.userData.getToken());
                        // The global user is replaced so other screens read the refreshed profile.
                        MyApplication.userData = mUserInfo;
                        // The id, nickname, avatar URL and verification type are also stored as a
                        // MyEaseUser record.
                        UserProvider.saveUser(new MyEaseUser(mUserInfo.getId(), mUserInfo.getNickName(), mUserInfo.getHeadPicUrl(), mUserInfo.getAuthType()));
                        initData();
                    } else {
                        // On failure the server's message is shown and the page keeps its previous
                        // contents.
                        ToastUtils.show(userData.getRetmsg());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog in case the profile request is still pending when the
        // fragment goes away.
        dismissProgressDialog();
    }
}
