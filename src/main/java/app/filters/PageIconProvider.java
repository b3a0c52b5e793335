package app.filters;

/**
 * Supplies one icon resource id per page, alongside the page count.
 */
public interface PageIconProvider {

  /**
   * Get the icon resource id corresponding to position.
   *
   * @param index
   *         Index of item.
   *
   * @return Resource id.
   */
  int getIconResId(int index);

  /**
   * Get the number of pages.
   */
  int getCount();
}
