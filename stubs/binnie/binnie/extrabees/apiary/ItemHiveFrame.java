// Stands in for Extra Bees' hive frame, which has no bee modifier before the patch.
package binnie.extrabees.apiary;

/**
 * Extends nothing here, while Extra Bees' hive frame is an Item.
 */
public class ItemHiveFrame {
}
