package unnamed;

import java.util.List;

/** One page of the doctor's patients, with the paging figures. */
public class PatientPageData {
	private List<PatientItem> patients;
	private PageInfo pageInfo;

	public List<PatientItem> getPatients() { return patients; }
	public PageInfo getPageInfo() { return pageInfo; }

	public static class PageInfo {
		private int totalPages;

		public int getTotalPages() { return totalPages; }
	}
}
