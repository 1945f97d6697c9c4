/*
 * Creates a new group in the category whose id arrives in the intent's extra_id. The user types a
 * name and picks a color from a palette, a picker or a six-digit hex field. The three inputs and
 * the swatch stay in step through the color field: each handler compares against it first, so
 * echoed updates stop without looping, such as setText firing onTextChanged. setupView must run
 * before any handler, because it creates the views the handlers use. On confirm, the new group's
 * id replaces the category id under extra_id.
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

import com.briberix.apps.s3.common.ColorPalette;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.s3.widget.ColorPaletteView;
import com.briberix.apps.s3.widget.ColorPickerView;
import com.briberix.apps.s3.widget.CountChangeListener;
import com.briberix.apps.s3.widget.IndexChangeListener;
import com.briberix.apps.sc.R;

import java.io.IOException;

public class AddGroupDialog extends BaseDialog implements TextWatcher,
        View.OnClickListener, CountChangeListener, IndexChangeListener {
    /**
     * Read from extra_id in setupView; a negative or missing value closes the dialog before any
     * view is bound.
     */
    private long categoryId;
    private String defaultName;
    EditText nameEdit;
    /**
     * The color last shown; each update compares against it so a repeated value changes nothing.
     */
    private int color;
    private View colorView;
    private View colorGauge;
    private EditText hexEdit;
    private ColorPickerView colorPicker;

    public AddGroupDialog(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Updates the swatch and hex text but not the picker; setting the text re-enters
     * onTextChanged, which finds an equal color and stops.
     */
    private void applyColor(int newColor) {
        color = newColor;
        colorView.setBackgroundColor(color);
        hexEdit.setText(toHex(color));
    }

    /**
     * Drops the first two hex digits, the alpha byte, of an eight-digit string: 0xFF3366CC gives
     * ff3366cc and then 3366cc.
     */
    private String toHex(int value) {
        return Integer.toHexString(value).substring(2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_add_group_and_task;
    }

    @Override
    public void onColorSelected(int newColor) {
        if (color != newColor) {
            applyColor(newColor);
            colorPicker.setColor(newColor);
        }
    }

    @Override
    public void setupView(View view) {
        categoryId = getIntent().getLongExtra("extra_id", -1L);
        if (categoryId < 0) {
            closeActivity();
            return;
        }
        GroupCache groupCache = GroupCache.getInstance(getContext());
        String label = getContext().getResources().getString(R.string.group);
        // The group label plus the count of all groups, e.g. the label followed by " 3" when three
        // groups exist.
        defaultName = label + " " + groupCache.getAllOrdered().size();
        nameEdit = ((EditText) view.findViewById(R.id.name));
        nameEdit.setHint(defaultName);
        // Posts ShowKeyboardRunnable on the name field to run 200 ms after setup.
        nameEdit.postDelayed(new ShowKeyboardRunnable(this), 200L);
        color = ColorPalette.randomColor();
        colorView = view.findViewById(R.id.color_view);
        colorView.setBackgroundColor(color);
        colorView.setOnClickListener(this);
        colorGauge = view.findViewById(R.id.color_gage);
        hexEdit = ((EditText) view.findViewById(R.id.color_edittext));
        hexEdit.setText(toHex(color));
        hexEdit.addTextChangedListener(this);
        ColorPaletteView paletteView = (ColorPaletteView) view
                .findViewById(R.id.color_palette);
        paletteView.setOnColorSelectedListener(this);
        colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
        colorPicker.setColor(color);
        colorPicker.setOnColorChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onColorChanged(int newColor) {
        if (color != newColor) {
            applyColor(newColor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public boolean doPositiveAction() {
        String name = nameEdit.getText().toString();
        // An empty name falls back to the hinted default, which is never empty since it holds the
        // label and a count.
        if (TextUtils.isEmpty(name)) {
            name = defaultName;
        }
        try {
            // The saved color is read from the picker, not from the color field.
            Group group = GroupManager.getInstance(getContext()).create(name,
                    colorPicker.getColor(), categoryId);
            // The new group's id overwrites the category id under the same extra key for the
            // caller to read.
            getIntent().putExtra("extra_id", group.getId());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // This runs only while the gauge is hidden. The keyboard is hidden first, then after a
        // 250 ms pause the gauge is shown.
        if (view.getId() == R.id.color_view && colorGauge.getVisibility() != View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            SystemClock.sleep(250L);
            colorGauge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String hex;
        long parsed;
        if (s.length() >= 6) {
            try {
                // Prefixes an opaque alpha byte: 3366cc becomes ff3366cc, parsed as 4281558732 and
                // cast to the int -13408564, which is 0xFF3366CC.
                hex = "ff" + hexEdit.getText();
                parsed = Long.parseLong(hex, 16);
            } catch (NumberFormatException exception) {
                // Non-hex input is replaced by the current color's hex, which re-enters this
                // method with a value equal to color.
                hexEdit.setText(toHex(this.color));
                return;
            }
            int newColor = (int) parsed;
            if (this.color != newColor) {
                this.color = newColor;
                colorView.setBackgroundColor(this.color);
                // The picker follows here because the text, not the picker, is the source of this
                // change.
                colorPicker.setColor(this.color);
            }
            return;
        }
    }
}
