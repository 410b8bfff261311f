/*
 * Picks the logos, icons, texts, link targets and button styles for the SDK's login and
 * floating-window screens, based on a static channel key set through setUiType. Each switch or get
 * method tests that key with case-insensitive predicates, and any key that no branch matches gets
 * the default resources. For the "customize" key, setUiType looks up drawables and strings by name
 * in the host app and caches them in static fields that the other methods read. Those methods also
 * retry the lookup when a cached value is missing, so the custom values can still load if
 * setUiType ran without an activity. The agreement text is a spannable string with two clickable
 * spans, and each span opens WebViewActivity with a URL chosen for the channel when it is tapped.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.WebViewActivity;
import com.belrevex.overseas.sdk.login.R;

/**
 * All state is static, so one channel setting and one set of cached custom resources is shared by
 * every screen in the process.
 */
public class UISwitchUtil {
    /**
     * Channel key, compared case-insensitively; while it is null no predicate matches, so every
     * method returns its default resource.
     */
    private static String uiType;
    /**
     * Custom logo drawable id, where 0 means not resolved yet or not present; switchLogo and
     * switchLoginTypeIcon both read and fill it.
     */
    private static int gameLogo;
    private static int gameHeader;
    private static String companyName;
    private static String agreement;
    private static String privacy;
    /**
     * Custom floating-window drawable ids in the order default, left, right; null until setUiType
     * runs in customize mode or getFloatWindowDefLeftRight fills it.
     */
    private static int[] floatView = null;

    /**
     * The key is always stored, but resources are resolved only when an activity is given and the
     * key is "customize". Fields cached by an earlier call are not cleared when the key changes.
     * getCompanyName and the link listeners call this again to retry loading missing custom
     * strings.
     */
    public static void setUiType(String uiType, Activity activity) {
        UISwitchUtil.uiType = uiType;
        if (null != activity && isCustomize()) {

            // Throughout this class, an id of 0 from getResID is treated as a missing resource.
            gameLogo = Util.getResID(activity, "show_customize_game_logo", "drawable");
            gameHeader = Util.getResID(activity, "show_customize_game_header", "drawable");
            floatView = new int[]{
                    Util.getResID(activity, "show_customize_game_float_icon", "drawable"),
                    Util.getResID(activity, "show_customize_game_left_icon", "drawable"),
                    Util.getResID(activity, "show_customize_game_right_icon", "drawable")
            };
            int companyNameResId = Util.getResID(activity, "show_customize_game_companyName", "string");
            // The id is checked for 0 before getString, because asking Resources for id 0 throws
            // NotFoundException; a missing string leaves the field at its previous value.
            if (0 != companyNameResId) {
                companyName = activity.getString(companyNameResId);
            }

            int agreementResId = Util.getResID(activity, "show_customize_game_agreement", "string");
            if (0 != agreementResId) {
                agreement = activity.getString(agreementResId);
            }

            int privacyResId = Util.getResID(activity, "show_customize_game_privacy", "string");
            if (0 != privacyResId) {
                privacy = activity.getString(privacyResId);
            }
        }

    }

    /**
     * The constant is the receiver of equalsIgnoreCase, so a null uiType yields false instead of
     * throwing.
     */
    private static boolean isWanda() {
        return "wanda".equalsIgnoreCase(uiType);
    }

    private static boolean isJdy() {
        return "yzjdy".equalsIgnoreCase(uiType);

    }

    private static boolean isElink() {
        return "elink".equalsIgnoreCase(uiType);
    }

    private static boolean isSang2() {
        return "sang2".equalsIgnoreCase(uiType);
    }

    private static boolean isXuankongcheng() {
        return "xkc".equalsIgnoreCase(uiType);
    }

    private static boolean isHaTank() {
        return "hatank".equalsIgnoreCase(uiType);
    }

    /**
     * 台湾渠道
     */
    private static boolean isTaiWan() {
        return "taiwan".equalsIgnoreCase(uiType);
    }

    private static boolean isSheDiao() {
        return "shediao".equalsIgnoreCase(uiType);
    }

    /**
     * 自定义渠道
     */
    private static boolean isCustomize() {
        return "customize".equalsIgnoreCase(uiType);
    }

