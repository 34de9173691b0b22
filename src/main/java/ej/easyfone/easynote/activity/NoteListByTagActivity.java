/*
 * Lists the notes that carry one tag, named by the "get_note_list_by_tag" intent extra, and opens
 * the matching editor or player when a note is tapped. The list comes from the note store's
 * queryNotesByTagForApp. It is reloaded into the same adapter whenever NoteNotifier reports an
 * event with an Integer sender; the activity registers as listener at the end of onCreate and
 * unregisters in onDestroy. A no_data view is shown when the list is empty. The exit button and
 * the back key both finish through finishWithResultLeft with code 10011.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.adapter.TagNoteListAdapter;
import ej.easyfone.easynote.common.ScrollLinearLayoutManager;
import ej.easyfone.easynote.data.NoteListener;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.popup.HintPopup;
import ej.easyfone.easynote.service.AudioRecorder;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.NoteItem;
import ej.easyjoy.easyrecord.R;

public class NoteListByTagActivity extends BaseCheckFingerPrintActivity implements NoteListener{

    private CommonTitleBar titleBar;
    private RecyclerView noteList;
    private TagNoteListAdapter adapter;
    private HintPopup dialog;
    /**
     * Kept from the intent so onNoteEvent can run the same tag query again.
     */
    private String tagName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list_by_tag);
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteListByTagActivity.this.finishWithResultLeft(null, 10011);
            }
        });

        noteList = (RecyclerView) findViewById(R.id.note_list);

        if (getIntent() != null) {
            tagName = getIntent().getStringExtra("get_note_list_by_tag");
            // Only a non-blank tag sets the title and builds the adapter from the store query.
            if (tagName != null && !tagName.trim().isEmpty()) {
                titleBar.setTitleThin(tagName);

                adapter = new TagNoteListAdapter(this, NoteApplication.getInstance().getNoteStore().queryNotesByTagForApp(this, tagName));
                ScrollLinearLayoutManager manager = new ScrollLinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                noteList.setLayoutManager(manager);
                noteList.setAdapter(adapter);
                // INVISIBLE rather than GONE keeps the empty-state view's space in the layout.
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_data).setVisibility(View.INVISIBLE);
                }
            }
        }

        adapter.setItemClickListener(new NoteItem.ItemClickListener() {
            @Override
            public void onItemClick(NoteItemModel noteItem, int position) {
                Log.i("onClickItem", "listPosition:" + position);
                // Type 2 notes open NoteVoiceActivity (request 10004), type 1 notes open
                // NoteTextActivity (10003) and type 3 notes open CheckListActivity (10009), each
                // with the note id under its own extra key; any other type does nothing.
                if (noteItem.getType() == 2) {
                    // While AudioRecorder is recording, a tap on a voice note does not play it; a
                    // popup instead offers to open NoteVoiceActivity without a note id, and that
                    // popup is built on first use and reused on later taps.
                    if (AudioRecorder.getInstance().isRecording()) {
                        if (dialog == null) {
                            NoteListByTagActivity.this.dialog = new HintPopup(NoteListByTagActivity.this);
                            NoteListByTagActivity.this.dialog.setDeleteText(getResources().getString(R.string.recording_click));
                            NoteListByTagActivity.this.dialog.setRightButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NoteListByTagActivity.this, NoteVoiceActivity.class);
                                    startActivityForResult(intent, 10004);
                                    dialog.dismiss();
                                }
                            });
                            NoteListByTagActivity.this.dialog.setLeftButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        dialog.show(R.style.dialog_anim_center);
                    } else if (ensureFileExists(noteItem.getFileName())) {
                        Intent intentPlayVoice = new Intent(NoteListByTagActivity.this, NoteVoiceActivity.class);
                        Bundle bundlePlayVoice = new Bundle();
                        bundlePlayVoice.putSerializable("play_note_by_id", noteItem.getId());
                        intentPlayVoice.putExtras(bundlePlayVoice);
                        startActivityForResult(intentPlayVoice, 10004);
                    }
                } else if (noteItem.getType() == 1) {
                    // The text editor is opened only when ensureNoteFileExists accepts the note.
                    if (ensureNoteFileExists(noteItem)) {
                        Intent intentEditText = new Intent(NoteListByTagActivity.this, NoteTextActivity.class);
                        Bundle bundleEditText = new Bundle();
                        bundleEditText.putSerializable("edit_note_by_id", noteItem.getId());
                        intentEditText.putExtras(bundleEditText);
                        startActivityForResult(intentEditText, 10003);
                    }
                } else if (noteItem.getType() == 3) {
                    // Checklists open without any file check.
                    Intent intentCheckList = new Intent(NoteListByTagActivity.this, CheckListActivity.class);
                    Bundle bundleCheckList = new Bundle();
                    bundleCheckList.putSerializable("edit_by_id", noteItem.getId());
                    intentCheckList.putExtras(bundleCheckList);
                    startActivityForResult(intentCheckList, 10009);
                }
            }
        });

        // Registered after the adapter is set up, since onNoteEvent writes into it.
        NoteNotifier.getInstance().addListener(this);
    }

    @Override
    public void onNoteEvent(Object sender, int event) {
        // Only Integer senders trigger a reload. Other senders are ignored. The list is rebuilt
        // from the database into the same adapter, which keeps its click listener.
        if (sender instanceof Integer) {
            adapter.getItems().clear();
            adapter.getItems().addAll(NoteApplication.getInstance().getNoteStore().queryNotesByTagForApp(this, tagName));
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_data).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops note events from reaching this activity and its adapter after it is
        // destroyed.
        NoteNotifier.getInstance().removeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NoteListByTagActivity.this.finishWithResultLeft(null, 10011);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
