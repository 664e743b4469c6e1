/*
 * Reads once, in onCreate, whether a password is stored, and uses that choice for every later
 * button press; the confirm field is shown only in set mode. The result extra tells the caller
 * which of the two outcomes happened.
 */
package com.drarenex.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;

/**
 * The app lock screen. With no password stored it sets one (typed twice); otherwise it asks for
 * it and finishes with RESULT_OK only when it is right. Back finishes with RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fixed in onCreate and not read from Settings again while the screen is open.
     */
    private boolean mIsSetPassword;
    private EditText mPasswordEditText;
    private EditText mConfirmEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mIsSetPassword = !Settings.isLoginPasswordSet();
        mPasswordEditText = findViewById(R.id.edit_text_password);
        mConfirmEditText = findViewById(R.id.edit_text_confirm_password);
        mConfirmEditText.setVisibility(mIsSetPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String password = mPasswordEditText.getText().toString();
        if (mIsSetPassword) {
            // Only the first field is tested for emptiness; a filled first field with an empty
            // confirm field fails the match check instead.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.enter_password, Toast.LENGTH_SHORT).show();
            } else if (!password.equals(mConfirmEditText.getText().toString())) {
                Toast.makeText(this, R.string.passwords_do_not_match, Toast.LENGTH_SHORT).show();
            } else {
                Settings.setLoginPassword(password);
                // The extra lets the caller tell a new password apart from a successful login,
                // since both finish with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(StartActivityUtility.LOGIN_PASSWORD_SET, true));
                finish();
            }
        } else if (Settings.isLoginPasswordCorrect(password)) {
            setResult(RESULT_OK, new Intent().putExtra(StartActivityUtility.LOGIN_SUCESSFULL, true));
            finish();
        } else {
            // A wrong password clears the field and keeps the screen open for another try.
            mPasswordEditText.setText("");
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
        }
    }
}
