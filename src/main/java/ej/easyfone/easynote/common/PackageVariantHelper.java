/*
 * Picks per-build strings, icons and images by comparing the running app's package name with a
 * fixed set of package IDs, so one codebase can ship several variants with their own share text,
 * watermark and finger icons, new-note background and AdMob or Facebook ad strings. Every method
 * reads Context.getPackageName() and uses exact string equality, so a name with any extra suffix
 * matches no branch and takes that method's fallback. The class holds no state, so its static
 * methods can be called in any order. Most methods return a value, while setNewNoteBackground
 * writes straight into the ImageView it is given.
 */
package ej.easyfone.easynote.common;

import android.content.Context;
import android.widget.ImageView;

import ej.easyjoy.easyrecord.R;

public class PackageVariantHelper {

    /**
     * Adds a newline and the variant's share sign-off string to the content, using a different
     * resource for each of the three checked packages. Any other package gets the content back
     * untouched. A null content is not rejected: for a matched package, string concatenation turns
     * it into the text "null" followed by the suffix.
     */
    public static String appendShareNote(Context context, String content) {
        if (context.getPackageName().equals("ej.easyjoy.easynote")) {
            content += "\n";
            content += context.getResources().getString(R.string.share_end_note);
        } else if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            content += "\n";
            content += context.getResources().getString(R.string.share_end_note_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            content += "\n";
            content += context.getResources().getString(R.string.share_end_note_checker);
        }
        return content;
    }

