// Stands in for yzq zxinglibrary's CaptureActivity (com.yzq.zxinglibrary.android). Plain stand-in
// for the camera scanner: a screen, built in code, where the code is typed (or sent by a scanner
// that works as a keyboard) and returned as the extra "codedContent" with RESULT_OK. Back returns
// RESULT_CANCELED. Needs <activity android:name="com.yzq.zxinglibrary.android.CaptureActivity"/>.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextSize(20);
        layout.addView(title);

        codeView = new EditText(this);
        codeView.setHint("请输入或扫描条码");
        codeView.setSingleLine();
        codeView.setInputType(InputType.TYPE_CLASS_TEXT);
        codeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeView.setOnEditorActionListener((v, actionId, event) -> {
            done();
            return true;
        });
        layout.addView(codeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> done());
        layout.addView(ok);
        setContentView(layout);
    }

    private void done() {
        String code = codeView.getText().toString().trim();
        if (code.isEmpty()) {
            codeView.setError("请输入条码");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("codedContent", code));
        finish();
    }
}