    /**
     * 设置启动页Logo
     */
    public static void switchLogo(ImageView imageView) {
        // Starts from the default logo; one branch at most replaces it, so an unknown or null key
        // keeps the default.
        int resId = R.drawable.hl_sdk_screenshot_logo;
        if (isWanda()) {
            resId = R.drawable.wd_sdk_screenshot_logo;
        } else if (isElink()) {
            resId = R.drawable.el_sdk_screenshot_logo;
        } else if (isSang2()) {
            resId = R.drawable.sg2_sdk_screenshot_logo;
        } else if (isXuankongcheng()) {
            resId = R.drawable.xkc_sdk_screenshot_logo;
        } else if (isHaTank()) {
            resId = R.drawable.hatank_sdk_screenshot_logo;
        } else if (isTaiWan()) {
            resId = R.drawable.taiwan_sdk_screenshot_logo;
        } else if (isSheDiao()) {
            resId = R.drawable.sd_sdk_screenshot_logo;
        } else if (isCustomize()) {
            // Resolves the custom logo lazily through the view's own resources and package when
            // setUiType did not resolve it, and caches the result for later calls.
            if (gameLogo == 0) {
                Resources resources = imageView.getResources();
                Context context = imageView.getContext();
                if (resources != null && context != null) {
                    gameLogo = resources.getIdentifier("show_customize_game_logo", "drawable", context.getPackageName());
                }
            }
            // If the lookup still gives 0, the default logo set above is used.
            if (gameLogo != 0) {
                resId = gameLogo;
            }
        }

        imageView.setImageResource(resId);
    }

    /**
     * 设置头部图标背景
     */
    public static void switchHeader(ImageView imageView) {
        // The default id and the elink id are the same selector drawable here.
        int resId = R.drawable.hl_selector_button_color_hl;
        if (isWanda()) {
            resId = R.drawable.wd_fw_icon_default;
        } else if (isElink()) {
            resId = R.drawable.hl_selector_button_color_hl;
        } else if (isSang2()) {
            resId = R.drawable.sg2_fw_icon;
        } else if (isXuankongcheng()) {
            resId = R.drawable.xkc_fw_icon;
        } else if (isHaTank()) {
            resId = R.drawable.hatank_fw_icon;
        } else if (isTaiWan()) {
            resId = R.drawable.hatank_fw_icon_default;
        } else if (isSheDiao()) {
            resId = R.drawable.sd_fw_icon_default;
        } else if (isCustomize()) {
            if (gameHeader == 0) {
                Resources resources = imageView.getResources();
                Context context = imageView.getContext();
                if (resources != null && context != null) {
                    gameHeader = resources.getIdentifier("show_customize_game_header", "drawable", context.getPackageName());
                }
            }
            if (gameHeader != 0) {
                resId = gameHeader;
            }

        }

        // Applied as the background, not the image, unlike switchLogo.
        imageView.setBackgroundResource(resId);
    }

    /**
     * 切换登录类型的Icon图标
     */
    public static int switchLoginTypeIcon(final Context context) {
        // Returns an id instead of applying it; the context is used only by the customize branch,
        // which returns the custom logo, not the custom header.
        if (isWanda()) {
            return R.drawable.wd_fw_icon_default;
        } else if (isSang2()) {
            return R.drawable.sg2_fw_icon;
        } else if (isXuankongcheng()) {
            return R.drawable.xkc_fw_icon;
        } else if (isHaTank()) {
            return R.drawable.hatank_fw_icon;
        } else if (isElink()) {
            return R.drawable.hl_selector_button_color_hl;
        } else if (isTaiWan()) {
            return R.drawable.hatank_fw_icon_default;
        } else if (isSheDiao()) {
            return R.drawable.sd_fw_icon_default;
        } else if (isCustomize()) {
            // Same lazy fill of gameLogo as in switchLogo, but through Util.getResID, so a result
            // found here is also seen by later switchLogo calls.
            if (gameLogo == 0) {
                gameLogo = Util.getResID(context, "show_customize_game_logo", "drawable");
            }
            if (gameLogo != 0) {
                return gameLogo;
            }
        }
        // Also reached in customize mode when no custom logo exists.
        return R.drawable.hl_selector_button_color_hl;
    }

