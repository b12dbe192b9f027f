/*
 * Lists the shelf books stored in DbHelper. The isEditor flag and the checked set of book ids are
 * shared by the click handlers and the adapter's convert, which draws the checkboxes from them;
 * this is why each change calls notifyDataSetChanged. setEditor is the single place that switches
 * mode: it clears the selection, toggles the delete bar and tells MainActivity. Confirming a
 * delete removes each checked book from the database and from CatalogLocal, then leaves edit mode
 * and reloads the list.
 */
package com.zalvalia.fragment;

import java.util.HashSet;
import java.util.Set;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.MApplication;
import com.zalvalia.MainActivity;
import com.zalvalia.R;
import com.zalvalia.ReadActivity;
import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.adapter.ViewHolder;
import com.zalvalia.entities.ShelfEntity;
import com.zalvalia.local.CatalogLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.widget.CommonDialog;

/**
 * The bookshelf. A tap reads on where the book was left; a long press enters edit mode, where
 * the checked books can be deleted.
 */
public class BookshelfFragment extends StatefulFragment {

	private CommonAdapter<ShelfEntity> adapter;
	private View noData, delLayout;
	private boolean isEditor = false;
	/**
	 * Holds book ids, not row positions, so a mark stays with its book when the list is reloaded.
	 */
	private Set<Integer> checked = new HashSet<Integer>();
	private CommonDialog deleteDialog;

	@Override
	protected int setContentView() {
		return R.layout.fragment_bookfav;
	}

	@Override
	protected void initViews(View root) {
		super.initViews(root);
		noData = root.findViewById(R.id.no_data);
		delLayout = root.findViewById(R.id.delLayout);
		adapter = new CommonAdapter<ShelfEntity>(getActivity(), R.layout.fav_item) {
			@Override
			public void convert(ViewHolder holder, ShelfEntity item, int position) {
				ImageLoader.getInstance().displayImage(item.getImageurl(), (ImageView) holder.getView(R.id.bImg));
				holder.setText(R.id.bookName, item.getBookname());
				holder.setText(R.id.bookAuthor, item.getAuthor());
				holder.setText(R.id.chapterName, item.getChaptername());
				CheckBox cbDelete = holder.getView(R.id.cbDelete);
				// Reads the shared edit state on every bind, so checkboxes appear and disappear as
				// soon as notifyDataSetChanged runs.
				cbDelete.setVisibility(isEditor ? View.VISIBLE : View.GONE);
				cbDelete.setChecked(checked.contains(item.getBookid()));
			}
		};
		ListView listView = (ListView) root.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShelfEntity item = adapter.getItem(position);
				if (isEditor) {
					// Toggles in one step: remove returns false when the id was absent, and only
					// then is it added. For example, a checked id 5 is removed, and an unchecked
					// one is added.
					if (!checked.remove(item.getBookid()))
						checked.add(item.getBookid());
					adapter.notifyDataSetChanged();
				} else {
					read(item);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isEditor) {
					// setEditor clears checked, so the long-pressed book is added afterwards and
					// starts out checked. Returning true consumes the press, so no item click
					// follows it.
					setEditor(true);
					checked.add(adapter.getItem(position).getBookid());
				}
				return true;
			}
		});
		root.findViewById(R.id.btnCenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showBookStore();
			}
		});
		root.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditor(false);
			}
		});
		root.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, no confirmation dialog is shown.
				if (!checked.isEmpty())
					showDeleteDialog();
			}
		});
	}

	@Override
	protected void prepareData() {
		// Runs on the first resume, on a resume after refreshData, and directly after a delete.
		adapter.setData(DbHelper.Instance(getActivity()).getShelfListFav());
		noData.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		// Books added or read elsewhere show up when the shelf comes back.
		if (MApplication.isBookshelfChange) {
			MApplication.isBookshelfChange = false;
			refreshData();
		}
		// Must come after refreshData: the base onResume then sees the cleared flag and calls
		// prepareData during this same resume.
		super.onResume();
	}

	private void read(ShelfEntity item) {
		Intent intent = new Intent(getActivity(), ReadActivity.class);
		intent.putExtra("cid", item.getChapterid());
		intent.putExtra("bid", item.getBookid());
		intent.putExtra("cover", item.getImageurl());
		intent.putExtra("bname", item.getBookname());
		intent.putExtra("author", item.getAuthor());
		intent.putExtra("lastChapterId", item.getNewChapterId());
		intent.putExtra("bookStatus", item.getBookStatus());
		intent.putExtra("continueread", true);
		// If a ReadActivity is already in the task, the activities above it are cleared and that
		// instance receives the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void setEditor(boolean editor) {
		isEditor = editor;
		// Cleared in both directions: edit mode starts with no selection, and leaving it discards
		// the selection.
		checked.clear();
		delLayout.setVisibility(editor ? View.VISIBLE : View.GONE);
		((MainActivity) getActivity()).toEditorModel(editor);
		adapter.notifyDataSetChanged();
	}

	private void showDeleteDialog() {
		deleteDialog = new CommonDialog(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_ok) {
					DbHelper db = DbHelper.Instance(getActivity());
					for (int bid : checked) {
						// For each checked id, both the shelf row and the cached catalog file are
						// removed.
						db.deleteShelfBook(bid);
						CatalogLocal.getInstance().remove(bid);
					}
					deleteDialog.dismiss();
					// Must follow the loop because setEditor clears checked. prepareData is then
					// called directly, so the list refreshes without waiting for a resume.
					setEditor(false);
					prepareData();
				} else {
					// Any button other than OK cancels the dialog without deleting.
					deleteDialog.cancel();
				}
			}
		});
		deleteDialog.setMessages(R.string.msg_delete_collect);
		deleteDialog.show();
	}

	/**
	 * Asked by the host on Back: in edit mode Back leaves it and is answered true.
	 */
	public boolean isEditor() {
		if (isEditor) {
			setEditor(false);
			return true;
		}
		return false;
	}
}
