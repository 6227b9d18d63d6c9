/*
 * Shows each name as a centred text cell in a grid. The name delete_expression becomes a backspace
 * sign, and every other name shows the text fp.codeOf returns for it.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** One page of the chat's expressions; items are names expression_N, the last one the delete key. */
public class ExpressionGridAdapter extends ArrayAdapter<String> {
	public ExpressionGridAdapter(Context context, int resource, List<String> names) {
		super(context, resource, names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView. Anything else, or null, gets a new
		// cell, so this method never inflates the resource id given to the constructor.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 16, 0, 16);
		String name = getItem(position);
		cell.setText("delete_expression".equals(name) ? "⌫" : fp.codeOf(name));
		return cell;
	}
}
