/*
 * Popup that lists apps able to receive a share, in up to three rows. Each fill method gets
 * activities from one NoteUtils query, turns every ResolveInfo into a DrawerItem, and reorders the
 * items with sortByWhitelist so listed packages lead. It then adds one ShareItemView per item to
 * its row. A tap hands the chosen item to the caller's ShareSelectListener and closes the popup.
 * hideLineTwo and hideLineThree remove rows a caller does not fill, and saveBitmap writes a bitmap
 * to a file as JPEG.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ej.easyfone.easynote.model.DrawerItem;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.ShareItemView;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SharePopup extends BasePopup {
    private View rootView;

    private LinearLayout lineTwo;
    private LinearLayout lineThree;
    private LinearLayout lineOne;
    /**
     * Package names in the order they should lead each share row. Packages not in this list keep
     * their query order after the listed ones.
     */
    private List<String> packageWhitelist;

    public SharePopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        packageWhitelist = new ArrayList<>();
        enableOutsideTouchDismiss();

        initKeyListener();

        //用于改变分享列表的排序
        packageWhitelist.add("com.whatsapp");
        packageWhitelist.add("com.facebook.orca");
        packageWhitelist.add("com.facebook.katana");
        packageWhitelist.add("com.snapchat.android");
        packageWhitelist.add("com.tencent.mm");
        packageWhitelist.add("com.skype.raider");
        packageWhitelist.add("jp.naver.line.android");
        packageWhitelist.add("com.linkedin.android");
        packageWhitelist.add("org.telegram.messenger");
    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        // rootView is kept because hideLineTwo and hideLineThree look up row views by id after
        // creation.
        rootView = inflater.inflate(R.layout.popup_share_menu, null);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dismiss();
            }
        });

        lineOne = (LinearLayout) rootView.findViewById(R.id.line_one_container);
        lineTwo = (LinearLayout) rootView.findViewById(R.id.line_two_container);
        lineThree = (LinearLayout) rootView.findViewById(R.id.line_three_container);
        return rootView;
    }

    @Override
    protected void onDismissed() {

    }

    public void fillLineOne(final ShareSelectListener listener) {

        // Each DrawerItem stores the package name as label, which sortByWhitelist matches on, and
        // the activity class name as detail. The visible app name goes in key and is the text
        // shown under the icon.
        List<ResolveInfo> resolveInfoList = NoteUtils.queryTextSendActivities(context);
        List<DrawerItem> drawerItemList = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            final DrawerItem item = new DrawerItem();
            item.setLabel(resolveInfo.activityInfo.packageName);
            item.setDetail(resolveInfo.activityInfo.name);
            item.setKey(resolveInfo.loadLabel(pm).toString());
            item.setIcon(resolveInfo.loadIcon(pm));
            drawerItemList.add(item);
        }

        drawerItemList = sortByWhitelist(drawerItemList);

        for (final DrawerItem item : drawerItemList) {
            ShareItemView view = new ShareItemView(context);
            view.setIconAndTitle(item.getIcon(), item.getKey());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it gets the item while the popup is
                    // still showing.
                    listener.onShareSelected(item);
                    dismiss();
                }
            });
            // Views are only appended and the row is never cleared, so calling a fill method twice
            // adds a second set of items.
            lineOne.addView(view);
        }
    }

    /**
     * Same steps as fillLineOne, but filled from the audio send query. It also writes into
     * lineOne, so calling both methods puts both sets in the first row.
     */
    public void fillLineOneAlt(final ShareSelectListener listener) {

        List<ResolveInfo> resolveInfoList = NoteUtils.queryAudioSendActivities(context);
        List<DrawerItem> drawerItemList = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            final DrawerItem item = new DrawerItem();
            item.setLabel(resolveInfo.activityInfo.packageName);
            item.setDetail(resolveInfo.activityInfo.name);
            item.setKey(resolveInfo.loadLabel(pm).toString());
            item.setIcon(resolveInfo.loadIcon(pm));
            drawerItemList.add(item);
        }

        drawerItemList = sortByWhitelist(drawerItemList);

        for (final DrawerItem item : drawerItemList) {
            ShareItemView view = new ShareItemView(context);
            view.setIconAndTitle(item.getIcon(), item.getKey());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareSelected(item);
                    dismiss();
                }
            });
            lineOne.addView(view);
        }
    }

    /**
     * Fills the second row from queryTextSendApps; the build and sort steps match fillLineOne.
     */
    public void fillLineTwo(final ShareSelectListener listener) {

        List<ResolveInfo> resolveInfoList = NoteUtils.queryTextSendApps(context);
        List<DrawerItem> drawerItemList = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            final DrawerItem item = new DrawerItem();
            item.setLabel(resolveInfo.activityInfo.packageName);
            item.setDetail(resolveInfo.activityInfo.name);
            item.setKey(resolveInfo.loadLabel(pm).toString());
            item.setIcon(resolveInfo.loadIcon(pm));
            drawerItemList.add(item);
        }

        drawerItemList = sortByWhitelist(drawerItemList);

        for (final DrawerItem item : drawerItemList) {
            ShareItemView view = new ShareItemView(context);
            view.setIconAndTitle(item.getIcon(), item.getKey());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareSelected(item);
                    dismiss();
                }
            });
            lineTwo.addView(view);
        }
    }

    public void fillLineThree(final ShareSelectListener listener) {

        // Fills the third row from the image send query and logs each item as it is built.
        List<ResolveInfo> resolveInfoList = NoteUtils.queryImageSendActivities(context);
        List<DrawerItem> drawerItemList = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            final DrawerItem item = new DrawerItem();
            item.setLabel(resolveInfo.activityInfo.packageName);
            item.setDetail(resolveInfo.activityInfo.name);
            item.setKey(resolveInfo.loadLabel(pm).toString());
            item.setIcon(resolveInfo.loadIcon(pm));
            drawerItemList.add(item);
            AppLog.log("", "" + item.toString());
        }

        drawerItemList = sortByWhitelist(drawerItemList);

        for (final DrawerItem item : drawerItemList) {
            ShareItemView view = new ShareItemView(context);
            view.setIconAndTitle(item.getIcon(), item.getKey());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareSelected(item);
                    dismiss();
                }
            });
            lineThree.addView(view);
        }
    }

    /**
     * Builds the result in whitelist order. For each package name it takes every matching item out
     * of the input, removing it through the iterator so it cannot match again, and then it appends
     * the leftovers in their original order. For example, whitelist [p1, p2] and input [x, p2, p1,
     * y] give [p1, p2, x, y]. The caller's list is changed, since matched items are removed from
     * it. Several activities from one package move up together, in their input order.
     */
    private List<DrawerItem> sortByWhitelist(List<DrawerItem> drawerItemList) {
        List<DrawerItem> sortedList = new ArrayList<>();
        Iterator iterator;
        for (String label : packageWhitelist) {
            iterator = drawerItemList.iterator();
            while (iterator.hasNext()) {
                DrawerItem in = (DrawerItem) iterator.next();
                if (label.equals(in.getLabel())) {
                    sortedList.add(in);
                    iterator.remove();
                }
            }
        }
        sortedList.addAll(drawerItemList);
        return sortedList;
    }

    /**
     * hideLineTwo hides the second row and its title, and hideLineThree hides the third.
     * Both only hide; nothing here shows the rows again.
     */
    public void hideLineTwo() {
        rootView.findViewById(R.id.title_two).setVisibility(View.GONE);
        rootView.findViewById(R.id.share_second_line).setVisibility(View.GONE);
    }

    public void hideLineThree() {
        rootView.findViewById(R.id.share_third_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_three).setVisibility(View.GONE);
    }

    /**
     * Writes bm to the path in name as JPEG at quality 60. An empty name or a null bitmap returns
     * without writing. Failures to create or write the file are only printed, so the caller gets
     * no sign that the write failed.
     */
    public void saveBitmap(String name, Bitmap bm) {
        if (TextUtils.isEmpty(name) || bm == null) {
            return;
        }
        if (bm == null) {
            return;
        }
        // Creates the file if it is missing. If that fails, the error is printed and the stream
        // below is still opened.
        File f = new File(name);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(name);
            bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
