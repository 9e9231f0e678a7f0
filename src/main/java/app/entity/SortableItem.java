/*
 * Holds a named item with a count, a priority and a bidding flag, all fixed at construction since
 * there are no setters.
 */
package app.entity;

/**
 * Item ordered by priority alone; name, count and bidding play no part in comparison.
 */
public class SortableItem implements Comparable<SortableItem> {

    private String name;
    private int count;
    private int priority;
    private boolean bidding;

    public SortableItem(String name, int count, int priority, boolean bidding) {
        this.name = name;
        this.count = count;
        this.priority = priority;
        this.bidding = bidding;
    }

    public int getPriority() {
        return priority;
    }

    // 按优先级从高到低排序
    @Override
    public int compareTo(SortableItem item) {
        // For example, an item with priority 10 returns -1 against one with 2, so a sort lists 10
        // first.
        if (priority > item.getPriority()) return -1;
        else if (priority < item.getPriority()) return 1;
        return 0;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isBidding() {
        return bidding;
    }
}
