/*
 * Settings menu whose rows each open another screen, except log out. The blocked users, change
 * password and gifts rows start their activities on top of this one, so back returns here. Back
 * and log out finish this activity, and log out calls Utils.signOut first.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.Utils;

/**
 * Settings: blocked users, change password, gifts and log out.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView back = findViewById(R.id.back);
        TextView blocked_users = findViewById(R.id.blocked_users);
        TextView change_password = findViewById(R.id.change_password);
        TextView gifts = findViewById(R.id.gifts);
        TextView logout = findViewById(R.id.logout);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        blocked_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, BlockedUsersActivity.class));
            }
        });
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
            }
        });
        gifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, GiftActivity.class));
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signOut receives this activity as its context, so it is called before finish.
                Utils.signOut(SettingActivity.this);
                finish();
            }
        });
    }
}
