package app.iap;

/** Items that want to hear when they are added to or removed from the timeline. */
public final class ItemUtils {
    private ItemUtils() {
    }

    public interface ItemListener {
        void onItemsAdded(Object[] items);

        void onItemsRemoved(Object[] items);
    }

    /** The object as an ItemListener, or null when it is not one. */
    public static ItemListener asItem(Object item) {
        return item instanceof ItemListener ? (ItemListener) item : null;
    }
}