    /**
     * Starts from the default watermark mipmap and swaps it only for the record or checker
     * package. The text package's branch assigns the same default, so it and every unlisted
     * package, the base note package included, get the default id.
     */
    public static int getWatermarkIcon(Context context) {
        int emptyImageWatermarkId = R.mipmap.water_mark_icon;
        if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            emptyImageWatermarkId = R.mipmap.water_mark_icon_record;
        } else if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            emptyImageWatermarkId = R.mipmap.water_mark_icon;
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            emptyImageWatermarkId = R.mipmap.water_mark_icon_checker;
        }
        return emptyImageWatermarkId;
    }

    /**
     * Same selection as getWatermarkIcon, applied to the finger icon: record and checker builds
     * get their own mipmap, and every other package keeps the default.
     */
    public static int getFingerIcon(Context context) {
        int fingerIconId = R.mipmap.finger_icon;
        if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            fingerIconId = R.mipmap.finger_icon_record;
        } else if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            fingerIconId = R.mipmap.finger_icon;
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            fingerIconId = R.mipmap.finger_icon_checker;
        }
        return fingerIconId;
    }

    /**
     * Both note packages share one drawable, while record and checker each have their own. For a
     * package outside these four the method sets nothing, so the view keeps whatever image it
     * already showed.
     */
    public static void setNewNoteBackground(Context context, ImageView addNewNoteBackground) {
        if (context.getPackageName().equals("ej.easyjoy.easynote")) {
            addNewNoteBackground.setImageResource(R.drawable.add_new_note_background);
        } else if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            addNewNoteBackground.setImageResource(R.drawable.add_new_note_background);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            addNewNoteBackground.setImageResource(R.drawable.add_new_note_background_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            addNewNoteBackground.setImageResource(R.drawable.add_new_note_background_checker);
        }
    }

    /**
     * Returns the AdMob app id string: the text, record and checker packages map to their suffixed
     * resources, and any other package falls to the unsuffixed one. If the chosen resource is
     * absent from the build, getString throws Resources.NotFoundException.
     */
    public static String getAdmobAppId(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.admob_app_id_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.admob_app_id_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.admob_app_id_checker);
        } else {
           return context.getResources().getString(R.string.admob_app_id);
        }
    }

    /**
     * AdMob reset-setting string, chosen with the same four-way mapping: the suffixed resource for
     * the text, record and checker builds and the plain resource otherwise.
     */
    public static String getAdmobAdSettingReset(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.admob_ad_setting_reset_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.admob_ad_setting_reset_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.admob_ad_setting_reset_checker);
        } else {
            return context.getResources().getString(R.string.admob_ad_setting_reset);
        }
    }

    /**
     * Facebook counterpart of getAdmobAdSettingReset. The record build, for example, gets
     * facebook_ad_setting_reset_record, and an unlisted package gets facebook_ad_setting_reset.
     */
    public static String getFacebookAdSettingReset(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_setting_reset_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_setting_reset_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_setting_reset_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_setting_reset);
        }
    }

    /**
     * AdMob user-present string, using the same mapping as the other getters: a suffixed resource
     * for the three named variants and the plain one for any other package.
     */
    public static String getAdmobAdUserPresent(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.admob_ad_user_present_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.admob_ad_user_present_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.admob_ad_user_present_checker);
        } else {
            return context.getResources().getString(R.string.admob_ad_user_present);
        }
    }

    /**
     * Facebook user-present string. Its branches mirror getAdmobAdUserPresent, so both ad networks
     * switch variants on the same package names.
     */
    public static String getFacebookAdUserPresent(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_user_present_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_user_present_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_user_present_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_user_present);
        }
    }

    /**
     * AdMob exit-ad id. The checker build, for example, returns admob_exit_ad_id_checker, and the
     * base note package returns admob_exit_ad_id.
     */
    public static String getAdmobExitAdId(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.admob_exit_ad_id_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.admob_exit_ad_id_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.admob_exit_ad_id_checker);
        } else {
            return context.getResources().getString(R.string.admob_exit_ad_id);
        }
    }

    /**
     * Facebook exit-ad id, paired with getAdmobExitAdId. It returns from every branch, so no path
     * reaches the end of the method without a value.
     */
    public static String getFacebookExitAppId(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_exit_app_id_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_exit_app_id_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_exit_app_id_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_exit_app_id);
        }
    }

    /**
     * Facebook edit-note ad id: suffixed resources for the text, record and checker builds, and
     * the unsuffixed resource as the fallback.
     */
    public static String getFacebookAdEditNoteId(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_edit_note_id_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_edit_note_id_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_edit_note_id_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_edit_note_id);
        }
    }

    /**
     * Facebook list ad id, picked the same way. Adding a new variant means adding one more equals
     * branch here and in each sibling method.
     */
    public static String getFacebookAdListId(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_list_id_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_list_id_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_list_id_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_list_id);
        }
    }

    /**
     * Facebook move-left string: suffixed resources for the three named variants, and the plain
     * resource for any other package.
     */
    public static String getFacebookAdMoveLeft(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_move_left_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_move_left_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_move_left_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_move_left);
        }
    }

    /**
     * For the text, record and checker builds this returns the AdMob move-left resource carrying
     * that variant's suffix.
     */
    public static String getAdmobAdMoveLeft(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.admob_ad_move_left_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.admob_ad_move_left_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.admob_ad_move_left_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_move_left);
        }
    }

    /**
     * AdMob support-us string: suffixed resources for the three named variants, and the plain
     * admob_setting_support_us otherwise.
     */
    public static String getAdmobSupportUs(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.admob_setting_support_us_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.admob_setting_support_us_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.admob_setting_support_us_checker);
        } else {
            return context.getResources().getString(R.string.admob_setting_support_us);
        }
    }

    /**
     * Facebook support-us string, mirroring getAdmobSupportUs branch for branch.
     */
    public static String getFacebookAdSupportUs(Context context) {
        if (context.getPackageName().equals("ej.easyjoy.easynote.text")) {
            return context.getResources().getString(R.string.facebook_ad_support_us_text);
        } else if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            return context.getResources().getString(R.string.facebook_ad_support_us_record);
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            return context.getResources().getString(R.string.facebook_ad_support_us_checker);
        } else {
            return context.getResources().getString(R.string.facebook_ad_support_us);
        }
    }
}
