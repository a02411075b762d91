package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.tables.TipTextProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Represents a list of InetAddresses.
 */
public class AddressList implements TipTextProvider {

    public static final String version_string = "$Id: AddressList.java 178 2009-03-19 22:20:53Z devuser $";

    /**
     * Splits "a, b" list entries and drops spaces around each comma.
     */
    public static final Pattern IPListDelims = Pattern.compile("\\s*,\\s*");
    /**
     * Splits an entry at either parenthesis: "addr(3)" gives ["addr", "3"], because split drops
     * the trailing empty piece after ")".
     */
    public static final Pattern IPCountDelims = Pattern
            .compile("\\s*[\\(\\)]");

    public static class AddressEntry {
        protected final InetAddress addr;
        protected final long count;
        /**
         * Caches formatted text per format so each entry resolves a name at most once per format;
         * changes to the lookup preference do not refresh cached names.
         */
        protected final Map<AddressDisplay, String> fmt_map = new Hashtable<AddressDisplay, String>();

        public AddressEntry(InetAddress addr, long count) {
            this.addr = addr;
            this.count = count;
        }

        /**
         * Format according to currently selected address presentation format.
         */
        @Override
        public String toString() {
            return toString(AddressDisplay.GetAddrFormat());
        }

        /**
         * Format using "full" output format, intended for display in tool-tip.
         */
        public String fullString() {
            return toString(AddressDisplay.GetFullFormat());
        }

        public String toString(AddressDisplay fmt) {
            String ret_val = fmt_map.get(fmt);
            if (ret_val == null) {
                ret_val = fmt.format(addr);
                fmt_map.put(fmt, ret_val);
            }
            // The count suffix is added after caching, so the cache holds only address text; count
            // 3 gives "text (3)", and count 1 shows no suffix.
            if (count > 1) {
                ret_val = ret_val + " (" + count + ")";
            }
            return ret_val;
        }

        /**
         * Orders by address first, then by count; equal address and count gives 0.
         */
        public int compareTo(AddressEntry other) {
            int ret_val = CompareAddresses(addr, other.addr);
            if (ret_val == 0 && count != other.count) {
                ret_val = count < other.count ? -1 : 1;
            }
            return ret_val;
        }
    }

    protected final List<AddressEntry> list = new Vector<AddressEntry>();

    public AddressList(String list_string) throws UnknownHostException {
        String[] addresses = IPListDelims.split(list_string);
        if (addresses != null) {
            for (int i = 0; i < addresses.length; ++i) {
                String parts[] = IPCountDelims.split(addresses[i]);
                if (parts != null && parts.length >= 1 && parts[0].length() > 0) {
                    // An unresolvable address throws and aborts the whole list; a host name here
                    // may cause a DNS query.
                    InetAddress address = InetAddress.getByName(parts[0]);
                    long count = 1;
                    if (parts.length > 1) {
                        try {
                            // A non-numeric count such as "<unobserved>" is only logged, and the
                            // entry keeps count 1.
                            count = Long.parseLong(parts[1]);
                        } catch (Throwable t) {
                            DebugLogger.Fine("AddressList address \""
                                    + addresses[i] + "\" parse count failure on \""
                                    + parts[1] + "\": " + t);
                        }
                    }
                    list.add(new AddressEntry(address, count));
                }
            }
        }
    }

    /**
     * Provide a tool-tip string with all full (names + addresses) presentation
     * of all available addresses.
     *
     * @see cta.bot_hunter.GUI.tables.TipTextProvider#tipText()
     */
    @Override
    public String tipText() {
        // Stays null for an empty list, so no tool tip is shown.
        String ret_val = null;
        String dpy_string = toString();
        for (AddressEntry entry : list) {
            if (ret_val == null) {
                ret_val = entry.fullString();
            } else {
                ret_val = ret_val + "; " + entry.fullString();
            }
        }
        // no tip if it would just repeat the display string
        if (ret_val != null && dpy_string.equals(ret_val)) {
            // For example, a single entry with reverse lookup off would repeat the cell text.
            ret_val = null;
        }
        return ret_val;
    }

    /**
     * Lists with common prefixes sort shorter lists first; otherwise compare
     * individual elements using CompareAddresses().
     * 
     * @param other
     * @return -1, 0, or 1
     */
    public int compareTo(AddressList other) {
        int ret_val = 0;
        int my_len = list.size();
        int other_len = other.list.size();
        int min_len = my_len < other_len ? my_len : other_len;
        for (int i = 0; i < min_len; ++i) {
            AddressEntry my_ae = list.get(i);
            AddressEntry other_ae = other.list.get(i);
            ret_val = my_ae.compareTo(other_ae);
            if (ret_val != 0) {
                break;
            }
        }
        // With an equal common prefix the shorter list sorts first.
        if (ret_val == 0 && my_len != other_len) {
            ret_val = my_len < other_len ? -1 : 1;
        }
        return ret_val;
    }

    /**
     * Determine physical address most likely to present the address list.
     * Currently we choose the address entry with the highest recurrence. In the
     * case of a tie, the first address with that count is chosen. We also
     * return null if there are no defined addresses.
     *
     * @return preferred address entry, null if no addresses
     */
    public AddressEntry defaultAddress() {
        AddressEntry chosen = null;
        for (AddressEntry entry : list) {
            if (chosen == null) {
                chosen = entry;
            } else if (chosen.count < entry.count) {
                chosen = entry;
            }
        }
        return chosen;
    }

    @Override
    public String toString() {
        // An empty list displays as an empty string.
        String ret_val = "";
        AddressEntry chosen = defaultAddress();
        if (chosen != null) {
            ret_val = chosen.toString();
        }
        return ret_val;
    }

    /**
     * Compares InetAddresses by comparing raw byte strings. For different size
     * address vectors, IPv6 entries sort after IPv4.
     * 
     * Note that bytes array sometimes contain negative numbers in Java to
     * represent 128-255, which get messed up by straight comparisons.
     * 
     * @param thing1
     * @param thing2
     * @return -1, 0, or 1
     */
    public static int CompareAddresses(InetAddress thing1, InetAddress thing2) {
        byte[] t1_addr = thing1.getAddress();
        byte[] t2_addr = thing2.getAddress();
        int ret_val = 0;
        // A null byte array sorts before any address.
        if (t1_addr == null) {
            if (t2_addr != null) {
                ret_val = -1;
            }
        } else if (t2_addr == null) {
            ret_val = 1;
        } else if (t1_addr.length < t2_addr.length) {
            ret_val = -1;
        } else if (t1_addr.length > t2_addr.length) {
            ret_val = 1;
        } else {
            for (int i = 0; i < t1_addr.length; ++i) {
                if (t1_addr[i] != t2_addr[i]) {
                    // Bytes are read unsigned: -56 becomes 200, so it sorts after 10 instead of
                    // before it.
                    int t1_byte = t1_addr[i] < 0 ? 0x100 + t1_addr[i] : t1_addr[i];
                    int t2_byte = t2_addr[i] < 0 ? 0x100 + t2_addr[i] : t2_addr[i];
                    ret_val = t1_byte < t2_byte ? -1 : 1;
                    break;
                }
            }
        }
        return ret_val;
    }
}
