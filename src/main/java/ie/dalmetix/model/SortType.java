/*
 * Sort orders, each with a fixed int code; fromInt turns a code back into a value.
 */
package ie.dalmetix.model;

public enum SortType {

  NEW_OLD(0),
  OLD_NEW(1),
  POPULAR(2),
  RECENTLY_UPDATED(3),
  SUBSCRIBED(4),
  A_Z(5)
  ;

  private final int value;

  private SortType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static SortType fromInt(int i) {
    switch (i) {
      case 0:
        return NEW_OLD;
      case 1:
        return OLD_NEW;
      case 2:
        return POPULAR;
      case 3:
        return RECENTLY_UPDATED;
      case 4:
        return SUBSCRIBED;
      case 5:
        return A_Z;
      default:
        // Any code outside 0 to 5, such as 6 or -1, gives null, so callers must handle a missing
        // sort order.
        return null;
    }
  }
}
