package unnamed;

/** Holder ShiGuangDetailsActivity creates for its article data; it keeps nothing yet. */
public class LectureDataHolder {
}