    /**
     * 获取悬浮窗 默认 左 右 icon。
     */
    public static int[] getFloatWindowDefLeftRight(Activity activity) {
        // For the named channels a new array is built on each call, in the order default, left,
        // right.
        int[] windowsView = new int[3];
        if (isWanda()) {
            windowsView[0] = R.drawable.wd_fw_icon_default;
            windowsView[1] = R.drawable.wd_fw_icon_left;
            windowsView[2] = R.drawable.wd_fw_icon_right;
        } else if (isElink()) {
            windowsView[0] = R.drawable.hl_fw_icon_default;
            windowsView[1] = R.drawable.hl_fw_icon_left;
            windowsView[2] = R.drawable.hl_fw_icon_right;
        } else if (isSang2()) {
            windowsView[0] = R.drawable.sg2_fw_icon_default;
            windowsView[1] = R.drawable.sg2_fw_icon_left;
            windowsView[2] = R.drawable.sg2_fw_icon_right;
        } else if (isXuankongcheng()) {
            windowsView[0] = R.drawable.xkc_fw_icon_default;
            windowsView[1] = R.drawable.xkc_fw_icon_left;
            windowsView[2] = R.drawable.xkc_fw_icon_right;
        } else if (isHaTank()) {
            windowsView[0] = R.drawable.hatank_fw_icon_default;
            windowsView[1] = R.drawable.hatank_fw_icon_left;
            windowsView[2] = R.drawable.hatanke_fw_icon_right;
        } else if (isTaiWan()) {
            windowsView[0] = R.drawable.hatank_fw_icon_default;
            windowsView[1] = R.drawable.hatank_fw_icon_left;
            windowsView[2] = R.drawable.hatanke_fw_icon_right;
        } else if (isSheDiao()) {
            windowsView[0] = R.drawable.sg2_fw_icon_default;
            windowsView[1] = R.drawable.sg2_fw_icon_left;
            windowsView[2] = R.drawable.sg2_fw_icon_right;
        } else {
            windowsView[0] = R.drawable.hl_fw_icon_default;
            windowsView[1] = R.drawable.hl_fw_icon_left;
            windowsView[2] = R.drawable.hl_fw_icon_right;
            if (isCustomize()) {
                // Only the first entry has to be nonzero to use the cache, and the cached array
                // itself is returned, so a caller that writes into it changes what later calls
                // return.
                if (floatView != null && floatView.length >= 1 && floatView[0] != 0) {
                    windowsView = floatView;
                } else {
                    // 缓存自定义资源，本次仍返回默认图标
                    int[] customizeView = new int[]{Util.getResID(activity, "show_customize_game_float_icon", "drawable"), Util.getResID(activity, "show_customize_game_left_icon", "drawable"), Util.getResID(activity, "show_customize_game_right_icon", "drawable")};
                    // This means the first customize call returns the default icons and stores the
                    // looked-up ids. A second call then returns the stored array if the float icon
                    // was found, even when the left or right id is 0.
                    floatView = customizeView;
                    if (customizeView[0] != 0 && customizeView[1] != 0 && customizeView[2] == 0) {
                    }
                }

            }
        }
        return windowsView;
    }

    /**
     * 悬浮窗
     */
    public static void switchFloatWindow(ImageView imageView) {
        // Same channel mapping as entry 0 of getFloatWindowDefLeftRight, but the result is applied
        // straight to the view.
        int resId = R.drawable.hl_fw_icon_default;
        if (isWanda()) {
            resId = R.drawable.wd_fw_icon_default;
        } else if (isElink()) {
            resId = R.drawable.hl_fw_icon_default;
        } else if (isSang2()) {
            resId = R.drawable.sg2_fw_icon_default;
        } else if (isXuankongcheng()) {
            resId = R.drawable.xkc_fw_icon_default;
        } else if (isHaTank()) {
            resId = R.drawable.hatank_fw_icon_default;
        } else if (isTaiWan()) {
            resId = R.drawable.hatank_fw_icon_default;
        } else if (isSheDiao()) {
            resId = R.drawable.sg2_fw_icon_default;
        } else if (isCustomize()) {
            int tempId = 0;
            // The name lookup is skipped only when floatView already records the float icon as 0.
            // A found id is used for this view alone and is not written back to floatView.
            if (floatView == null || floatView.length < 1 || floatView[0] != 0) {
                Resources resources = imageView.getResources();
                Context context = imageView.getContext();
                if (resources != null && context != null) {
                    tempId = resources.getIdentifier("show_customize_game_float_icon", "drawable", context.getPackageName());
                }
            }

            if (tempId != 0) {
                resId = tempId;
            }

        }

        imageView.setBackgroundResource(resId);
    }

