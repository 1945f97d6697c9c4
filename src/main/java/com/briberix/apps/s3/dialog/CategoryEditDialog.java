/*
 * Renames one of the two categories, chosen by the extra_operation intent extra. setupView looks
 * the category up by type and fills the name field, and CategoryKeyboardTask shows the keyboard
 * 200 ms later. doPositiveAction writes the new name back through CategoryManager.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.sc.R;

public class CategoryEditDialog extends BaseDialog {

    /**
     * Package-private so that CategoryKeyboardTask can reach it.
     */
    EditText nameEdit;

    private Category category;

    private CategoryCache categoryCache;

    public CategoryEditDialog(Context context, Intent intent) {
        super(context, intent);

        categoryCache = CategoryCache.getInstance(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_edit_category;
    }

    @Override
    public void setupView(View view) {
        int operation = getIntent().getIntExtra("extra_operation", 0);
        // A missing operation extra reads as 0 and closes the dialog.
        if (operation == 0) {
            closeActivity();
            return;
        }

        try {
            // operation 13 edits the study category, anything else the etc category
            category = categoryCache.findByType(operation == 13 ? CategoryType.STUDY : CategoryType.ETC);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            closeActivity();
            return;
        }

        nameEdit = (EditText) view.findViewById(R.id.category_name);
        // The background colour marks the category type: one fixed colour for STUDY and another
        // for every other type.
        nameEdit.setBackgroundColor(category.getType() == CategoryType.STUDY ? 0xff80a2c6 : 0xffc47171);
        nameEdit.setText(category.getName());
        nameEdit.postDelayed(new CategoryKeyboardTask(this), 200);
    }

    @Override
    public boolean doPositiveAction() {
        String name = nameEdit.getText().toString();
        // Saves only when the name changed, so an unchanged name causes no update call.
        if (!name.equals(category.getName())) {
            category.setName(name);
            CategoryManager.getInstance(getContext()).updateCategory(category);
        }
        return true;
    }
}
