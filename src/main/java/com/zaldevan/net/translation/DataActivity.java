package com.zaldevan.net.translation;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldevan.net.translation.util.AppUtils;
import com.zaldevan.net.translation.util.TranslationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites or the history list, as the "from" extra says ("favorite" or "history"). Each
 * row shows the source text, the result and the time.
 */
public class DataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        boolean favorite = "favorite".equals(getIntent().getStringExtra("from"));
        setTitle(favorite ? R.string.nav_favorite : R.string.nav_history);

        List<String> rows = new ArrayList<>();
        for (TranslationRecord record : AppUtils.getRecords(favorite ? AppUtils.FAVORITE : AppUtils.HISTORY)) {
            rows.add(record.getS_lan() + "\n" + record.getT_lan() + "\n" + record.getTime());
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
