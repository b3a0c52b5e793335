package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

/**
 * One row of the reorder list. deleted marks a row swiped away and waiting for undo; a row that is
 * not deletable cannot be swiped.
 */
public class PhotoItemWrapper {
	public long id;
	public Object object;
	public boolean deleted = false;
	public final boolean deletable;

	public PhotoItemWrapper(long id, Object object, boolean deletable) {
		this.id = id;
		this.object = object;
		this.deletable = deletable;
	}

	/**
	 * The adapter keys its stable ids by this string, so it is built from the id alone.
	 */
	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
