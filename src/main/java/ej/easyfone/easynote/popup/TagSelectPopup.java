/*
 * Dropdown popup that lists tags in a ListView beside a custom ScrollBar and reports taps through
 * TagClickListener. The tags list is the shared state. setTags or setSortedTags clear and refill
 * it and attach a fresh TagAdapter, and addAllFilesItem then puts a null header row and an
 * all-files row in front. The adapter draws each entry and highlights the one that matches
 * selectedTag. addAllFilesItem must follow setTags or setSortedTags, because both clear the list.
 * showAtPosition limits the list to ten rows tall and links list scrolling and scroll-bar dragging
 * in both directions.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.util.MathUtils;
import ej.easyfone.easynote.util.ViewSizeUtils;
import ej.easyfone.easynote.view.ScrollBar;
import ej.easyfone.easynote.view.TagSelectView;
import ej.easyjoy.easyrecord.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagSelectPopup extends BasePopup {
    private ListView listView;
    /**
     * Rows behind the adapter; a null entry stands for the header row, which getView draws
     * differently.
     */
    private List<TagModel> tags = new ArrayList<>();
    private boolean showTagCount = false;
    private LinearLayout rootLayout;
    private ScrollBar scrollBar;
    private TagModel selectedTag;
    private String theme;
    private int itemHeight;
    private int itemWidth;
    private int padding;
    private int allFilesCount = 0;

    public void setTagView(TagSelectView tagView) {
    }

    /**
     * With more than five entries, counting the header and all-files rows, the width is one item
     * width plus the scroll bar width; otherwise it is one item width.
     */
    public int getPopupWidth() {
        if (tags.size() > 5) {
            return itemWidth + scrollBar.getBarWidth();
        } else {
            return itemWidth;
        }
    }

    public List<TagModel> getTags() {
        return tags;
    }

    public TagSelectPopup(Context context) {
        super(context);
        // Row height and width in pixels. updateListSize multiplies the height by the number of
        // rows shown.
        itemHeight = (int) context.getResources().getDimension(R.dimen.tag_list_item_h);
        itemWidth = (int) context.getResources().getDimension(R.dimen.tag_list_item_w);
        padding = (int) context.getResources().getDimension(R.dimen.padding_5);
        // The theme is read once at construction, so a later theme change does not reach this
        // popup.
        theme = NoteApplication.getInstance().getNoteStore().getThemeStyle();
        initKeyListener();
        enableOutsideTouchDismiss();
    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_tag_select, null);
        listView = (ListView) view.findViewById(R.id.tag_list);
        scrollBar = (ScrollBar) view.findViewById(R.id.scrollbar);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        return view;
    }

    @Override
    protected void onDismissed() {

    }

    public void setShowTagCount(boolean showTagCount) {
        this.showTagCount = showTagCount;
    }

    public void setTags(List<TagModel> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        TagAdapter adapter = new TagAdapter();
        listView.setAdapter(adapter);
    }

    public void setSortedTags(List<TagModel> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        // Sorts with TagModel's natural ordering, after the copy, so the caller's list keeps its
        // order.
        Collections.sort(this.tags);
        TagAdapter adapter = new TagAdapter();
        listView.setAdapter(adapter);
    }

    public void addAllFilesItem(int allFilesCount) {
        this.allFilesCount = allFilesCount;
        // Sentinel row with tag id -1 and a fixed text. getView compares against that text to draw
        // the row as "all" with allFilesCount, so a real tag with the same text would be drawn the
        // same way.
        TagModel tagModel = new TagModel(context, -1, "all_files_without_tags_by_our_________");
        this.tags.add(0, tagModel);
        // Inserting at index 0 twice puts the null header first and the all-files row second, so
        // [a, b] becomes [null, all, a, b].
        this.tags.add(0, null);
    }

    public void setSelectedTag(TagModel tag) {
        this.selectedTag = tag;
    }

    @Override
    public void showAtPosition(int x, int y, int animStyle) {
        super.showAtPosition(x, y, animStyle);
        // Sizing runs after the base show. It sets the list's height and attaches both scroll
        // listeners.
        updateListSize();
    }

    private class TagAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public long getItemId(int position) {
            // The null header row has no tag, so no id.
            return tags.get(position) == null ? AbsListView.INVALID_ROW_ID : tags.get(position).getTagId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            TagViewHolder holder;
            if (view == null) {
                holder = new TagViewHolder();
                view = new TagPopupItem(context);
                holder.tagItem = (TagPopupItem) view;

                // Outside the night theme a new row starts with the menu background and text
                // colors; normal rows set them again below on every bind.
                if (!"night".equals(theme)) {
                    holder.tagItem.setBackgroundResource(R.drawable.click_background_menu);
                    holder.tagItem.setNameColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                }

                view.setTag(holder);
            } else {
                holder = (TagViewHolder) view.getTag();
            }
            TagModel tagModel = tags.get(position);
            if (tagModel != null) {
                holder.tagItem.setIconVisible(View.GONE);
                holder.tagItem.setIsNormalTag(true);
                // With no selected tag, the all-files row is highlighted. Otherwise the row whose
                // text equals the selected tag's text is highlighted, so tags are matched by text,
                // not by id.
                if (selectedTag == null) {
                    if (tagModel.getTagText().equals("all_files_without_tags_by_our_________")) {
                        holder.tagItem.setBackgroundResource(R.drawable.click_background_menu_focus);
                        holder.tagItem.setNameColor(context.getResources().getColor(R.color.white));
                    } else {
                        holder.tagItem.setBackgroundResource(R.drawable.click_background_menu);
                        holder.tagItem.setNameColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                    }
                } else if (selectedTag.getTagText().equals(tagModel.getTagText())) {
                    holder.tagItem.setBackgroundResource(R.drawable.click_background_menu_focus);
                    holder.tagItem.setNameColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.tagItem.setBackgroundResource(R.drawable.click_background_menu);
                    holder.tagItem.setNameColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                }
                // The all-files row shows allFilesCount. Other rows show a count only when
                // showTagCount is set, and each bind then runs a note-store count query. Without
                // showTagCount the number is hidden.
                if (tagModel.getTagText().equals("all_files_without_tags_by_our_________")) {
                    holder.tagItem.setName(context.getResources().getString(R.string.all));
                    holder.tagItem.setNumberText("(" + allFilesCount + ")");
                } else if (showTagCount) {
                    int numbers = NoteApplication.getInstance().getNoteStore().countNotesByTagForApp(context, tagModel.getTagText());
                    holder.tagItem.setName(tagModel.getTagText());
                    holder.tagItem.setNumberText("(" + numbers + ")");
                } else {
                    holder.tagItem.hideNumber();
                    holder.tagItem.setName(tagModel.getTagText());
                }
                // The listener field is read at click time, so setTagClickListener still works
                // after the rows are built.
                holder.tagItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != tagClickListener) {
                            tagClickListener.onTagClick(tags.get(position));
                        }
                    }
                });
            } else {
                // Header row: icon shown, generic tag label and blue text. Tapping it passes null
                // to the listener.
                holder.tagItem.setIsNormalTag(false);
                holder.tagItem.setIconVisible(View.VISIBLE);
                String tagString = context.getResources().getString(R.string.tag);
                holder.tagItem.setName(tagString);
                holder.tagItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != tagClickListener) {
                            tagClickListener.onTagClick(tags.get(position));
                        }
                    }
                });

                holder.tagItem.setNameColor(context.getResources().getColor(R.color.title_blue_press));
            }
            return view;
        }

        class TagViewHolder {
            TagPopupItem tagItem;
        }
    }

    private void updateListSize() {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With more than ten entries, the height is capped at ten rows and the scroll bar is
        // shown. Otherwise the height fits every row; for example, 4 entries of 48 px give 192 px.
        // INVISIBLE keeps the bar's space in the layout.
        if (tags.size() > 10) {
            params.height = itemHeight * 10;
            params.width = itemWidth;
            scrollBar.setVisibility(View.VISIBLE);
        } else {
            params.height = itemHeight * tags.size();
            params.width = itemWidth ;
            scrollBar.setVisibility(View.INVISIBLE);
        }
        listView.setLayoutParams(params);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                // The last argument is the total item count. The thumb moves only when there are
                // items and the bar is not being pressed, so list callbacks do not move it during
                // a drag. Its position is the scroll offset divided by the scroll range, times the
                // bar's travel: an offset of 120 over a range of 240 with 300 px of travel puts
                // the thumb at 150.
                if (i2 > 0 && !scrollBar.getIsPress()) {
                    float ratio = MathUtils.divide(ViewSizeUtils.getScrollY(listView), computeScrollRange());
                    float maxDistance = scrollBar.getMaxMoveDistance();
                    float moveDistance = ratio * maxDistance;
                    scrollBar.setScrollMoveDistance((int) moveDistance);
                }
            }
        });

        scrollBar.setOnSrollListener(new ScrollBar.OnScrollListener() {
            @Override
            public void onScrollChanged(ScrollBar scrollbar) {
                // Reverse mapping: the fraction of bar travel times the scroll range gives a pixel
                // offset. Dividing that by the row height gives the first row, and the remainder
                // is the part already scrolled past. An offset of 120 px with 48 px rows gives row
                // 2 with 24 px hidden, so setSelectionFromTop(2, -24).
                float valueY = scrollBar.getScrollDistance() / scrollBar.getMaxMoveDistance();
                int firstVisiableItem = (int) (computeScrollRange() * valueY / ViewSizeUtils.getItemHeight(listView));
                int paddingTop = (int) (valueY * computeScrollRange() % ViewSizeUtils.getItemHeight(listView));
                listView.setSelectionFromTop(firstVisiableItem, -paddingTop);
            }
        });
    }

    private int computeScrollRange() {
        if (tags == null || tags.size() == 0) {
            return 0;
        }
        // Total content height minus the visible height, plus a fixed 9; it is 0 when there are no
        // tags. For example, 15 rows of 48 px with 480 px visible give 720 - 480 + 9 = 249.
        return ViewSizeUtils.getItemHeight(listView) * tags.size() - listView.getHeight() + 9;
    }

    /**
     * Gets the tapped row's TagModel: null for the header row, and the sentinel model for the
     * all-files row.
     */
    public interface TagClickListener {
        void onTagClick(TagModel tagModel);
    }

    private TagClickListener tagClickListener;

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
}
