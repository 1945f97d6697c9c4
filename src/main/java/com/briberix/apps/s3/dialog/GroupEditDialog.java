/*
 * Edits a group's name, colour and category, for the group named by the extra_id intent extra. The
 * colour can come from three inputs: the palette, the picker and a six-digit hex text field. Each
 * handler updates the shared color field and the other inputs only when the value differs, which
 * keeps the updates from echoing back and forth. The two category toggles change the chosen
 * category without saving. doPositiveAction writes the name, colour, category and sort order
 * through GroupManager.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.s3.widget.ColorPaletteView;
import com.briberix.apps.s3.widget.ColorPickerView;
import com.briberix.apps.s3.widget.CountChangeListener;
import com.briberix.apps.s3.widget.IndexChangeListener;
import com.briberix.apps.sc.R;

public class GroupEditDialog extends BaseDialog implements TextWatcher, View.OnClickListener, CountChangeListener, IndexChangeListener {

    /**
     * Package-private so that GroupKeyboardTask can reach it.
     */
    EditText nameEdit;

    private View colorView;

    private View colorGauge;

    private EditText colorEdit;

    /**
     * Current colour as ARGB, shared by all three colour inputs.
     */
    private int color;

    private TextView studyToggle;

    private TextView etcToggle;

    /**
     * Category chosen in the dialog; it can differ from the group's stored category until the
     * dialog saves.
     */
    private Category category;

    private Group group;

    private ColorPickerView colorPicker;

    private CategoryCache categoryCache;

    private GroupCache groupCache;

    public GroupEditDialog(Context context, Intent intent) {
        super(context, intent);

        categoryCache = CategoryCache.getInstance(getContext());
        groupCache = GroupCache.getInstance(getContext());
    }

    /**
     * Shows the chosen toggle in opaque white and dims the other. If the lookup throws, category
     * keeps its previous value.
     */
    private void setCategoryType(CategoryType type) {
        if (type == CategoryType.STUDY) {
            studyToggle.setTextColor(0xffffffff);
            etcToggle.setTextColor(0x33ffffff);

            try {
                category = categoryCache.findByType(CategoryType.STUDY);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            etcToggle.setTextColor(0xffffffff);
            studyToggle.setTextColor(0x33ffffff);
            try {
                category = categoryCache.findByType(CategoryType.ETC);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyColor(int color) {
        // color is set before the text changes, so the onTextChanged call that setText triggers
        // finds the colour unchanged and leaves the picker alone.
        this.color = color;

        colorView.setBackgroundColor(this.color);
        colorEdit.setText(toHexString(this.color));
    }

    // drops the alpha byte, leaving RRGGBB
    private String toHexString(int color) {
        // For example, 0xff336699 gives "ff336699", which becomes "336699".
        String hex = Integer.toHexString(color);
        return hex.substring(2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_edit_group;
    }

    /**
     * Unlike onColorChanged, this also moves the picker.
     */
    @Override
    public void onColorSelected(int value) {
        if (color != value) {
            applyColor(value);
            colorPicker.setColor(value);
        }
    }

    @Override
    public void setupView(View view) {
        long groupId = getIntent().getLongExtra("extra_id", -1);
        if (groupId < 0) {
            closeActivity();
            return;
        }

        studyToggle = (TextView) view.findViewById(R.id.study_toggle);
        etcToggle = (TextView) view.findViewById(R.id.etc_toggle);
        try {
            // Any failure, including a missing group or category, closes the dialog before any
            // view is wired.
            group = groupCache.getGroup(groupId);
            category = categoryCache.getCategory(group.getCategoryId());
            studyToggle.setText(categoryCache.findByType(CategoryType.STUDY).getName());
            etcToggle.setText(categoryCache.findByType(CategoryType.ETC).getName());
        } catch (Exception e) {
            e.printStackTrace();
            closeActivity();
            return;
        }

        studyToggle.setOnClickListener(this);
        etcToggle.setOnClickListener(this);
        // Sets the toggle highlight from the stored category and fetches that category again by
        // its type.
        setCategoryType(category.getType());

        nameEdit = (EditText) view.findViewById(R.id.name);
        nameEdit.setText(group.getName());
        // The keyboard is requested 200 ms later through GroupKeyboardTask.
        nameEdit.postDelayed(new GroupKeyboardTask(this), 200);

        color = group.getColor();
        colorView = view.findViewById(R.id.color_view);
        colorView.setBackgroundColor(color);
        colorView.setOnClickListener(this);

        colorGauge = view.findViewById(R.id.color_gage);

        colorEdit = (EditText) view.findViewById(R.id.color_edittext);
        colorEdit.setText(toHexString(color));
        // The watcher is added after the initial setText, so filling the field doesn't run
        // onTextChanged.
        colorEdit.addTextChangedListener(this);

        ColorPaletteView paletteView = (ColorPaletteView) view.findViewById(R.id.color_palette);
        paletteView.setOnColorSelectedListener(this);

        colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
        colorPicker.setColor(color);
        colorPicker.setOnColorChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onColorChanged(int value) {
        // Picker drags arrive here; the picker isn't set again because it is the source of the
        // change.
        if (color != value) {
            applyColor(value);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public boolean doPositiveAction() {
        int sort;
        // The sort order is kept when the category is unchanged; a move to the other category sets
        // it to Integer.MAX_VALUE.
        if (group.getCategoryId() == category.getId()) {
            sort = group.getSortOrder();
        } else {
            sort = Integer.MAX_VALUE;
        }

        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the no_group_name string.
            name = getContext().getString(R.string.no_group_name);
        }

        group.setName(name);
        group.setSortOrder(sort);
        // The colour is taken from the picker, which each of the three inputs keeps equal to
        // color.
        group.setColor(colorPicker.getColor());
        group.setCategoryId(category.getId());

        GroupManager manager = GroupManager.getInstance(getContext());
        manager.updateGroup(group);

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.color_view) {
            // The keyboard is hidden first, and the gauge appears 250 ms later. The sleep runs on
            // the thread handling the click.
            if (colorGauge.getVisibility() != View.VISIBLE) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                SystemClock.sleep(250);

                colorGauge.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.study_toggle) {
            // Tapping the toggle that is already chosen does nothing.
            if (category.getType() != CategoryType.STUDY)
                setCategoryType(CategoryType.STUDY);

        } else if (id == R.id.etc_toggle) {
            if (category.getType() != CategoryType.ETC)
                setCategoryType(CategoryType.ETC);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fewer than six characters count as unfinished input and are ignored.
        if (s.length() >= 6) {

            long input;
            try {
                // typed RRGGBB, made fully opaque
                input = Long.parseLong("ff" + colorEdit.getText(), 16);
            } catch (NumberFormatException e) {
                // Text that isn't hex is replaced with the current colour, which runs this handler
                // again with a valid value that matches color.
                colorEdit.setText(toHexString(color));
                return;
            }

            // For example, "1a2b3c" parses as 0xff1a2b3c, and the int cast keeps all 32 bits,
            // giving an opaque colour.
            int newColor = (int) input;
            if (this.color != newColor) {
                this.color = newColor;
                colorView.setBackgroundColor(this.color);
                colorPicker.setColor(this.color);
            }
        }
    }
}
