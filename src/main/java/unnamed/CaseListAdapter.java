package unnamed;

import android.app.Activity;
import android.content.Context;

import com.elroro.ophthalmology.adapter.MrListAdapter;
import com.elroro.ophthalmology.model.CaseListModel;

import java.util.List;

/** Case search results, one row per case name: the case folder's rows, out of edit mode. */
public class CaseListAdapter extends MrListAdapter {
	public CaseListAdapter(Context context, int type, List<CaseListModel> cases, String openId) {
		super((Activity) context, cases);
	}
}
