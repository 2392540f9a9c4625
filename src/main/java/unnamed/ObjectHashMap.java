package unnamed;

/**
 * Int-keyed chained hash table in which the key itself is the hash.
 */
public class ObjectHashMap {
    private Entry[] table;

    /**
     * The total number of mappings in the hash table.
     */
    private int count;

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the
     * number of keys in the hashtable reaches this hashtable's threshold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        Entry[] oldTable = table;

        // 2n+1 keeps the capacity odd; for example, 20 grows to 41 and then to 83.
        int newCapacity = oldCapacity * 2 + 1;
        Entry[] newTable = new Entry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        // Head insertion relinks each chain, so order within a bucket is not preserved.
        for (int i = oldCapacity; i-- > 0;) {
            for (Entry old = oldTable[i]; old != null;) {
                Entry e = old;
                old = old.next;

                // Masking the sign bit keeps the index non-negative for negative keys.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable.
     *
     * @param      value   the value.
     * @return     the previous value to which the <code>key</code> was mapped,
     *             or <code>null</code> if the key did not have a previous
     *             mapping.
     */
    public Object put(int key, Object value) {
        // Makes sure the key is not already in the hashtable.
        Entry[] tab = table;
        int hash = key;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            // The hash equals the key, so matching on the hash replaces the value for an equal
            // key.
            if (e.hash == hash) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // The check runs before inserting, and only for new keys. With the defaults, the threshold
        // is 20 × 0.75 = 15, so the 16th new key grows the table to 41 with a threshold of 30.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();

            // The index must be recomputed because the table length changed.
            tab = table;
            index = (hash & 0x7FFFFFFF) % tab.length;
        }

        // Creates the new entry.
        tab[index] = new Entry(hash, hash, value, tab[index]);
        count++;
        return null;
    }

    /**
     * Constructs a new hashtable with the specified initial
     * capacity and the specified load factor.
     *
     * @param      initialCapacity   the initial capacity of the hashtable.
     * @param      loadFactor        a positive number.
     * @exception  IllegalArgumentException  if the initial capacity is less
     *             than zero, or if the load factor is nonpositive.
     */
    public ObjectHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " +
                    initialCapacity);
        }

        if (loadFactor <= 0) {
            throw new IllegalArgumentException("Illegal Load: " + loadFactor);
        }

        // A capacity of zero is raised to 1 so the modulo never divides by zero.
        if (initialCapacity == 0) {
            initialCapacity = 1;
        }

        this.loadFactor = loadFactor;
        table = new Entry[initialCapacity];
        // The product is truncated; for example, 1 × 0.75 gives 0, so the first put triggers a
        // rehash.
        threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor, which is <code>0.75</code>.
     */
    public ObjectHashMap() {
        this(20, 0.75f);
    }

    /**
     * A hashtable is rehashed when its size exceeds this threshold.  (The
     * value of this field is (int)(capacity * loadFactor).)
     */
    private int threshold;

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * Hashtable entry.
     */
    static class Entry {
        public final int hash;
        public int key;
        public Object value;
        public Entry next;

        protected Entry(int hash, int key, Object value, Entry next) {

            this.hash = hash;
            this.key =  key;
            this.value = value;
            this.next = next;
        }
    }
}
