/*
 * Static helpers for screens: they route an ad tap to the activity for its content type, fetch a
 * user's profile into the chat user store, read files and streams into strings or bytes, encode a
 * bitmap, pick the verification badge drawable, format distances, and fill an error placeholder
 * according to network state. Only setEaseUIProviders touches the network; the rest work on local
 * data or views.
 */
package com.melroro.ycwy.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.activity.AuthenticationActivity;
import com.melroro.ycwy.ui.activity.KnowledgeDetailActivity;
import com.melroro.ycwy.ui.activity.KnowledgeListActivity;
import com.melroro.ycwy.ui.activity.PetEditActivity;
import com.melroro.ycwy.ui.activity.QuestionDetailActivity;
import com.melroro.ycwy.ui.activity.ShopDetailActivity;
import com.melroro.ycwy.ui.activity.ShopMainActivity;
import com.melroro.ycwy.ui.activity.VaccinationBookDetailActivity;
import com.melroro.ycwy.ui.activity.WebActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
    /**
     * Chunk size for the reads in InputStreamTOString.
     */
    final static int BUFFER_SIZE = 4096;
    /**
     * Image levels for the error placeholder: 0 for no network, 1 for no content.
     */
    private static int NOWIFI = 0;
    private static int NOTHING = 1;

    public static void setAdClick(Context context, AdData ad) {
        Intent intent = new Intent();
        LOG.e(ad.getContentType() + "====type");
        // Each branch sets the target activity and its extras: web ads carry a title and URL,
        // detail screens carry the ad's content id, and list or main screens carry nothing.
        if (ad.getContentType() == Constants.TYPE_WEB_WEB) {
            intent.setClass(context, WebActivity.class);
            intent.putExtra("title", ad.getTitle());
            intent.putExtra("url", ad.getReqUrl());
        } else if (ad.getContentType() == Constants.TYPE_WEB_VACCINATION) {
            intent.setClass(context, VaccinationBookDetailActivity.class);
            intent.putExtra("vaccinationId", ad.getContentId());
        } else if (ad.getContentType() == Constants.TYPE_WEB_QUESTIONLIST) {
            intent.setClass(context, VaccinationBookDetailActivity.class);
            intent.putExtra("vaccinationId", ad.getContentId());
        } else if (ad.getContentType() == Constants.TYPE_WEB_QUESTIONDETAIL) {
            intent.setClass(context, QuestionDetailActivity.class);
            intent.putExtra("questionId", ad.getContentId());
        } else if (ad.getContentType() == Constants.TYPE_WEB_KNOWLEDGELIST) {
            intent.setClass(context, KnowledgeListActivity.class);
        } else if (ad.getContentType() == Constants.TYPE_WEB_KNOWLEDGEDETAIL) {
            intent.setClass(context, KnowledgeDetailActivity.class);
            intent.putExtra("id", ad.getContentId());
        } else if (ad.getContentType() == Constants.TYPE_WEB_SHOP) {
            intent.setClass(context, ShopMainActivity.class);
        } else if (ad.getContentType() == Constants.TYPE_WEB_SHOPDETAIL) {
            intent.setClass(context, ShopDetailActivity.class);
            intent.putExtra("id", ad.getContentId());
        } else if (ad.getContentType() == Constants.TYPE_WEB_ADDTYPE) {
            intent.setClass(context, PetEditActivity.class);
            intent.putExtra("petId", ad.getContentId());
        } else if (ad.getContentType() == Constants.TYPE_WEB_AUTH) {
            intent.setClass(context, AuthenticationActivity.class);
        }
        // A content type outside the table leaves the intent without a target: nothing to open
        if (intent.getComponent() != null) {
            context.startActivity(intent);
        }
    }
    public static void setEaseUIProviders(String userId) {
        Map<String,String> params=new HashMap<>();
        params.put("userId",userId);
        // Fetches the profile of the given userId, not the logged-in user's.
        OkHttpUtils.sendGetWithParam("getUserInfo", "http://api.appserver.example/api/userCenter/info", params,
                new HttpResponseJsonListener<GsonUserData>(){

                    @Override
                    public void onResponseResult(GsonUserData result) {
                        if (result.isSuccess()) {
                            UserData user=result.getExtra();
                            // Saved directly through MyEaseUser.save, leaving
                            // MyApplication.userData untouched.
                            new MyEaseUser(user.getId(), user.getNickName(), user.getHeadPicUrl(), user.getAuthType()).save();
                        }else{
                            ToastUtils.show(result.getRetmsg());
                        }
                    }

                }
        );

    }

    public static String readFileSdcardFile(String fileName) throws IOException {
        String res = "";
        try {
            // The whole file is read in one read call sized by available() and then decoded as
            // UTF-8. Any failure is printed, and the method returns the initial empty result
            // instead of throwing.
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 into memory; JPEG has no alpha, so transparent pixels are not kept.
        // The whole image is buffered before the stream is returned.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static byte[] getByte(String pathStr) {
        FileInputStream fi = null;
        ByteArrayOutputStream out = null;
        try {
            fi = new FileInputStream(pathStr);
            out = new ByteArrayOutputStream(1000);
            // Copies in 1000-byte chunks until read returns -1, so files of any length are read in
            // full.
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = fi.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            fi.close();
            out.close();
            byte[] data = out.toByteArray();
            // Logs the array's type and hash, not its contents.
            Log.i("byteArray", data + "");
            return data;
        } catch (Exception e) {
            // Any failure closes whichever streams were opened and falls through to return null,
            // so callers must check for null.
            e.printStackTrace();
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 将输入流转换为指定编码的字符
     *
     * @param inputStream
     * @param encoding
     */
    public static String InputStreamTOString(InputStream inputStream, String encoding)
            throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        // Reads to the end of the stream in BUFFER_SIZE chunks. The stream is not closed, so the
        // caller still owns it. An unknown encoding throws at the final decode.
        while ((count = inputStream.read(data, 0, BUFFER_SIZE)) != -1)
            outputStream.write(data, 0, count);

        return new String(outputStream.toByteArray(), encoding);
    }

    /**
     * @param authType
     * @param big
     * @return
     * @method 获取标识
     */
    public static int getAuthType(int authType, boolean big) {
        // Returns 0 for any other auth type; Android never assigns 0 as a resource id, so callers
        // can treat it as no badge.
        int resId = 0;
        if (authType == Constants.TYPE_AUTH_YIMIAO) {
            // big selects the large badge variant of each type.
            resId = big ? R.mipmap.v_yimiao_big : R.mipmap.v_yimiao_1;
        } else if (authType == Constants.TYPE_AUTH_MEIRONGSHI) {
            resId = big ? R.mipmap.v_meirongshi_big : R.mipmap.v_meirongshi_1;
        } else if (authType == Constants.TYPE_AUTH_YISHI) {
            resId = big ? R.mipmap.v_yisheng_big : R.mipmap.v_yisheng;
        }else if (authType == Constants.TYPE_AUTH_NURSE) {
            resId = big ? R.mipmap.v_nurse_big : R.mipmap.v_nurse;
        }
        return resId;
    }

    /**
     * 距离(公里)保留一位小数,多余的舍去
     */
    public static String formatDistance(String distance) {
        // Examples: "3.78" gives "3.7", "-1.25" gives "-1.2" because DOWN truncates toward zero,
        // and "2" gives "2.0". toPlainString avoids exponent form. Non-numeric input throws
        // NumberFormatException.
        return new BigDecimal(distance).setScale(1, RoundingMode.DOWN).toPlainString();
    }

    /**
     * 判断网络
     */
    public static boolean judgeNet() {
        // Uses the application context, so the check needs no screen context.
        if (NetWorkUtils.isNetworkConnected(MyApplication.getInstance().getApplicationContext())) {
            return true;
        } else {
            return false;
        }
    }

    public static void setNoNetView(RelativeLayout layout) {
        // The placeholder must contain an ImageView with id textView; the level selects which
        // picture its drawable shows.
        ImageView image = (ImageView) layout.findViewById(R.id.textView);
        image.setImageLevel(NOWIFI);
        layout.setVisibility(View.VISIBLE);
    }

    public static void setNothingView(RelativeLayout layout) {
        ImageView image = (ImageView) layout.findViewById(R.id.textView);
        image.setImageLevel(NOTHING);
        layout.setVisibility(View.VISIBLE);
    }

    public static void setErrorView(RelativeLayout layout) {
        // No connection shows the no-network picture, otherwise the empty-content one; both
        // branches make the layout visible.
        if (!judgeNet()) {
            setNoNetView(layout);
        } else {
            setNothingView(layout);
        }
    }
}
