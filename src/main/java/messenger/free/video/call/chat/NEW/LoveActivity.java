/*
 * Shows the love count stored in the session, without any server call, with a back control that
 * closes the screen.
 */
package messenger.free.video.call.chat.NEW;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.utils.Session;

/**
 * Shows how much love the user has received.
 */
public class LoveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love);
        TextView back = findViewById(R.id.back);
        TextView love_count = findViewById(R.id.love_count);
        // The value is whatever the session last stored, and this screen never refreshes it.
        love_count.setText(new Session(this).getLove());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