    /**
     * Starts from the SDK's company-name string, and named channels replace it with fixed text;
     * taiwan gets an empty string.
     */
    public static String getCompanyName(Activity context) {
        String companyName = context.getString(com.belrevex.overseas.sdk.R.string.hl_company_name);
        if (isWanda()) {
            companyName = "studioalpha";
        } else if (isElink()) {
            companyName = "studiobeta";
        } else if (isSang2()) {
            companyName = "sang2";
        } else if (isXuankongcheng()) {
            companyName = "xuankongcheng";
        } else if (isHaTank()) {
            companyName = "studiodelta";
        } else if (isTaiWan()) {
            companyName = "";
        } else if (isSheDiao()) {
            companyName = "오검무쌍전";
        } else if (isCustomize()) {
            // The local variable shadows the static field, so the field is named through the
            // class. When the field is empty, setUiType is rerun with this activity to load the
            // custom string.
            if (TextUtils.isEmpty(UISwitchUtil.companyName)) {
                setUiType(uiType, context);
            }
            if (!TextUtils.isEmpty(UISwitchUtil.companyName)) {
                companyName = UISwitchUtil.companyName;
            } else {
                // In customize mode with no configured name, an empty string is returned instead
                // of the SDK default.
                companyName = "";
            }
        }

        return companyName;
    }

    /**
     * 隐私条款
     */

    public static void privacyAgreement(final Activity activity, TextView privacyPactTv) {
        privacyPactTv.setText(getClickableSpan(activity));
        // LinkMovementMethod is what passes taps on the text to the clickable spans; without it
        // the links do nothing.
        privacyPactTv.setMovementMethod(LinkMovementMethod.getInstance());
        // 避免点击不响应
        privacyPactTv.setClickable(false);
    }

    /**
     * Builds "message terms privacy" joined by single spaces; the jdy channel uses its own labels
     * for both links.
     */
    private static SpannableString getClickableSpan(final Activity activity) {
        String terms = activity.getString(com.belrevex.overseas.sdk.R.string.hl_other_text_terms_of_service);
        String privacy = activity.getString(com.belrevex.overseas.sdk.R.string.hl_other_text_terms_of_privacy);
        if (isJdy()) {
            terms = activity.getString(com.belrevex.overseas.sdk.R.string.hl_other_text_terms_of_service_jdy);
            privacy = activity.getString(com.belrevex.overseas.sdk.R.string.hl_other_text_terms_of_privacy_jdy);
        }
        String textStr = activity.getString(com.belrevex.overseas.sdk.R.string.hl_privacy_agreement_msg) + " " + terms + " " + privacy;
        SpannableString spanStr = new SpannableString(textStr);

        View.OnClickListener termsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is chosen inside onClick, so it follows the channel key as it is at tap
                // time, not when the text was built.
                String termsUrl = "https://intl.studio-main.example/m/serviceAgreement.html";
                if (isWanda()) {
                    termsUrl = "https://global.studio-alpha.example/serviceAgreement.html";
                } else if (isElink()) {
                    termsUrl = "http://www.studio-beta.example/termsofservice/";
                } else if (isSang2() || isXuankongcheng() || isJdy()) {
                    termsUrl = "http://www.portal-one.example/Default/Policy";
                } else if (isTaiWan()) {
                    termsUrl = "http://www.studio-gamma.example/cn/TermsofUse.html";
                } else if (isHaTank()) {
                    termsUrl = "https://site.studio-delta.example/privacypolicy/fortressgo/service/";
                } else if (isSheDiao()) {
                    // The shediao channel has no terms page, so the tap does nothing.
                    return;
                } else if (isCustomize()) {
                    if (TextUtils.isEmpty(agreement)) {
                        setUiType(uiType, activity);
                    }
                    if (!TextUtils.isEmpty(agreement)) {
                        termsUrl = agreement;
                    }
                    // A configured agreement of exactly "return" turns the link off; otherwise a
                    // non-empty agreement string is used as the URL as it stands.
                    if ("return".equals(agreement)) {
                        // 什么都不做
                        return;
                    }

                }
                Bundle bundle = new Bundle();
                // WebViewActivity receives the page address in its extras under the key "url".
                bundle.putString("url", termsUrl);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };

