/*
 * Static helpers shared by many screens: Glide loading with placeholders picked by image type,
 * intents into ArticleActivity or UserCenterActivity, and a login prompt. The detail helpers put
 * the extras that ArticleActivity reads in onCreate ("url", or "articleId" plus "type").
 * needUserLogin stores the return screen in SharedPreferences before it opens LoginActivity.
 */
package efc.net.efcspace.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.UserCenterActivity;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.view.PublishDialog;

/**
 * 通用工具：图片加载、详情跳转、登录提示
 */
public class FastenUtils {

    /**
     * 加载网络图片，type 决定占位图：
     * 0 用户头像，1 专家头像，2 列表小图，3 产品图标，4 大图/长图（视频封面、轮播、广告、图集）
     */
    public static void GlideLoadImage(Context context, ImageView imageView, String url, int type) {
        int placeholder;
        int error;
        // Types 0 and 1 share the head placeholder for both states. Every other value, including 2
        // to 4 and unknown ones, gets the long-image placeholder and its own error image.
        switch (type) {
            case 0:
            case 1:
                placeholder = R.drawable.head_icon_p;
                error = R.drawable.head_icon_p;
                break;
            default:
                placeholder = R.drawable.moban_changtu_p;
                error = R.drawable.moban_changtu_e;
                break;
        }
        // Glide.with(context) ties the request to the lifecycle of that context.
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    //搜索结果里的图片
    public static void GlideLoadImageWithSearch(Context context, ImageView imageView, String url, int type) {
        // Delegates unchanged, so search images follow the same type rules as GlideLoadImage.
        GlideLoadImage(context, imageView, url, type);
    }

    //草稿箱图片，url 已由调用方补全
    public static void GlideLoadImageWithDraft(Context context, ImageView imageView, String url, int type) {
        GlideLoadImage(context, imageView, url, type);
    }

    /**
     * 跳转详情。type 1 opens the user's home page (UserCenterActivity, extra "userId"); 0 article,
     * 2 expert, 3 product and 4 literature open ArticleActivity with "articleId" and "type".
     */
    public static void goToArticleDetailById(Context context, int id, int type) {
        Intent intent;
        // Only type 1 leaves ArticleActivity, and there the id is a user id: (42, 1) opens
        // UserCenterActivity with userId 42, while (42, 3) opens ArticleActivity with articleId 42
        // and type 3.
        if (type == 1) {
            intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra("userId", id);
        } else {
            intent = new Intent(context, ArticleActivity.class);
            intent.putExtra("articleId", id);
            intent.putExtra("type", type);
        }
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开网页（轮播、广告、关于我们）。An empty url does nothing, since ad rows pass
     * redirectUrl unchecked.
     */
    public static void goToArticleDetailByUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 提示登录。"去登录" stores the current screen as the return target, as MineFragemt.goToLogin
     * does, so LoginActivity comes back here (with notifyLogin) after a successful login.
     */
    public static void needUserLogin(final Context context) {
        PublishDialog dialog = new PublishDialog(context);
        dialog.setInfo("温馨提示", "您还未登录，请先登录", "取消", "去登录");
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight() {
                // The return target is the calling Activity's own class. From any other context,
                // MainActivity is stored instead.
                String className = context instanceof Activity
                        ? context.getClass().getName() : MainActivity.class.getName();
                SharedPreferencesUtils.saveTargePck(context, context.getPackageName());
                SharedPreferencesUtils.saveTargeCls(context, className);
                Intent intent = new Intent(context, LoginActivity.class);
                // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }
}
