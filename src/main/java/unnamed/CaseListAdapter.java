package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elroro.ophthalmology.model.CaseListModel;
import com.visionly.doctor.R;

import java.util.List;

/** Case search results, one row per case name. */
public class CaseListAdapter extends BaseAdapter {
	private Context context;
	private List<CaseListModel> cases;

	public CaseListAdapter(Context context, int type, List<CaseListModel> cases, String openId) {
		this.context = context;
		this.cases = cases;
	}

	@Override
	public int getCount() {
		return cases == null ? 0 : cases.size();
	}

	@Override
	public Object getItem(int position) {
		return cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(cases.get(position).getName());
		return convertView;
	}
}