        View.OnClickListener privacyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyUrl = "https://intl.studio-main.example/m/privacyPolicy.html";
                if (isWanda()) {
                    privacyUrl = "https://global.studio-alpha.example/privacyPolicy.html";
                } else if (isElink()) {
                    privacyUrl = "http://www.studio-beta.example/privacy/";
                } else if (isSang2() || isXuankongcheng() || isJdy()) {
                    privacyUrl = "http://www.portal-one.example/Default/Privacy";
                } else if (isTaiWan()) {
                    privacyUrl = "http://www.studio-gamma.example/cn/PrivatePolicy.html";
                } else if (isHaTank()) {
                    privacyUrl = "https://site.studio-delta.example/privacypolicy/fortressgo/privacy/";
                } else if (isSheDiao()) {
                    return;
                } else if (isCustomize()) {
                    if (TextUtils.isEmpty(UISwitchUtil.privacy)) {
                        setUiType(uiType, activity);
                    }
                    if (!TextUtils.isEmpty(UISwitchUtil.privacy)) {
                        privacyUrl = UISwitchUtil.privacy;
                    }
                    // Same rules as the terms link: a reload is attempted when the value is empty,
                    // a non-empty value is the URL, and "return" turns the link off.
                    if ("return".equals(UISwitchUtil.privacy)) {
                        //什么都不做
                        return;
                    }

                }

                Bundle bundle = new Bundle();
                bundle.putString("url", privacyUrl);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };

        // 设置可点击文本
        int termsStart = spanStr.toString().indexOf(terms);
        // indexOf finds the first occurrence, so if the message text already contains the same
        // words as the label, the span covers that earlier copy; the label is always present, so
        // the index is never -1.
        int termsEnd = termsStart + terms.length();
        spanStr.setSpan(new Clickable(termsClickListener, activity), termsStart, termsEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int privacyStart = spanStr.toString().indexOf(privacy);
        int privacyEnd = privacyStart + privacy.length();
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the span, while text
        // inserted at its end does not.
        spanStr.setSpan(new Clickable(privacyClickListener, activity), privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * 登录界面头部标题颜色
     */
    public static void switchHeadBtn(Button... btns) {
        // ARGB with full alpha; wanda is the only channel with its own header color.
        int color = 0xff4dc4ff;
        if (isWanda()) {
            color = 0xff1baffe;
        }

        // getSelector is called once per button, so each button gets its own drawable instance
        // instead of one that all of them share.
        for (Button btn : btns) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists from API 16; older devices need setBackgroundDrawable,
                // which does the same thing.
                btn.setBackground(getSelector(color, color));
            } else {
                btn.setBackgroundDrawable(getSelector(color, color));
            }

        }
    }

    public static void switchHeadBtnText(Context context, Button button) {
        // This value is formatted into the login header string; the channels listed below pass an
        // empty string instead.
        String introduceId = "示例";

        if (isWanda()) {
            introduceId = "";
        } else if (isElink() || isSang2() || isXuankongcheng()) {
            introduceId = "";
        } else if (isHaTank() || isTaiWan()) {
            introduceId = "";
        }

        // getString with an argument substitutes introduceId into the format placeholders of the
        // resource.
        button.setText(context.getString(com.belrevex.overseas.sdk.R.string.hl_btn_text_login_head, introduceId));
    }

    /**
     * 登录界面 登录按钮颜色
     */
    public static void switchBtn(Button... btns) {
        // Same approach as switchHeadBtn, with a darker blue; only wanda changes the color.
        int color = 0xff0e97db;
        if (isWanda()) {
            color = 0xff008cd6;
        }

        for (Button btn : btns) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(getSelector(color, color));
            } else {
                btn.setBackgroundDrawable(getSelector(color, color));
            }
        }
    }

    /**
     * The pressed state must be added before the empty state set, because StateListDrawable uses
     * the first state that matches and an empty set matches every state. Both callers pass the
     * same color twice, so pressing does not change the color.
     */
    private static StateListDrawable getSelector(int normalColor, int pressedColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, getDrawable(pressedColor, dipToPx(5)));
        selector.addState(new int[]{}, getDrawable(normalColor, dipToPx(5)));
        return selector;
    }

    /**
     * The radius is in pixels, which is why callers convert it from dp first.
     */
    private static GradientDrawable getDrawable(int color, int radis) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radis);
        return drawable;
    }

    /**
     * Uses the display metrics of the game activity held by HLSdk.instance, so that activity must
     * already be set. For example, 5 dp at density 2.0 gives 10.0, and the int cast truncates any
     * fraction.
     */
    private static int dipToPx(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, HLSdk.instance.getGameActivity()
                .getResources().getDisplayMetrics());
    }


}
