/*
 * Edits one task's name, color and group in a dialog and saves it through TaskManager. setupView
 * loads the task by the intent's id, then its group and that group's category, and closes the
 * activity if any step fails. The header is refreshed again when a group comes back from the
 * selection dialog through onActivityResult. The color is held in one field and mirrored by three
 * inputs: the palette, the picker and a six-digit hex field. Each change updates the others only
 * when the value differs, which stops the listeners from feeding back into each other.
 * doPositiveAction copies the edits into the loaded Task and saves it.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.s3.widget.ColorPaletteView;
import com.briberix.apps.s3.widget.ColorPickerView;
import com.briberix.apps.s3.widget.CountChangeListener;
import com.briberix.apps.s3.widget.IndexChangeListener;
import com.briberix.apps.sc.R;

public class EditTaskDialog extends BaseDialog implements TextWatcher,
		View.OnClickListener, CountChangeListener, IndexChangeListener {

	/**
	 * Read from the intent's extra_id; a negative value makes setupView close the activity.
	 */
	private long taskId;
	private EditText taskName;
	private View colorView;
	private View colorGauge;
	private EditText colorEdit;
	private ColorPickerView colorPicker;
	private TextView groupName;
	private BulletView groupBullet;
	private View categoryBullet;
	/**
	 * Current color as ARGB; every input compares against it before updating, which is what ends
	 * listener round trips.
	 */
	private int color;
	private Category category;
	private Group group;
	private Task task;
	private GroupCache groupCache;
	private CategoryCache categoryCache;

	public EditTaskDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.alert_dialog_edit_task;
	}

	@Override
	public void onColorSelected(int argb) {
		// Unlike onColorChanged, this also moves the picker, since the new value did not come from
		// it.
		if (color != argb) {
			setColor(argb);
			colorPicker.setColor(argb);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one onClick uses when it starts the group selector.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
			// returned from group selection
			long id = data.getLongExtra("extra_group_id", 0);
			// If either lookup throws, the method returns before refreshing the header.
			try {
				group = groupCache.getGroup(id);
				category = categoryCache.getCategory(group.getCategoryId());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			refreshHeader();
		}
	}

	@Override
	public void setupView(View view) {

		taskId = getIntent().getLongExtra("extra_id", -1);
		if (taskId < 0) {
			closeActivity();
			return;
		}
		categoryCache = CategoryCache.getInstance(getContext());
		groupCache = GroupCache.getInstance(getContext());
		TaskStore taskStore = TaskStore.getInstance(getContext());

		// If loading fails, there is nothing to edit either, so the activity closes.
		try {
			task = taskStore.getTask(taskId);
			group = groupCache.getGroup(task.getGroupId());
			category = categoryCache.getCategory(group.getCategoryId());
		} catch (Exception e) {
			e.printStackTrace();
			closeActivity();
			return;
		}

		View categHeader = view.findViewById(R.id.category_container);
		// Tapping the category header opens the group selector (see onClick).
		categHeader.setOnClickListener(this);

		this.groupBullet = (BulletView) view.findViewById(R.id.group_bullet);
		this.groupName = (TextView) view.findViewById(R.id.group_name);
		this.categoryBullet = view.findViewById(R.id.category_bullet);
		// refreshHeader needs the three header views found just above, plus the loaded group and
		// category.
		refreshHeader();

		this.taskName = (EditText) view.findViewById(R.id.task_name);
		this.taskName.setText(task.getName());
		color = task.getColor();
		colorView = view.findViewById(R.id.color_view);
		colorView.setBackgroundColor(color);
		colorView.setOnClickListener(this);
		colorGauge = view.findViewById(R.id.color_gage);

		colorEdit = (EditText) view.findViewById(R.id.color_edittext);
		// The text is filled in before the watcher is attached, so this first setText does not
		// reach onTextChanged.
		colorEdit.setText(toHexString(color));
		colorEdit.addTextChangedListener(this);

		ColorPaletteView paletteView = (ColorPaletteView) view
				.findViewById(R.id.color_palette);
		paletteView.setOnColorSelectedListener(this);

		colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
		// In the same way, the picker gets its starting color before its listener is set.
		colorPicker.setColor(color);
		colorPicker.setOnColorChangedListener(this);

		View taskIdLayout = view.findViewById(R.id.tid_container);
		taskIdLayout.setOnClickListener(this);
		TextView taskIdView = (TextView) view.findViewById(R.id.tid);
		taskIdView.setText(Long.toString(taskId));
	}

	private void refreshHeader() {
		// STUDY categories get one fixed tint; every other category type gets the other.
		categoryBullet
				.setBackgroundColor(category.getType() == CategoryType.STUDY ? 0xFFE2F4FB
						: 0xFFFFE4E4);
		groupName.setText(group.getName());
		groupBullet.setColor(group.getColor());
	}

	private void copyTaskId() {
		// ClipData and the content ClipboardManager exist from Honeycomb on; older releases only
		// have the text ClipboardManager, which takes plain text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("TID", Long.toString(taskId));
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(Long.toString(taskId));
		}
		Toast.makeText(getContext(), R.string.copied_clipboard,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Updates the field, the swatch and the hex text but not the picker, so a caller whose value
	 * did not come from the picker must also set the picker.
	 */
	private void setColor(int argb) {
		color = argb;
		colorView.setBackgroundColor(color);
		colorEdit.setText(toHexString(color));
	}

	/**
	 * Drops the first two hex digits, which are the alpha byte; for example, 0xFF3366CC gives
	 * "3366cc".
	 */
	private String toHexString(int argb) {
		return Integer.toHexString(argb).substring(2);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Called by the picker itself, so the picker already shows argb and only the swatch and hex
	 * text need updating.
	 */
	@Override
	public void onColorChanged(int argb) {
		if (color != argb) {
			setColor(argb);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public boolean doPositiveAction() {
		String name = taskName.getText().toString();
		// An empty name is replaced with the no_task_name string rather than saved blank.
		if (TextUtils.isEmpty(name)) {
			name = getContext().getString(R.string.no_task_name);
		}

		// This comparison must run before setGroupId below, because afterwards the two ids would
		// always match. A move to another group sets the order to Integer.MAX_VALUE; staying in
		// the same group keeps the old order.
		int sortOrder = task.getSortOrder();
		if (task.getGroupId() != group.getId()) {
			sortOrder = Integer.MAX_VALUE;
		}

		task.setName(name);
		task.setSortOrder(sortOrder);
		// Reads the color from the picker; the palette and hex paths both push their value into
		// it, and picker changes come from the picker itself.
		task.setColor(colorPicker.getColor());
		task.setGroupId(group.getId());
		TaskManager mgr = TaskManager.getInstance(getContext());
		mgr.saveTask(task);

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_container: {
			// select group
			Intent selectList = new Intent(getContext(), DialogActivity.class);
			// Sends dialog id 12 and the current group id to DialogActivity; the chosen group
			// returns through onActivityResult under request code 1.
			selectList.putExtra("extra_dialog_id", 12);
			selectList.putExtra("extra_group_id", group.getId());
			((Activity) getContext()).startActivityForResult(selectList, 1); // request code 1
			break;
		}
		case R.id.color_view: {
			// Only the first tap has an effect: it hides the keyboard and shows the color gauge,
			// which stays visible from then on.
			if (colorGauge.getVisibility() != View.VISIBLE) {
				InputMethodManager inputManager = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(taskName.getWindowToken(),
						0);
				SystemClock.sleep(250); // give time for the keyboard to close
				colorGauge.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.tid_container: {
			// copy TID to clipboard
			copyTaskId();
			break;
		}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() >= 6) { // 6 digit hex color (assumes fully opaque)
			int alpha = 0xff;
			long parsed;
			try {
				// Parses the field's text, not s, with "ff" put in front, so "3366cc" becomes
				// 0xFF3366CC. The cast below keeps the low 32 bits, so a fully opaque color is a
				// negative int.
				parsed = Long.parseLong(Integer.toHexString(alpha) + colorEdit.getText(), 16);
			} catch (NumberFormatException e) { // catch if non-hex character
				// On a non-hex character the text is reset to the current color. That setText
				// calls this method again with valid text, which then equals color, so nothing
				// more changes.
				colorEdit.setText(toHexString(color));
				return;
			}
			int argb = (int) parsed;
			if (color != argb) {
				// setColor is not used here because the text already holds the value; only the
				// swatch and picker need the new color.
				color = argb;
				colorView.setBackgroundColor(color);
				colorPicker.setColor(color);
			}
		}
	}
}
