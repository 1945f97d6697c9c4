/*
 * Adds, edits or clears the memo of one recorded session through RecordWriter; the session is
 * named by the extra_id intent extra. With extra_operation 2 it loads the existing memo and shows
 * the delete button. Any other value, 1 by default, starts with an empty field and the delete
 * button hidden.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.sc.R;

public class MemoEditDialog extends BaseDialog {

    long sessionId;

    EditText memoEdit;

    public MemoEditDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_edit_memo;
    }

    @Override
    public void setupView(View view) {
        sessionId = getIntent().getLongExtra("extra_id", 0);
        int operation = getIntent().getIntExtra("extra_operation", 1);

        memoEdit = (EditText) view.findViewById(R.id.memo);
        // The keyboard is shown 200 ms later through MemoKeyboardTask.
        memoEdit.postDelayed(new MemoKeyboardTask(this), 200);

        Button delete = (Button) view.findViewById(R.id.delete);

        // operation 2 edits an existing memo
        if (operation == 2) {
            Session session;
            // If the lookup fails, the dialog closes, so a blank field never clears the memo.
            try {
                RecordWriter recordWriter = RecordWriter.getInstance(getContext());
                session = recordWriter.getById(sessionId);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                closeActivity();
                return;
            }

            String memo = session.getNote();
            memoEdit.setText(memo);
            // Puts the cursor after the last character.
            memoEdit.setSelection(memo.length());

            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean doNeutralAction() {
        // Delete clears the memo; it does not remove the session.
        RecordWriter recordWriter = RecordWriter.getInstance(getContext());
        recordWriter.clearMemo(sessionId);

        return true;
    }

    @Override
    public boolean doPositiveAction() {
        String memo = memoEdit.getText().toString().trim();
        RecordWriter recordWriter = RecordWriter.getInstance(getContext());

        // The input is trimmed, so a memo made only of spaces clears the memo just as an empty one
        // does.
        if (TextUtils.isEmpty(memo)) {
            recordWriter.clearMemo(sessionId);
        } else {
            recordWriter.setMemo(sessionId, memo);
        }

        return true;
    }
}
