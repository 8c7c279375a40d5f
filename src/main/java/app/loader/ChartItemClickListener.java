/*
 * Opens ChartActivity2 for a tapped chart row, passing the row's title as bundle_chart_name and
 * its list position as bundle_click_pos.
 */
package app.loader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ChartItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
        // Positions at or past the end of chartItems are ignored, so get(selectedPosition) below
        // cannot go out of range.
        if (selectedPosition < chartActivity.chartItems.size()) {
            Intent startIntent = new Intent(chartActivity, ChartActivity2.class);
            startIntent.putExtra("bundle_chart_name", chartActivity.chartItems.get(selectedPosition).get("key_row_title").toString());
            startIntent.putExtra("bundle_click_pos", selectedPosition);
            chartActivity.startActivity(startIntent);
        }
    }

    ChartItemClickListener(ChartActivity chartActivity) {
        this.chartActivity = chartActivity;
    }

    private ChartActivity chartActivity;
}
