// Stand-in for the two-way grid library's TwoWayGridView: a grid of numRows rows that scrolls sideways.
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.soldarix.ciabasis.R;

/**
 * Lays the adapter's items out column by column, numRows items a column, and scrolls sideways.
 * Attributes: numRows (default 1), horizontalSpacing and verticalSpacing. Every item view is
 * made at once, so it suits short lists.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private final LinearLayout columns;
	private final int numRows;
	private final int horizontalSpacing;
	private final int verticalSpacing;

	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayGridView);
		numRows = Math.max(1, a.getInt(R.styleable.TwoWayGridView_numRows, 1));
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.TwoWayGridView_horizontalSpacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.TwoWayGridView_verticalSpacing, 0);
		a.recycle();

		columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		addView(columns, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * A null adapter empties the grid
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		scrollTo(0, 0);
		fill();
	}

	private void fill() {
		columns.removeAllViews();
		if (adapter == null) return;

		LinearLayout column = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i % numRows == 0) {
				column = new LinearLayout(getContext());
				column.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (i > 0) params.leftMargin = horizontalSpacing;
				columns.addView(column, params);
			}

			final int position = i;
			final View item = adapter.getView(i, null, column);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, adapter.getItemId(position));
				}
			});

			// every row takes an equal share of the grid's height
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
			if (i % numRows > 0) params.topMargin = verticalSpacing;
			column.addView(item, params);
		}
	}
}
