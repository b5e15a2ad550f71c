/*
 * Activity on the shared BaseActivity base; creation calls the base setup and then initBaseView,
 * and no content view or click action is set.
 */
package talbevan.cn.mine.activities;

import android.os.Bundle;
import android.view.View;

import talbevan.cn.mine.application.BaseActivity;

public class EditComicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseView();
    }

    private void initBaseView() {
    }

    @Override
    public void onClick(View v) {
    }


}
