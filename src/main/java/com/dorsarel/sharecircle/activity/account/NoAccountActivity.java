/*
 * A tap on the login view opens LoginActivity for a result. If that returns RESULT_OK and
 * mCurrentUser now has a positive userId, the screen opens AccountActivity for that id and
 * finishes itself, so Back does not lead to the signed-out page again.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.view.ActionBar;

/**
 * The profile screen when no one is signed in: it offers to sign in, and after a successful sign-in it
 * is replaced by the user's own profile.
 */
public class NoAccountActivity extends XCircleBaseActivity {
    /**
     * Request code that ties the LoginActivity result back to this screen in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_account);
        ((ActionBar) findViewById(R.id.actionbar)).initActionBar(this, "个人主页");
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NoAccountActivity.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: RESULT_OK alone does not prove a profile was stored, and a
        // result that is not OK leaves the user on this page even if someone is signed in.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && XCircleApplication.mCurrentUser.userId > 0) {
            Intent profile = new Intent(this, AccountActivity.class);
            profile.putExtra(AccountActivity.PROFILE_ID, XCircleApplication.mCurrentUser.userId);
            startActivity(profile);
            finish();
        }
    }
}
