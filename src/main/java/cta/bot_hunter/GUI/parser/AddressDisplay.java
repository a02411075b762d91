package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.SharedProperties;

import java.net.InetAddress;

/**
 * Encapsulates formatting for displaying IP address (list) fields, possibly
 * supporting several formatting / display options. Handles persistence of
 * presentation information via SharedProperties. The enumerated names must not
 * be changed lightly, as they are used for persistent values in the
 * preferences file.
 */
public enum AddressDisplay {
    /**
     * Numeric address text only, with no name lookup; this is also the fallback when the
     * preference is unset or unknown.
     */
    address,
    /**
     * Shows the resolved name only while reverse lookup is enabled, otherwise the same text as
     * address; getCanonicalHostName may block on a DNS query.
     */
    name {
        @Override
        public String format(InetAddress address) {
            String ret_val = null;
            if (ReverseLookupEnabled()) {
                ret_val = address.getCanonicalHostName();
            } else {
                ret_val = address.getHostAddress();
            }
            return ret_val;
        }
    },
    both {
        @Override
        public String format(InetAddress address) {
            String ret_val = address.getHostAddress();
            if (ReverseLookupEnabled()) {
                String name = address.getCanonicalHostName();
                // The name is appended only when it differs, so an unresolved address is not shown
                // twice; resolved gives "ADDR {NAME}".
                if (!ret_val.equals(name)) {
                    ret_val = ret_val + " {" + name + "}";
                }
            }
            return ret_val;
        }
    };

    public static final String version_string = "$Id: AddressDisplay.java 172 2008-11-10 23:03:54Z devuser $";

    /**
     * Default used by the address constant.
     */
    public String format(InetAddress address) {
        return address.getHostAddress();
    }

    /**
     * Parses persistent displayed address format. This will decide whether
     * displays will show ip addresses and/or resolved names.
     * 
     * @return currently selected address format
     */
    public static AddressDisplay GetAddrFormat() {
        AddressDisplay ret_val = address;
        // With reverse lookup off the stored preference is ignored, so no name lookups can be
        // triggered.
        if (ReverseLookupEnabled()) {
            String addr_fmt = SharedProperties.GetProperty("prof_addrfmt");
            try {
                // valueOf throws on a null or unrecognised stored name, which leaves the result as
                // address.
                ret_val = AddressDisplay.valueOf(addr_fmt);
            } catch (Throwable ignored) {
            }
        }
        return ret_val;
    }

    /**
     * For tool tips, we should show full address information.
     * 
     * @return full address format for use in tool-tips
     */
    public static AddressDisplay GetFullFormat() {
        return ReverseLookupEnabled() ? both : address;
    }

    /**
     * Tracks whether name resolution should be used for addresses.
     * 
     * @return true if name resolution should be used with IP addresses
     */
    public static boolean ReverseLookupEnabled() {
        // A missing preference counts as enabled.
        return SharedProperties.GetBooleanProperty("prof_enabrev", true);
    }

    public static String Format(InetAddress address) {
        // Preferences are read again on every call, so a changed format applies to the next value
        // formatted.
        AddressDisplay fmt = GetAddrFormat();
        return fmt.format(address);
    }
}
