/*
 * Gathers stateless helpers for the note app: text and duration formatting, note-list filtering by
 * type code and tag, screen and system-bar measurements, share and email intents, rendering note
 * text into a watermarked bitmap, and file reading and deletion. A small key-value layer
 * (putSharedValue and getSharedValue) wraps the "share_data" preferences, and the ad-timing
 * methods build on it. markNativeAdShown and isNativeAdDue share a timestamp key, while
 * countAppOpen and shouldShowAdOnExit share an open counter. shouldShowRandomAd keeps one static
 * flag, which is the class's only in-memory state.
 */
package ej.easyfone.easynote.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.common.CommonConstants;
import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.view.ColoredStaticLayout;
import ej.easyfone.easynote.view.CommonTitleBar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteUtils {


    public static String getAppLabel(Context context) {
        String label = null;
        try {
            // The label comes from the manifest's labelRes resource. If the package lookup fails,
            // null is returned.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            label =  context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    public static Integer indexOfPunctuation(String text) {
        // Returns the index of the first ',', '.', '。' or newline, for example 2 for "ab,c". Empty
        // input or no match returns -1.
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < text.length(); ++i) {
                String character = text.substring(i, i + 1);
                if (NoteUtils.matchesPattern(character, "[,.。\n]")) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public static boolean matchesPattern(String content, String pattern) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(pattern)) {
            // The pattern is compiled on every call, and find() matches anywhere in content.
            // Either argument being empty gives false.
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(content);
            return m.find();
        } else {
            return false;
        }
    }

    public static Bitmap loadBitmap(String imgpath) {
        Bitmap bitmap;
        try {
            // decodeFile itself returns null for a missing or undecodable file; the catch covers
            // anything it throws.
            bitmap = BitmapFactory.decodeFile(imgpath);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds half up for positive values: at density 2.0, 10.3dp
        // gives 21.1, which becomes 21.
        return (int) ((dp) * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            // Null when the package lookup fails.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Takes characters 0-4, 5-7 and 8-10 of date, so date needs at least 10 characters. time is
     * cut before its second ':', so "10:20:30" keeps "10:20".
     */
    public static void showNoteTitle(CommonTitleBar commonTitleBar, String date, String time) {
        try {
            String year = date.substring(0, 4);
            String month = date.substring(5, 7);
            String day = date.substring(8, 10);
            // If time has fewer than two ':' characters, secondColon is -1 and substring throws.
            // The catch then shows time and date as they are.
            int firstColon = time.indexOf(":");
            int secondColon = time.indexOf(":", firstColon + 1);
            // The title shows hour and minute first, then day/month/year.
            String title = time.substring(0, secondColon) + "  " + day + "/" + month + "/" + year;
            Log.i("NoteTextActivity", "title:" + title);
            commonTitleBar.setTitleThin(title);
        } catch (Exception e) {
            e.printStackTrace();
            commonTitleBar.setTitleThin(time + "  " + date);
        }
    }

    public static List<Integer> readOverHeadItemList(Context context) {
        // The stored value is a JSON array of objects, each with an "id" field, the same shape
        // saveOverHeadItemList writes. An object without "id" yields 0 through optInt. A parse
        // failure partway keeps the ids already read.
        String overHeadList = context.getSharedPreferences("easy_note_setting", Context.MODE_PRIVATE).getString("over_head_item_list", "");
        List<Integer> overHeadItemList = new ArrayList<>();
        if (!overHeadList.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(overHeadList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    int id = jsonObject.optInt("id");
                    overHeadItemList.add(id);
                    Log.i("readOverHeadList", "id:" + id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return overHeadItemList;
    }

    public static void saveOverHeadItemList(Context context, List<Integer> overHeadItemList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Integer i : overHeadItemList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", i.intValue());
                jsonArray.put(jsonObject);
            }
            // commit writes synchronously, and list order is preserved in the array.
            context.getSharedPreferences("easy_note_setting", Context.MODE_PRIVATE).edit().putString("over_head_item_list", jsonArray.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String formatDuration(int duration) {
        String duringStr = "";
        // The input is in milliseconds and is truncated to whole seconds. 45000 gives "00:00:45"
        // and 61000 gives "00:01:01". 3725000 is 3725 s, giving "01:" with 125 s left, then
        // "01:02:" with 5 s left, then "01:02:05". 100 hours or more print three hour digits.
        duration /= 1000;
        if (duration < 60) {
            duringStr = "00:00:";
        }
        if (duration < 60 * 60 && duration >= 60) {
            duringStr = "00:";
        }
        if (duration >= 60 * 60) {
            int hour = duration / 3600;
            if (hour < 10) {
                duringStr = duringStr + "0" + String.valueOf(hour) + ":";
            } else {
                duringStr = duringStr + String.valueOf(hour) + ":";
            }
            duration = duration % 3600;
            // Under a minute left: the block below is skipped, so the minutes are written here.
            if (duration < 60) {
                duringStr = duringStr + "00:";
            }
        }
        if (duration >= 60) {
            int minute = duration / 60;
            if (minute < 10) {
                duringStr = duringStr + "0" + String.valueOf(minute) + ":";
            } else {
                duringStr = duringStr + String.valueOf(minute) + ":";
            }
            duration = duration % 60;
        }
        if (duration < 10) {
            duringStr = duringStr + "0" + String.valueOf(duration);
        } else {
            duringStr = duringStr + String.valueOf(duration);
        }
        return duringStr;
    }

    public static short getScreenWidth(Context context) {
        short screenWidth = 0;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The int width is narrowed to short, so values above 32767 wrap. Any failure returns
            // 0.
            screenWidth = (short) display.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    public static short getScreenHeight(Context context) {
        short screenHeight = 0;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Narrowed to short like the width; 0 on failure.
            screenHeight = (short) display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    public static List<NoteItemModel> filterCheckerNotes(List<NoteItemModel> noteItemModelList, TagModel tagModel) {
        // Keeps notes of type 3, and with a tag also requires an exact match of the note's tag
        // against getTagText(). Notes whose tag is null are excluded whenever a tag is given.
        List<NoteItemModel> filterNoteItemModelList = new ArrayList<>();
        for (NoteItemModel noteItemModel : noteItemModelList) {
            if (tagModel == null) {
                if (noteItemModel.getType() == 3) {
                    filterNoteItemModelList.add(noteItemModel);
                }
            } else {
                if (noteItemModel.getTag() != null && noteItemModel.getTag().equals(tagModel.getTagText())
                        && noteItemModel.getType() == 3) {
                    filterNoteItemModelList.add(noteItemModel);
                }
            }
        }
        return filterNoteItemModelList;
    }

    public static List<NoteItemModel> filterTextNotes(List<NoteItemModel> noteItemModelList, TagModel tagModel) {
        // Same filtering as filterCheckerNotes, but for type 1.
        List<NoteItemModel> filterNoteItemModelList = new ArrayList<>();
        for (NoteItemModel noteItemModel : noteItemModelList) {
            if (tagModel == null) {
                if (noteItemModel.getType() == 1) {
                    filterNoteItemModelList.add(noteItemModel);
                }
            } else {
                if (noteItemModel.getTag() != null && noteItemModel.getTag().equals(tagModel.getTagText())
                        && noteItemModel.getType() == 1) {
                    filterNoteItemModelList.add(noteItemModel);
                }
            }
        }
        return filterNoteItemModelList;
    }

    public static List<NoteItemModel> filterVoiceNotes(List<NoteItemModel> noteItemModelList, TagModel tagModel) {
        // Same filtering, but for type 2.
        List<NoteItemModel> filterNoteItemModelList = new ArrayList<>();
        for (NoteItemModel noteItemModel : noteItemModelList) {
            if (tagModel == null) {
                if (noteItemModel.getType() == 2) {
                    filterNoteItemModelList.add(noteItemModel);
                }
            } else {
                if (noteItemModel.getTag() != null && noteItemModel.getTag().equals(tagModel.getTagText())
                        && noteItemModel.getType() == 2) {
                    filterNoteItemModelList.add(noteItemModel);
                }
            }
        }
        return filterNoteItemModelList;
    }

    // kind 2: all notes, 3: type 1, 4: type 2, 5: type 3
    public static List<NoteItemModel> filterNotesByKind(List<NoteItemModel> noteItemModelList, TagModel tagModel, int kind) {
        // A kind outside 2–5 adds nothing, so the result is empty. With a tag, only notes whose
        // tag equals getTagText() are considered before the kind test.
        List<NoteItemModel> filterNoteItemModelList = new ArrayList<>();
        for (NoteItemModel noteItemModel : noteItemModelList) {
            if (tagModel != null) {
                if (noteItemModel.getTag() != null && tagModel.getTagText().equals(noteItemModel.getTag())) {
                    if (kind == 2) {
                        filterNoteItemModelList.add(noteItemModel);
                    } else if (kind == 3) {
                        if (noteItemModel.getType() == 1) {
                            filterNoteItemModelList.add(noteItemModel);
                        }
                    } else if (kind == 4) {
                        if (noteItemModel.getType() == 2) {
                            filterNoteItemModelList.add(noteItemModel);
                        }
                    } else if (kind == 5) {
                        if (noteItemModel.getType() == 3) {
                            filterNoteItemModelList.add(noteItemModel);
                        }
                    }
                }
            } else {
                if (kind == 2) {
                    filterNoteItemModelList.add(noteItemModel);
                } else if (kind == 3) {
                    if (noteItemModel.getType() == 1) {
                        filterNoteItemModelList.add(noteItemModel);
                    }
                } else if (kind == 4) {
                    if (noteItemModel.getType() == 2) {
                        filterNoteItemModelList.add(noteItemModel);
                    }
                } else if (kind == 5) {
                    if (noteItemModel.getType() == 3) {
                        filterNoteItemModelList.add(noteItemModel);
                    }
                }
            }
        }
        return filterNoteItemModelList;
    }

    public static List<ResolveInfo> queryTextSendActivities(Context context) {
        // Lists the activities that accept ACTION_SEND in the default category for plain text.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> queryTextSendApps(Context context) {
        // Builds the same query as queryTextSendActivities and returns the same list.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> queryImageSendActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Same query for JPEG images.
        intent.setType("image/jpeg");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> queryAudioSendActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Same query for AMR audio.
        intent.setType("audio/amr");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return null;
        }
        return context.getResources().getDisplayMetrics();
    }

    public static void sendEmail(Context context, String sendText) {
        try {
            // The mailto: SENDTO intent is limited to mail apps. sendText is passed as the
            // recipient address list, while subject and body stay empty. A missing handler is only
            // printed.
            Uri uri = Uri.parse("mailto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, "");
            it.putExtra(Intent.EXTRA_TEXT, "");
            String[] tos = {sendText};
            it.putExtra(Intent.EXTRA_EMAIL, tos);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Bitmap drawTextBitmap(String display, Context context, int displayWidth, TextPaint textPaint, int backgroundColor) {
        Bitmap resizedBitmap = null;
        // Returns null for empty text, a null context, or a watermark resource that fails to
        // decode.
        if (!TextUtils.isEmpty(display) && context != null) {
            TextPaint contentTextPaint = new TextPaint();
            contentTextPaint.setAntiAlias(true);
            contentTextPaint.setTextSize(CommonConstants.NOTE_BITMAP_TEXT_SIZE);
            contentTextPaint.setColor(Color.BLACK);
            if (textPaint != null) {
                // Only the colour of the given paint is used; the size is always
                // NOTE_BITMAP_TEXT_SIZE.
                contentTextPaint.setColor(textPaint.getColor());
            }

            // The layout is 20px narrower than the display so the text has 10px margins on each
            // side; 1.3f is the line-spacing multiplier.
            ColoredStaticLayout contentLayout = new ColoredStaticLayout(display, contentTextPaint, displayWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0F, true);

            Bitmap wmBitmap = BitmapFactory.decodeResource(context.getResources(), PackageVariantHelper.getWatermarkIcon(context));
            if (wmBitmap != null) {

                // text block plus the watermark image at the bottom
                int bitmapHeight = contentLayout.getHeight() + 10 + wmBitmap.getHeight() + 60;

                // RGB_565 has no alpha channel, so backgroundColor is drawn fully opaque.
                resizedBitmap = Bitmap.createBitmap(contentLayout.getWidth() + 20, bitmapHeight, Bitmap.Config.RGB_565);

                Canvas canvas = new Canvas(resizedBitmap);
                // The 10px translate sets the top and left margins. drawColor still fills the
                // whole bitmap, because it ignores the translation.
                canvas.translate(10, 10);
                canvas.drawColor(backgroundColor);
                contentLayout.draw(canvas);
                // With text 500px tall and a watermark 40px tall, the bitmap is 610px tall. The
                // watermark is drawn at y=560, which the translate shifts to 570, so it ends at
                // 610 on the bottom edge.
                canvas.drawBitmap(wmBitmap, 0, bitmapHeight - 10 - wmBitmap.getHeight(), null);

                canvas.save(Canvas.ALL_SAVE_FLAG);
            }

        }
        return resizedBitmap;
    }

    /**
     * display and displayMetrics must be non-null. Text past 3000 characters is cut before
     * layout, which bounds the bitmap height.
     */
    public static Bitmap createNoteBitmap(Context context, String display, DisplayMetrics displayMetrics, TextPaint textPaint, int backgroundColor) {


        if (display.length() > 3000) {
            display = display.substring(0, 3000);
        }
        return drawTextBitmap(display, context, displayMetrics.widthPixels, textPaint, backgroundColor);
    }

    public static String stripExtension(String str) {
        String baseName = null;
        if (!TextUtils.isEmpty(str)) {
            // A dot at index 0 or no dot returns null, so ".nomedia" gives null and "a.b.txt"
            // gives "a.b".
            int end = str.lastIndexOf(".");
            if (end > 0) {
                baseName = str.substring(0, end);
            }
        }
        return baseName;
    }

    public static String getFileBaseName(File file) {
        if (file == null) {
            return null;
        }
        return NoteUtils.stripExtension(file.getName());
    }

    public static void deleteRecursively(File file) {
        // Only directories are handled, so a plain file passed in is left in place. Children are
        // removed depth-first, so each directory is empty before its own delete.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    /**
     * An empty or missing file has length 0 and returns null, as does a file that cannot be
     * opened. Every line gets "\n", so "\r\n" becomes "\n" and a final newline is always present.
     */
    public static String readFileToString(File file) {
        String content = null;
        if (file.length() > 0) {
            FileInputStream is = null;
            BufferedInputStream isr = null;
            BufferedReader buf = null;
            try {
                is = new FileInputStream(file);
                isr = new BufferedInputStream(is);
                // The charset comes from FileEncodingDetector.detect and is applied to the whole
                // file.
                String encoding = FileEncodingDetector.detect(file);
                buf = new BufferedReader(new InputStreamReader(isr, encoding));
            } catch (Exception e) {
                e.printStackTrace();
                // The file could not be opened: nothing to read or close.
                return content;
            }
            String readline = "";
            StringBuilder sb = new StringBuilder();
            try {
                while ((readline = buf.readLine()) != null) {
                    sb.append(readline).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                buf.close();
                isr.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            content = sb.toString();
        }
        return content;
    }

    public static void putSharedValue(String key, Object value) {
        // The value is stored under a preference setter chosen by its runtime type. Any other type
        // is saved as its toString() text, so a null value fails in that fallback.
        SharedPreferences mSharedPreferences = NoteApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }


    public static Object getSharedValue(String key, Object defaultValue) {
        SharedPreferences mSharedPreferences = NoteApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The default value's type selects the getter, and the result has that same type. Any
        // other default type returns null without reading.
        if (defaultValue instanceof String) {
            return mSharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    // Checks the hidden OP_POST_NOTIFICATION app op through reflection
    @SuppressLint("NewApi")
    public static boolean isPostNotificationAllowed(Context appContext) {
        try {
            AppOpsManager manager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = appContext.getApplicationInfo();
            String pkg = appContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsManager = Class.forName(AppOpsManager.class.getName());
            Field fieldOpPostNotification = appOpsManager.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (Integer) fieldOpPostNotification.get(Integer.class);
            Method checkOpNoThrowMethod = appOpsManager.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object result = checkOpNoThrowMethod.invoke(manager, value, uid, pkg);

            // Any reflection failure falls through to false, so a platform without this hidden
            // field reports notifications as not allowed.
            return ((Integer) result) == AppOpsManager.MODE_ALLOWED;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name; if the resource does not exist, 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Same lookup for the navigation bar; 0 when absent.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Tries vendor permission screens in turn, falling back to the system app details
    public static void openPermissionSettings(Context activity) {
        Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        appIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        appIntent.putExtra("extra_pkgname", activity.getPackageName());
        // Each failed start falls to the next intent. The first two intents carry no NEW_TASK
        // flag, so they need an activity context.
        try {
            activity.startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent appInfoIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            appInfoIntent.putExtra("packageName", "ej.easyjoy.easyrecord");
            try {
                activity.startActivity(appInfoIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Intent huaweiIntent = new Intent();
                    huaweiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    huaweiIntent.setComponent(comp);
                    activity.startActivity(huaweiIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The final startActivity is not caught, so a missing settings screen throws
                    // to the caller. On SDK levels between the two branches the intent has no
                    // action.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings",
                                "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName",
                                activity.getPackageName());
                    }
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static String getBackgroundTextFileName(Context context) {
        String backgroundTextFileName;
        if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
            backgroundTextFileName = "background_text_record.txt";
        } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
            backgroundTextFileName = "background_text_checker.txt";
        } else {
            backgroundTextFileName = "background_text.txt";
        }
        // getCountry() gives the region code, so a "CN" or "ZH" region selects the _cn names and
        // "TW" or "HK" selects _tw. The package name picks the record, checker or default variant
        // within each set.
        String locale = context.getResources().getConfiguration().locale.getCountry();

        if (locale.toUpperCase().equals("ZH") || locale.toUpperCase().equals("CN")) {
            if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
                backgroundTextFileName = "background_text_cn_record.txt";
            } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
                backgroundTextFileName = "background_text_cn_checker.txt";
            } else {
                backgroundTextFileName = "background_text_cn.txt";
            }
        } else if (locale.toUpperCase().equals("TW") || locale.toUpperCase().equals("HK")) {
            if (context.getPackageName().equals("ej.easyjoy.easyrecord")) {
                backgroundTextFileName = "background_text_tw_record.txt";
            } else if (context.getPackageName().equals("ej.easyjoy.easychecker")) {
                backgroundTextFileName = "background_text_tw_checker.txt";
            } else {
                backgroundTextFileName = "background_text_tw.txt";
            }
        }
        AppLog.log("NoteUtils", "locale----------------:" + locale);
        return backgroundTextFileName;
    }

    /**
     * A static flag shared by all callers in the process: it is true right after an ad was
     * approved.
     */
    private static boolean randomAdToggle = false;

    // Shows an ad with 20% chance, never twice in a row
    public static boolean shouldShowRandomAd() {
        if (randomAdToggle) {
            randomAdToggle = false;
            return false;
        }
        double random = Math.random();
        // random > 0.8 holds about one time in five. A true result sets the toggle, so the next
        // call returns false without drawing.
        boolean shouldShowAd = random > 0.8;
        if (shouldShowAd) {
            randomAdToggle = true;
        } else {
            randomAdToggle = false;
        }
        return shouldShowAd;
    }

    public static void markNativeAdShown() {
        putSharedValue("should_show_native_ad", System.currentTimeMillis());
    }

    // Due once at least four hours have passed since the last native ad
    public static boolean isNativeAdDue() {
        // The default of 0 makes the first check due. Four hours is 14,400,000 ms, computed in int
        // without overflow.
        long lastAdShownTime = (long) getSharedValue("should_show_native_ad", Long.valueOf("0"));
        if ((System.currentTimeMillis() - lastAdShownTime) < 60 * 60  * 1000 * 4) {
            return false;
        }
        return true;
    }

    public static void countAppOpen() {
        int timesOpen = (int) getSharedValue("should_show_ad_exit_app_open_app_three_times", 0);
        // The counter stops at 3, so further opens leave it unchanged.
        if (timesOpen < 3) {
            timesOpen++;
            putSharedValue("should_show_ad_exit_app_open_app_three_times", timesOpen);
        }
    }

    public static boolean shouldShowAdOnExit() {
        int timesOpen = (int) getSharedValue("should_show_ad_exit_app_open_app_three_times", 0);
        Log.i("------------", "shouldADOpenAppThreeTimes:" + timesOpen);
        // Before three recorded opens the answer is always false; after that shouldShowRandomAd
        // decides.
        if (timesOpen >= 3) {
            return shouldShowRandomAd();
        }
        return false;
    }
}
