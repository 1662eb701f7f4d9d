// Stand-in for the two-way grid library's TwoWayAdapterView: a horizontally scrolling view whose items report clicks.
package gui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of the two-way grid: holds the item click listener.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Hands a click on the item at position to the listener; false without one
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) return false;
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
