/*
 * Collects a name and a color for a new task in a group and adds it through TaskManager on the
 * positive action. setupView reads the group id from the intent, fills a name hint, and wires a
 * color swatch, a hex text field, a palette and a picker, all kept in step through the shared
 * color field. A palette pick updates the swatch, hex text and picker. A picker change updates all
 * but the picker, and typed hex updates all but the text. Each path compares the new color with
 * the color field first, so a value that matches it changes nothing.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briberix.apps.s3.common.ColorPalette;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.widget.ColorPaletteView;
import com.briberix.apps.s3.widget.ColorPickerView;
import com.briberix.apps.s3.widget.CountChangeListener;
import com.briberix.apps.s3.widget.IndexChangeListener;
import com.briberix.apps.sc.R;

import java.io.IOException;

public class AddTaskDialog extends BaseDialog implements TextWatcher, View.OnClickListener, CountChangeListener, IndexChangeListener {
    /**
     * Package-private so AddTaskKeyboardRunnable can reach it to show the keyboard.
     */
    EditText nameEdit;

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_add_group_and_task;
    }

    private View colorView;

    private View colorGauge;

    /**
     * The current ARGB color; every listener compares a new color with it before changing
     * anything.
     */
    private int color;

    private EditText colorEdit;

    private ColorPickerView colorPicker;

    /**
     * Group the new task goes into, read from extra_id.
     */
    private long groupId;

    /**
     * Used as the name when the field is left empty, and shown as the hint.
     */
    private String defaultName;

    public AddTaskDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void setupView(View view) {
        // A missing extra yields -1, so the dialog closes before any view is wired.
        this.groupId = this.getIntent().getLongExtra("extra_id", -1);
        if (this.groupId < 0) {
            this.closeActivity();
            return;
        }
        final TaskStore taskStore = TaskStore.getInstance(this.getContext());
        final Resources res = this.getContext().getResources();
        // Example: with three tasks stored, the default name is the task string followed by " 3".
        this.defaultName = res.getString(R.string.task) + " " + taskStore.getAllTasks().size();
        this.nameEdit = (EditText) view.findViewById(R.id.name);
        this.nameEdit.setHint(this.defaultName);
        // The keyboard is requested through AddTaskKeyboardRunnable after a 200 ms delay rather
        // than at once.
        this.nameEdit.postDelayed(new AddTaskKeyboardRunnable(this), 200L);
        // The random start color is pushed to the swatch, the hex field and the picker so all
        // three agree.
        this.color = ColorPalette.randomColor();
        this.colorView = view.findViewById(R.id.color_view);
        this.colorView.setBackgroundColor(this.color);
        this.colorView.setOnClickListener(this);
        this.colorGauge = view.findViewById(R.id.color_gage);
        this.colorEdit = (EditText) view.findViewById(R.id.color_edittext);
        this.colorEdit.setText(this.toHex(this.color));
        // The watcher is added after setText, so the initial text does not reach onTextChanged.
        this.colorEdit.addTextChangedListener(this);
        ((ColorPaletteView) view.findViewById(R.id.color_palette)).setOnColorSelectedListener(this);
        this.colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
        this.colorPicker.setColor(this.color);
        this.colorPicker.setOnColorChangedListener(this);
    }

    @Override
    public boolean doPositiveAction() {
        String name = this.nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = this.defaultName;
        }
        Task task = null;
        try {
            // The saved color is read from the picker, which the palette and hex paths also
            // update.
            task = TaskManager.getInstance(this.getContext()).addTask(name, this.colorPicker.getColor(), this.groupId);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns false when the add fails, leaving the intent unchanged.
            return false;
        }
        // On success extra_id holds the new task id in place of the group id.
        this.getIntent().putExtra("extra_id", task.getId());
        return true;
    }

    @Override
    public void onClick(View v) {
        // Acts only on a swatch tap while the gauge is still hidden, so later taps do nothing.
        if (v.getId() == R.id.color_view && this.colorGauge.getVisibility() != View.VISIBLE) {
            final InputMethodManager manager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
            // Blocks the calling thread for 250 ms after the hide request before the gauge
            // appears.
            SystemClock.sleep(250L);
            this.colorGauge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onColorSelected(int newColor) {
        // Palette pick: the color is also pushed to the picker, since the picker is not the
        // source.
        if (this.color != newColor) {
            this.applyColor(newColor);
            this.colorPicker.setColor(newColor);
        }

    }

    @Override
    public void onColorChanged(int newColor) {
        // Picker change: the picker already shows newColor, so only the swatch and hex text are
        // updated.
        if (this.color != newColor) {
            this.applyColor(newColor);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shorter text is ignored, so partial typing does not change the color.
        if (s.length() >= 6) {
            long colorLong;
            try {
                // The edit text holds RGB only; prefix an opaque alpha channel
                colorLong = Long.parseLong("ff" + this.colorEdit.getText(), 16);
            } catch (NumberFormatException e) {
                // Text that is not hex is overwritten with the current color's hex, which calls
                // this method again with that text.
                this.colorEdit.setText(this.toHex(this.color));
                return;
            }
            // The cast keeps the low 32 bits. Example: "ff8800" parses as 0xffff8800, which
            // becomes the int -30720.
            int color = (int) colorLong;
            if (this.color != color) {
                this.color = color;
                this.colorView.setBackgroundColor(this.color);
                this.colorPicker.setColor(this.color);
            }
        }

    }

    private void applyColor(int color) {
        // color is set before setText, so the onTextChanged call that setText causes finds an
        // equal color and stops there.
        this.color = color;
        this.colorView.setBackgroundColor(this.color);
        this.colorEdit.setText(this.toHex(this.color));
    }

    // Drops the alpha byte of an ARGB color
    private String toHex(int value) {
        return Integer.toHexString(value).substring(2);
    }
}
